/*
 * Drives a camera firmware update. On creation it requests a session, builds an update poller for
 * the device and loads the version info. startUpdate asks the camera to update, and the poller's
 * onFinished reports the final outcome. Results reach the screen as LiveData: version info, an
 * accepted/rejected flag, a session-failure event and an updated event. The poller is created in
 * init but started only by resumePolling, after the update is accepted.
 */
package com.veldetro.myq.features.places.devices.camera_firmware_update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.tendservices.TendResult
import com.veldetro.network.framework.model.tendservices.TendVersionInfo
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.poller.DevicePoller
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.data.model.devices.CameraDevice

class CameraFirmwareUpdateViewModel(
    private val deviceId: String,
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val pollers: PollerFactory = MyQTools.pollers
) : ViewModel(),
    DevicePoller.DevicePollListener {

    /**
     * Null until startPolling gets a non-empty session id. Every use is a safe call, so without a
     * poller start and stop do nothing and isUpdating returns false.
     */
    private var poller: DevicePoller? = null

    private val _updatedEvent = SingleLiveEvent<Void>()
    private val _updateInfo = MutableLiveData<TendVersionInfo>()

    private val _updateSuccessful = SingleLiveEvent<Boolean>()

    private val _failureEvent = SingleLiveEvent<Void>()

    val failureEvent: LiveData<Void>
        get() = _failureEvent

    val updatedEvent: LiveData<Void>
        get() = _updatedEvent

    val updateSuccessful: LiveData<Boolean>
        get() = _updateSuccessful

    val updateInfo: LiveData<TendVersionInfo>
        get() = _updateInfo

    /**
     * Assigned only for a non-empty session id. fetchUpdateInfo and startUpdate both read it, so
     * neither may run after the failure event fired.
     */
    private lateinit var tendSessionId: String

    init {
        startPolling()
    }

    /**
     * Called by the poller. Success clears the stored status and the pending reminder before
     * raising the updated event. Failure uses the same flag as a rejected request, so the screen
     * shows the same error.
     */
    override fun onFinished(succeeded: Boolean) {
        if (succeeded) {
            // update succeeded
            DeviceStatusManager.getDeviceStatus(deviceId).status = null
            DeviceStatusManager.getDeviceStatus(deviceId).isReminderPending = false
            _updatedEvent.call()
        } else {
            // update failed
            _updateSuccessful.setValue(false)
        }
    }

    /**
     * With an empty session id, the failure event fires and the poller stays null, so nothing is
     * fetched or polled.
     */
    fun startPolling() {
        val tendSession = networkClient.cameraLegacyApi.createTendLocationRequest()
        if (tendSession.sessionId.isNotEmpty()) {
            tendSessionId = tendSession.sessionId
            // Create the poller for the device's firmware update.
            poller =
                pollers.createUpdatePoller(deviceId, tendSessionId, networkClient, this)
            fetchUpdateInfo()
        } else {
            _failureEvent.call()
        }
    }

    fun isUpdating(): Boolean {
        return poller?.isRunning == true
    }

    /**
     * A failed fetch posts false on the update flag rather than raising the failure event, so the
     * screen shows the update-failure dialog and closes.
     */
    private fun fetchUpdateInfo() {
        val cameraId = CameraDevice.getSerialSuffix(deviceId)
        val headers = DeviceMethods.createAuthHeaders(tendSessionId)

        networkClient.eventsLegacyApi.getFirmwareInfo(
            cameraId, headers
        ) { success: Boolean, info: TendVersionInfo? ->
            if (success) {
                _updateInfo.value = info
            } else {
                _updateSuccessful.value = false
            }
        }
    }

    fun startUpdate() {

        val cameraId = CameraDevice.getSerialSuffix(deviceId)
        val headers = DeviceMethods.createAuthHeaders(tendSessionId)

        networkClient.eventsLegacyApi.updateFirmware(
            cameraId, headers
        ) { success: Boolean, result: TendResult? ->
            preferenceHelper.clearCameraLastPrompt(deviceId)
            // Both the call and the result's flag must be true to count as success (a failure
            // gives no result).
            val succeeded = success && result?.result == true
            _updateSuccessful.setValue(succeeded)
            if (succeeded) {
                // This mute is undone by the activity's onUpdated once the poller reports success.
                DeviceStatusManager.getDeviceStatus(deviceId).isMuted = true
            }
        }
    }

    fun resumePolling() {
        // This is the only place the poller is started. The activity calls it after a request
        // succeeds.
        poller?.start()
    }

    fun stopPolling() {
        poller?.stop()
    }
}
