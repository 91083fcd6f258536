/*
 * Wraps a callback-based device SDK in suspend functions that return ApiResult values. Each public
 * fetch goes through doAction, which keeps only the part of the id after the first hyphen and
 * signs in under a mutex when no session exists. Only after a successful sign-in does it run the
 * device call; a sign-in failure is returned without touching the device. initialize configures
 * the SDK's hosts and starts its events and authentication managers before any fetch. Each SDK
 * callback resumes the suspended coroutine with a Success or a Failure.
 */
package com.veldetro.myq.features.tend

import android.content.Context
import com.veldetro.utility.helpers.Logger
import com.renriza.mobilesdk.AuthenticationManager
import com.renriza.mobilesdk.Device
import com.renriza.mobilesdk.DevicePowerStatus
import com.renriza.mobilesdk.DevicesManager
import com.renriza.mobilesdk.ErrorResponse
import com.renriza.mobilesdk.EventsManager
import com.renriza.mobilesdk.SdkConfig
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.tend.DeviceStatus2
import myq.sdk.common.misc.tend.PropertyState
import myq.sdk.common.misc.tend.TendErrorResponse
import myq.sdk.common.misc.tend.TendService
import myq.sdk.external.api.model.ApiResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TendSDKManager : TendService {

    companion object {
        private const val TAG = "TendSDKManager"

        @JvmStatic
        fun formatFailureReason(errorResponse: ErrorResponse?): String {
            val rawReason: String = if(errorResponse == null) {
                "Unknown error reason"
            } else {
                val errors = errorResponse.errors
                if( errors.isNullOrEmpty()) {
                    "Unknown error reason"
                } else {
                    // Each error is described by its first non-empty field: errorCode, description, then code
                    errors.joinToString(separator = ",") { error ->
                        if( error.errorCode.isNullOrEmpty()) {
                            if(error.description.isNullOrEmpty()) {
                                // If an error has none of its three fields set, its slot in the
                                // joined text reads "Unknown error reason".
                                if(error.code.isNullOrEmpty()) {
                                    "Unknown error reason"
                                }
                                else {
                                    error.code
                                }
                            } else {
                                error.description
                            }
                        } else {
                            error.errorCode
                        }
                    }
                }
            }
            return " Failed with reason: $rawReason"
        }
    }

    /**
     * Despite its name, this wakes the device. On success the PropertyState holds the device id
     * that the SDK's wake-up callback reports.
     */
    override suspend fun fetchDeviceInfo(tendDeviceId: String): ApiResult<TendErrorResponse, PropertyState> {
        Logger.debugTagged(TAG, "do action wake up with tend sdk")
        return doAction(tendDeviceId) {
            doWakeUp(it)
        }
    }

    /**
     * Yields whether the device is online and whether it is at full power, after the shared
     * sign-in step in doAction.
     */
    override suspend fun fetchDeviceStatus(tendDeviceId: String): ApiResult<TendErrorResponse, DeviceStatus2> {
        Logger.debugTagged(TAG, "do action get device status with tend sdk")
        return doAction(tendDeviceId) {
            doGetDeviceStatus(it)
        }
    }

    /**
     * The order matters: if prepareSdk throws InvalidConfigException, host setup and both manager
     * inits are skipped. The exception is only logged, and nothing is reported to the caller.
     */
    override fun initialize(context: Context) {
        Logger.debugTagged(TAG, "initTendSDK()")
        try {
            SdkConfig.prepareSdk(context, "myQ", "0")
            Logger.debugTagged(
                TAG,
                "Tend prepareSdk successfully initialized "
            )

            // The API host and the website host are both set to the same environment URL.
            SdkConfig.setApiHost(SdkSettings.environment.tendEnvironmentUrl)
            SdkConfig.setWebsiteHost(SdkSettings.environment.tendEnvironmentUrl)
            //1. Initialize TEND Events Manager
            EventsManager.init()

            //2.1 Init Authentication Manager
            AuthenticationManager.init()
            Logger.debugTagged(TAG, "AuthenticationManager initTendSDK called ")
        } catch (exception: SdkConfig.InvalidConfigException) {
            Logger.debugTagged(TAG, "Tend prepareSDK exception \n$exception")
        }
    }

    /**
     * Reads the session flag from the SDK's authentication singleton; loginToTend uses it to skip
     * signing in again.
     */
    fun isLoggedIn2(): Boolean {
        return AuthenticationManager.getInstance().isLoggedIn
    }

    private fun extractDeviceId(tendManufacturer: String): String {
        // Keeps the text after the first hyphen: "abc-123" gives "123" and "a-b-c" gives "b-c".
        // With no hyphen, indexOf returns -1, so substring(0) returns the whole string.
        return tendManufacturer.substring(tendManufacturer.indexOf("-") + 1)
    }

    private fun accessTokenKey(): String {
        // The key includes the network framework's host, so each host gets its own token key.
        return "myQ.accessToken:${MyQTools.getNetworkFramework().host}"
    }

    private suspend fun <R> doAction(
        tendDeviceId: String,
        tendServiceApply: suspend (id: String) -> ApiResult<TendErrorResponse, R>
    ): ApiResult<TendErrorResponse, R> {
        val extractedDeviceId = extractDeviceId(tendDeviceId)
            // Only the sign-in runs inside the lock; the device call runs after the lock is
            // released, so several device calls can run at once. A sign-in Failure is passed
            // straight back to the caller.
            return when (val result = loginLock.withLock { loginToTend() }) {
                is ApiResult.Failure -> result
                is ApiResult.Success -> tendServiceApply(extractedDeviceId)
            }
    }

    /**
     * One sign-in at a time: the SDK's sign-in signs out one still under way (the cards' status
     * fetches start together).
     */
    private val loginLock = Mutex()

    /**
     * Succeeds at once when a session exists. Otherwise it signs in and, after the sign-in
     * succeeds, waits for the first device-list result before resuming. A failed sign-in or a
     * failed list fetch resumes with Failure.
     */
    private suspend fun loginToTend(): ApiResult<TendErrorResponse, Unit> {
        return suspendCoroutine { continuation ->
            if (isLoggedIn2()) {
                continuation.resume(ApiResult.Success(Unit))
            } else {
                AuthenticationManager.getInstance().login(
                    SdkSettings.environment.tendLoginCloudUrl,
                    "", accessTokenKey(),
                    object : AuthenticationManager.OnLoginFinishedListener {
                        override fun onLoginFailed(i: Int) {
                            // The failure carries only the SDK's integer code, with a null
                            // ErrorResponse.
                            Logger.debugTagged(TAG, "Login to tend sdk failed with error code $i")
                            continuation.resume(
                                ApiResult.Failure(TendErrorResponse(i, null))
                            )
                        }

                        override fun onLoginSucceeded() {
                            Logger.debugTagged(TAG, "Login to tend sdk succeeded")
                            // The sign-in starts an empty device list and fetches it afterwards;
                            // the action waits until the SDK reports that list through its
                            // device list listener.
                            DevicesManager.getInstance().setDeviceListListener(object : DevicesManager.DeviceListListener {
                                override fun onDeviceListRetrievalFailed(i: Int, errorResponse: ErrorResponse?) {
                                    // The listener is removed before resuming, so later list
                                    // updates cannot resume this continuation a second time, which
                                    // would throw IllegalStateException.
                                    DevicesManager.getInstance().setDeviceListListener(null)
                                    continuation.resume(ApiResult.Failure(TendErrorResponse(i, errorResponse)))
                                }

                                override fun onDeviceListRetrievalSucceeded(devices: List<Device>?) {
                                    DevicesManager.getInstance().setDeviceListListener(null)
                                    // Success ignores the list's contents; an empty or null list
                                    // still counts as signed in.
                                    continuation.resume(ApiResult.Success(Unit))
                                }
                            })
                        }
                    }
                )
            }
        }
    }

    /**
     * Asks the SDK for one device by id and maps its status to DeviceStatus2. If the device has no
     * status, it fails with code 0 and a new empty ErrorResponse.
     */
    private suspend fun doGetDeviceStatus(deviceId: String): ApiResult<TendErrorResponse, DeviceStatus2> {
        return suspendCoroutine { continuation ->
            DevicesManager.getInstance().retrieveDeviceById(
                deviceId,
                object : DevicesManager.DeviceUpdateListener {
                    override fun onDeviceUpdated(device: Device) {
                        val deviceStatus = device.status
                        if (deviceStatus == null) {
                            Logger.debugTagged(TAG, "get tend device status failed, tendDevice or device status is null")
                            continuation.resume(
                                ApiResult.Failure(TendErrorResponse(0, ErrorResponse()))
                            )
                        } else {
                            val isOnline = deviceStatus.isOnline
                            // isAwake is true only for FULL_POWER. A null power object makes it
                            // false and logs the mode as null.
                            val isAwake = deviceStatus.power?.sleepMode == DevicePowerStatus.SleepMode.FULL_POWER
                            val mode = deviceStatus.power?.sleepMode?.name
                            Logger.debugTagged(TAG, "get tend device status: isOnline? $isOnline isAwake? $isAwake sleep mode: $mode" )
                            continuation.resume(
                                ApiResult.Success(DeviceStatus2(isOnline, isAwake))
                            )
                        }
                    }

                    override fun onDeviceUpdateFailed(
                        tendDevice: Device?,
                        responseCode: Int,
                        errorResponse: ErrorResponse
                    ) {
                        Logger.debugTagged(TAG, "get tend device status failed with onDeviceUpdateFailed")
                        continuation.resume(
                            ApiResult.Failure(
                                TendErrorResponse(
                                    responseCode,
                                    errorResponse
                                )
                            )
                        )
                    }
                })
        }
    }

    /**
     * Success wraps the device id passed to the completion callback, not the deviceId argument.
     */
    private suspend fun doWakeUp(
        deviceId: String
    ): ApiResult<TendErrorResponse, PropertyState> {
        Logger.debugTagged(TAG, "Calling wakeUp on device $deviceId")

        return suspendCoroutine { continuation ->
            DevicesManager.getInstance()
                .wakeup(deviceId, object : DevicesManager.DeviceWakeUpListener {
                    override fun onWakeUpCallCompleted(deviceId: String) {
                        Logger.debugTagged(TAG, "Wake up completed for device $deviceId")
                        continuation.resume(
                            ApiResult.Success(PropertyState(deviceId))
                        )
                    }

                    override fun onWakeUpCallFailed(
                        deviceId: String?,
                        responseCode: Int,
                        errorResponse: ErrorResponse
                    ) {
                        // The log includes formatFailureReason's text; the raw code and the
                        // ErrorResponse are passed on unchanged in the Failure below.
                        Logger.debugTagged(
                            TAG,
                            "Wake up failed for device $deviceId and responseCode $responseCode and error message ${formatFailureReason(errorResponse)}"
                        )
                        continuation.resume(
                            ApiResult.Failure(
                                TendErrorResponse(
                                    responseCode,
                                    errorResponse
                                )
                            )
                        )
                    }
                })
        }
    }
}
