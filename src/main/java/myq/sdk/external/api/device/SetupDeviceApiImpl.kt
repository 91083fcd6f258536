/*
 * Exposes the internal device interactors through the public DeviceQueryApi. The settings lookup,
 * status lookup and polling calls are forwarded unchanged. The remove and learn-mode calls have
 * their internal ApiResult converted into the external ApiResult type. Each dependency comes
 * through the constructor, with a default instance used when the caller supplies none.
 */
package myq.sdk.external.api.device

import myq.sdk.data.model.Device2
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.device.model.DeviceGatewayResult
import myq.sdk.external.api.device.model.DeviceStatusResult
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.device.DevicePollingApi
import myq.sdk.internal.api.device.DeviceRemoteApi
import myq.sdk.internal.api.device.DeviceRenameApi
import myq.sdk.internal.api.device.LearnModeInteractor
import myq.sdk.internal.api.device.PollDevicesInteractor
import myq.sdk.internal.api.device.SetupDeviceInteractor

internal class SetupDeviceApiImpl(
    private val setupDeviceInteractor: DeviceRemoteApi = SetupDeviceInteractor(),
    private val learnModeInteractor: DeviceRenameApi = LearnModeInteractor(),
    private val pollDevicesInteractor: DevicePollingApi = PollDevicesInteractor(),
) : DeviceQueryApi {

    override suspend fun fetchDeviceInfo(): DeviceStatusResult {
        return setupDeviceInteractor.getDeviceSettings()
    }

    /**
     * Passes all four arguments through unchanged and returns the interactor's nullable Boolean as
     * it is.
     */
    override suspend fun pollUntil(
        deviceSerialNumber: String,
        maxTries: Int,
        pollDelayMs: Long,
        shouldStopPolling: (Device2) -> Boolean
    ): Boolean? {
        return pollDevicesInteractor.waitForDeviceCondition(deviceSerialNumber, maxTries, pollDelayMs, shouldStopPolling)
    }

    override suspend fun fetchDeviceLabel(serialNumber: String): ApiResult<String, Unit> {
        // Asks the setup interactor to remove the device with this serial number. Success becomes
        // Success(Unit), dropping the payload, and Error becomes Failure carrying the same
        // errorType. Because this when is an expression with no else branch, the compiler requires
        // these two cases to cover every internal result.
        return when (val result = setupDeviceInteractor.removeDevice(serialNumber)) {
            is myq.sdk.internal.api.ApiResult.Success -> {
                result.data
                ApiResult.Success(Unit)
            }
            is myq.sdk.internal.api.ApiResult.Error -> {
                ApiResult.Failure(result.errorType)
            }
        }
    }

    override suspend fun fetchDeviceDetails(deviceId: String, gatewayId: String): DeviceGatewayResult {
        return setupDeviceInteractor.getDeviceStatus(deviceId, gatewayId)
    }

    override suspend fun enterLearnMode(deviceId: String): ApiResult<String, Unit> {
        // Uses the same mapping as the remove call: a successful learn-mode entry yields
        // Success(Unit), and an error is passed on as Failure with its errorType.
        return when (val result = learnModeInteractor.enterLearnMode(deviceId)) {
            is myq.sdk.internal.api.ApiResult.Success -> {
                result.data
                ApiResult.Success(Unit)
            }
            is myq.sdk.internal.api.ApiResult.Error -> {
                ApiResult.Failure(result.errorType)
            }
        }
    }
}
