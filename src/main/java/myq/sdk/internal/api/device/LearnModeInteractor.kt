/*
 * Asks the server to put a device into learn mode and then polls the device list until the change
 * shows. enterLearnMode wraps the callback-based enterLearnMode request in a suspend call. Only on
 * an empty error does it hand over to confirmLearnModeChanged, which leaves the waiting to
 * pollDevicesInteractor. Results are ApiResult values with a plain String as the error.
 */
package myq.sdk.internal.api.device

import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.DeviceCommands
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.internal.api.ApiResult

internal class LearnModeInteractor(
    private val accountManager: AccountManager = MyQTools.accountManager,
    private val gdoServices: DeviceCommands = MyQTools.networkClient.doorOpenerCommands,
    private val pollDevicesInteractor: DevicePollingApi = PollDevicesInteractor()
) : DeviceRenameApi {

    override suspend fun enterLearnMode(deviceSerial : String): ApiResult<String, Unit> {
        Logger.debugTagged(logTag, "Attempt to enter learn mode for device=$deviceSerial")

        val accountId = accountManager.getSelectedAccountId()
        // Suspends until the request's callback fires; the selected account id is sent along with
        // the serial.
        val learnModeResponse = requestLearnMode(gdoServices, accountId, deviceSerial)

        return if (learnModeResponse.isEmptyError) {
            val expectedState = true
            confirmLearnModeChanged(deviceSerial, expectedState)
        } else {
            ApiResult.Error(learnModeResponse.errorMessage)
        }
    }

    /**
     * Request calls until devices response has expected [deviceSerial]
     * device with expected status learn mode status [isLearnMode]
     */
    private suspend fun confirmLearnModeChanged(
        deviceSerial : String,
        isLearnMode: Boolean
    ): ApiResult<String, Unit> {
        Logger.debugTagged(logTag, "Start polling devices, expected learn mode state = $isLearnMode")

        // Six attempts with 3000 ms between them. The last attempt skips the delay, so polling
        // waits at most 5 × 3000 = 15000 ms plus the time each lookup takes. The device counts as
        // matching when isFhssOrAllType equals the expected flag.
        val isLearnModeEnabled = pollDevicesInteractor.waitForDeviceCondition(
            deviceId = deviceSerial,
            attempts = 6,
            attemptDelayMs = 3000L
        ) { device ->
            DeviceProperties.isFhssOrAllType(device) == isLearnMode
        }

        return if (isLearnModeEnabled) {
            Logger.debugTagged(logTag, "Device now has expected learn mode=$isLearnMode")
            ApiResult.Success(Unit)
        } else {
            ApiResult.Error("Failed to change learn mode")
        }
    }

    private suspend fun requestLearnMode(
        gdoServices: DeviceCommands,
        accountId: String,
        deviceSerial: String
    ): Communication.ApiResult {
        // Resumes with whatever result the callback delivers, error or not; enterLearnMode then
        // checks isEmptyError.
        return suspendCancellableCoroutine { continuation ->
            gdoServices.enterLearnMode(
                accountId,
                deviceSerial
            ) { result ->
                continuation.resume(result)
            }
        }
    }

    private companion object {
        val logTag = LearnModeInteractor::class.java.simpleName
    }
}
