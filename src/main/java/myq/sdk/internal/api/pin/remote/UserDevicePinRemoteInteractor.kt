/*
 * Runs PIN operations for a device against the remote alerts API. Reads go straight to the network
 * client. Create, update and reset first go through wakeupVKP. It looks up a name from the device
 * manager, asks the Tend service for device info on a background coroutine, and then polls device
 * status until the device comes online. Only then does it run the request. Errors from the wake
 * step reach the caller's onError, while the request's own result goes to onSuccess.
 */
package myq.sdk.internal.api.pin.remote

import android.util.Base64
import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.tend.TendService
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.communication.method.base.MethodResult.Result
import myq.sdk.external.api.device.poller.DeviceStatusPoller
import myq.sdk.external.api.device.poller.DeviceStatusPollerFactory
import myq.sdk.external.api.pin.model.PinError
import myq.sdk.external.api.pin.model.toPinError

/**
 * Every collaborator has a default from MyQTools or the platform, so the no-argument form is the
 * usual one. pinEncoder receives the bytes and the Base64 flags, and it can be swapped for a
 * non-Android encoder.
 */
internal class UserDevicePinRemoteInteractor (
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val tendSDKManager: TendService = MyQTools.tendSDKManager,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val deviceDetailsPollerFactory: DeviceStatusPollerFactory = DeviceStatusPollerFactory(),
    private val pinEncoder: (ByteArray, Int) -> String = { byteArray, flags -> Base64.encodeToString(byteArray, flags) }
) : RemotePinApi {

    // Every poller this instance creates shares these settings: a 2000 ms connect timeout, a 10000
    // ms response timeout, no retries and a 10000 ms delay value.
    private val retryPolicy = TimeoutConfig(
        connectTimeoutMs = 2000,
        responseTimeoutMs = 10000,
        maxRetries = 0,
        delayMs = 10000
    )

    // Encodes the PIN's UTF-8 bytes with NO_WRAP, so no line break is appended; for example,
    // "1234" becomes "MTIzNA==".
    private fun encodeAsBase64(fourDigitCode: String): String =
        pinEncoder(fourDigitCode.toByteArray(), Base64.NO_WRAP)

    // Falls back to an empty string when the device is unknown or when its state or associated
    // camera serial number is null. The result is the name the Tend service is asked about.
    private fun getDeviceName(
        serialNumber: String
    ): String = deviceManager
        .findDevice(serialNumber)
        ?.state
        ?.associatedCameraSerialNumber
        .orEmpty()

    // Builds a fresh poller on each call. Its predicate treats the device as ready once isOnline
    // is true, and onResult receives the final verdict.
    private fun createDevicePoller(
        accountId: String,
        serialNumber: String,
        onResult: (Boolean) -> Unit
    ): DeviceStatusPoller = deviceDetailsPollerFactory
        .create(
            config = retryPolicy,
            networkClient = networkClient,
            accountId = accountId,
            serialNumber = serialNumber,
            predicate = { it.isOnline },
            onResult = onResult
        )


    // Wakes the device through Tend, then polls until it reports online before running the action.
    private fun wakeupVKP(
        accountId: String,
        serialNumber: String,
        onError: (error: PinError) -> Unit,
        onDeviceOnline: () -> Unit
    ) {
        val deviceName = getDeviceName(serialNumber)
        // The launch makes wakeupVKP return at once, so both callbacks fire later and
        // asynchronously rather than during this call.
        CoroutineScope(defaultDispatcher).launch {
            val result = tendSDKManager.fetchDeviceInfo(deviceName)
            result
                .onSuccess {
                    // An offline verdict is reported as BadRequestError rather than as a mapped
                    // Tend error.
                    createDevicePoller(accountId, serialNumber) { isOnline ->
                        if (isOnline) {
                            onDeviceOnline()
                        } else {
                            onError(PinError.BadRequestError())
                        }
                    }.start()
                }
            // A failed Tend lookup skips polling entirely and passes its error through toPinError.
            result
                .onError { error ->
                    onError(toPinError(error))
                }
        }
    }

    override fun getRemotePin(
        accountId: String,
        serialNumber: String,
        pinId: Int,
        onResult: ((Result<PinInfo>) -> Unit)?
    ) {
        // Reads need no wake-up; the call is forwarded unchanged, and onResult may be null.
        networkClient.alertsApi.createPin(accountId, serialNumber, pinId, onResult)
    }

    override fun listRemotePins(
        accountId: String,
        serialNumber: String,
        onResult: ((Result<List<PinInfo>>) -> Unit)?
    ) {
        networkClient.alertsApi.getPins(accountId, serialNumber, onResult)
    }

    override fun createRemotePin(
        accountUserId: String,
        accountId: String,
        serialNumber: String,
        pin: String,
        onError: (PinError) -> Unit,
        onSuccess: ((Result<PinInfo>) -> Unit)?
    ) {
        // onError covers only the wake-up and polling stage. The verify request reports its own
        // outcome through onSuccess, which may be null.
        wakeupVKP(accountId, serialNumber, onError) {
            val encodedCreatePin =
                CreatePinV6Dto(accountUserId = accountUserId, pin = encodeAsBase64(pin))

            networkClient
                .alertsApi
                .verifyPin(accountId, serialNumber, encodedCreatePin, onSuccess)
        }
    }

    override fun updateRemotePin(
        accountId: String,
        serialNumber: String,
        pinId: Int,
        onError: (PinError) -> Unit,
        onSuccess: ((Result<PinInfo>) -> Unit)?
    ) {
        // Follows the same wake-first flow; only pinId is sent to identify the PIN.
        wakeupVKP(accountId, serialNumber, onError) {
            networkClient
                .alertsApi
                .updatePin(accountId, serialNumber, pinId, onSuccess)
        }
    }

    override fun resetRemotePin(
        accountId: String,
        pinId: Int,
        pin: String,
        serialNumber: String,
        onError: (PinError) -> Unit,
        onSuccess: ((Result<PinInfo>) -> Unit)?
    ) {
        wakeupVKP(accountId, serialNumber, onError) {
            // The new PIN is Base64-encoded inside the action, so encoding happens only after the
            // device is online.
            val encodedResetPin = UpdatePinV6Dto(encodeAsBase64(pin))
            networkClient
                .alertsApi
                .deletePin(accountId, serialNumber, pinId, encodedResetPin, onSuccess)
        }
    }
}
