/*
 * Drives a camera settings screen: it obtains a Tend session, loads the camera's device info over
 * the legacy events API, lets the screen edit that info in place, and sends it back, reporting
 * outcomes through LiveData and one-shot SingleLiveEvent fields that the screen observes via the
 * getters. Loads that need a session but have none set a pending flag and go through
 * refreshCameraInfo, which creates the session and then runs the deferred request. Settings writes
 * pass through updateDeviceSettings, which first wakes the camera through DeviceApi when
 * isValidProperty accepts the serial, then posts the settings via DeviceInfoCallbackAdapter.
 * deviceInfoLiveData holds the working copy that the setters mutate, and cachedSettings keeps
 * motion, sensitivity and detection values from the last successful load or save, or whatever
 * setCachedSettings stored. Removal and list-sync flows can hand off to a DeviceRemovalPoller
 * whose outcome arrives as pollSucceededEvent or motionOffEvent.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.tendservices.ImageMode
import com.veldetro.network.framework.model.tendservices.NightVisionMode
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendDeviceReference
import com.veldetro.network.framework.model.tendservices.TendErrors
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.network.framework.model.tendservices.TendSettings
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.poller.DeviceRemovalPoller
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.device.property.ext.isValidProperty
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import kotlinx.coroutines.launch

/**
 * deviceId names the camera most calls act on, and loadDevice replaces it only when it defers a
 * load. deviceApi defaults to the registry's instance; it is used for the wake-up step in
 * wakeUpVKP and is returned by getDeviceApi.
 */
class CameraSettingsViewModel(
    var deviceId: String,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {
    /**
     * Motion-record flag, motion sensitivity and detection flag from the last successful info load
     * or settings save. It is null until then and after resetDeviceState.
     */
    private var cachedSettings: CachedSettings? = null
    /**
     * The pending flags record which load to run once refreshCameraInfo has a session.
     * refreshCameraInfo clears each flag it acts on, and clears all of them when no session is
     * created.
     */
    private var pendingRefresh = false
    private var pendingWhole = false
    private var pendingMic = false
    /**
     * Holds the current Tend session. A null value tells the load methods that a session must be
     * created first, and its sessionId feeds the auth headers of the legacy API calls.
     */
    private val tendCredentials = SingleLiveEvent<TendSession?>()
    /**
     * Working copy of the camera's info. The setters below change its settings in place, and
     * updateSettingsStatus and applySettingsUpdate send them.
     */
    private val deviceInfoLiveData = MutableLiveData<TendDeviceInfo?>()
    private val micSettingsLiveData = MutableLiveData<Boolean?>()
    private val cameraLiveData = MutableLiveData<TendDeviceReference?>()
    private val settingsSavedEvent = SingleLiveEvent<Void?>()
    private val pollSucceededEvent = SingleLiveEvent<Void?>()
    private val motionEnabledEvent = SingleLiveEvent<Void?>()
    private val loadFailedEvent = SingleLiveEvent<Void?>()
    private val refreshFailedEvent = SingleLiveEvent<Void?>()
    private val retryEvent = SingleLiveEvent<Void?>()
    private val sessionErrorEvent = SingleLiveEvent<Void?>()
    private val locationFailedEvent = SingleLiveEvent<Void?>()
    private val statusOnlineEvent = SingleLiveEvent<Void?>()
    private val deviceOfflineEvent = SingleLiveEvent<Void?>()
    private val motionOnEvent = SingleLiveEvent<Void?>()
    private val motionOffEvent = SingleLiveEvent<Void?>()
    private val loadingEvent = SingleLiveEvent<Boolean?>()
    private val statusOfflineEvent = SingleLiveEvent<Void?>()
    private val statusUnknownEvent = SingleLiveEvent<Void?>()
    private val clearEvent = SingleLiveEvent<Void?>()
    private val progressState = SingleLiveEvent<Int?>()
    private val busyState = SingleLiveEvent<Boolean?>()
    private val cameraEnabledState = SingleLiveEvent<Boolean?>()
    private val allCamerasOnState = SingleLiveEvent<Boolean?>()
    private val nightVisionLoadState = SingleLiveEvent<Boolean?>()
    private val rotationState = SingleLiveEvent<Boolean?>()
    private val nightVisionCompletedEvent = SingleLiveEvent<Void?>()
    private val retryRequestEvent = SingleLiveEvent<Unit?>()
    private val cameraNameEvent = SingleLiveEvent<String?>()
    private val pollIntervalMs: Long = 30000
    private val pollTimeoutMs: Long = 1000
    /**
     * Timing config handed to each poller that createPoller builds.
     */
    private val devicePoller = TimeoutConfig(
        1000L,
        10000L,
        0,
        30000L
    )

    /**
     * Creates a session and runs at most one deferred load. For example, after loadMicSettings
     * runs with no session, pendingMic is true, so a non-empty session is stored and the mic
     * settings are fetched. pendingRefresh is checked first and returns early, so a whole or mic
     * flag set alongside it waits for a later call. With whole and mic both pending, only whole
     * runs and pendingMic stays set.
     */
    fun refreshCameraInfo() {
        // Loading shows true only on the loadDevice path, since only loadDevice sets
        // pendingRefresh before calling here.
        loadingEvent.value = pendingRefresh
        val tendSession =
            MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
        if (tendSession.sessionId.isNotEmpty()) {
            tendCredentials.value = tendSession
            if (pendingRefresh) {
                refreshSettingsFromServer(deviceId)
                pendingRefresh = false
                return
            }
            if (pendingWhole) {
                fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
                pendingWhole = false
            } else if (pendingMic) {
                fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_MIC_SETTINGS)
                pendingMic = false
            }
        } else {
            // An empty sessionId counts as failure. Every deferred load is dropped, so a later
            // session does not replay it.
            pendingRefresh = false
            pendingWhole = false
            pendingMic = false
            loadFailedEvent.call()
        }
    }

    /**
     * Fetches the info for deviceId using the stored session's id. The mode only decides which
     * LiveData onDeviceInfoLoaded fills.
     */
    fun fetchDeviceInfo(deviceInfoType: DeviceInfoMode) {
        MyQTools.networkClient.eventsLegacyApi.getDeviceInfo(
            CameraDevice.getSerialSuffix(deviceId),
            DeviceMethods.createAuthHeaders(tendCredentials.value?.sessionId)
        ) { z, tendDeviceInfo ->
            this.onDeviceInfoLoaded(deviceInfoType, z, tendDeviceInfo)
        }
    }

    private fun onDeviceInfoLoaded(
        deviceInfoType: DeviceInfoMode,
        z: Boolean,
        tendDeviceInfo: TendDeviceInfo?
    ) {
        // A failed request gives no info.
        if (z && tendDeviceInfo != null) {
            // Whole mode publishes the full info, while mic mode publishes only the mic enabled
            // flag. Both modes rebuild cachedSettings from the loaded info.
            if (deviceInfoType == DeviceInfoMode.DEVICE_INFO_WHOLE) {
                deviceInfoLiveData.value = tendDeviceInfo
            } else if (deviceInfoType == DeviceInfoMode.DEVICE_INFO_MIC_SETTINGS) {
                micSettingsLiveData.value = tendDeviceInfo.settings.mic.isEnabled
            }
            cachedSettings =
                CachedSettings(
                    tendDeviceInfo.settings.cam.isMotionRecord,
                    tendDeviceInfo.settings.cam.motionSens,
                    tendDeviceInfo.settings.cam.vision.isDetectionEnabled
                )
        } else {
            refreshFailedEvent.call()
        }
    }

    /**
     * Builds a removal poller for the given id: removal fires pollSucceededEvent and a timeout
     * fires motionOffEvent. The caller must start it.
     */
    private fun createPoller(str: String): DeviceRemovalPoller {
        return MyQTools.pollers
            .createDevicePoller(
                this.devicePoller,
                MyQTools.deviceManager,
                str, object : DeviceRemovalPoller.DeviceRemovalListener {
                    override fun onDeviceRemoved() {
                        pollSucceededEvent.call()
                    }

                    override fun onTimeout() {
                        motionOffEvent.call()
                    }

                }
            )
    }

    /**
     * Loads the camera's current settings first, so only the motion-record flag changes when they
     * are sent back. The callback receives true only if the load succeeds and the update reports a
     * successful state change.
     */
    private fun activateMotionRecording(
        deviceId: String,
        tendSession: TendSession?,
        activateMotionRecordingListener: BooleanCallback
    ) {
        MyQTools.networkClient.eventsLegacyApi.getDeviceInfo(
            CameraDevice.getSerialSuffix(deviceId),
            DeviceMethods.createAuthHeaders(tendSession?.sessionId)
        ) { success, deviceInfo ->
            this.onMotionActivated(
                deviceId,
                tendSession,
                activateMotionRecordingListener,
                success,
                deviceInfo
            )
        }
    }

    private fun onMotionActivated(
        deviceId: String,
        tendSession: TendSession?,
        activateMotionRecordingListener: BooleanCallback,
        z: Boolean,
        tendDeviceInfo: TendDeviceInfo?
    ) {
        if (z && tendDeviceInfo != null) {
            // The freshly loaded info is stored only for this screen's camera; the flag is set on
            // the loaded info itself and its settings are sent.
            if (deviceId == this.deviceId) {
                deviceInfoLiveData.value = tendDeviceInfo
            }
            tendDeviceInfo.settings.cam.isMotionRecord = true
            // Both a service error and an unsuccessful state change report false; a successful
            // change reports true.
            updateDeviceSettings(
                deviceId,
                tendDeviceInfo.settings,
                tendSession,
                object : TendServiceListener {
                    override fun onTendServiceResult(i2: TendErrors?) {
                        activateMotionRecordingListener.onResult(false)
                    }

                    override fun onTendStateChanged(z2: Boolean, y: TendSettings?) {
                        activateMotionRecordingListener.onResult(z2)
                    }
                })
            return
        }
        // A failed load or missing info skips the update and reports false at once.
        activateMotionRecordingListener.onResult(false)
    }

    /**
     * Turns on motion recording for this screen's camera and posts the result to
     * allCamerasOnState. A session with an empty id posts false without making a request.
     */
    fun enableMotionRecording() {
        val tendSession =
            MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
        if (tendSession.sessionId.isNotEmpty()) {
            activateMotionRecording(deviceId, tendSession, object : BooleanCallback {
                override fun onResult(z: Boolean) {
                    allCamerasOnState.value = z
                }
            })
        } else {
            allCamerasOnState.value = false
        }
    }

    /**
     * Starts one request per camera with a shared session, and every callback counts answers in
     * the same captured locals. For example, with three cameras where the second fails, the third
     * answer makes completed 3; anyFailed is true, so false is posted. An empty list starts no
     * request and posts nothing.
     */
    fun enableMotionRecordingForCameras(cameras: List<String>) {
        var completed = 0
        var anyFailed = false
        val tendSession =
            MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
        if (tendSession.sessionId.isNotEmpty()) {
            for (camera in cameras) {
                activateMotionRecording(camera, tendSession, object : BooleanCallback {
                    override fun onResult(z: Boolean) {
                        val count = ++completed
                        if (!z) {
                            anyFailed = true
                        }
                        // Report once every camera has answered
                        if (count == cameras.size) {
                            allCamerasOnState.value = !anyFailed
                        }
                    }
                })
            }
        } else {
            allCamerasOnState.value = false
        }
    }

    /**
     * Loads the given camera's info with a new session, then makes sure motion recording and
     * detection are both on. With an empty session id nothing is requested and no event fires.
     */
    fun fetchTendCredentials(deviceId: String) {
        val tendSession =
            MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
        if (tendSession.sessionId.isNotEmpty()) {
            MyQTools.networkClient.eventsLegacyApi.getDeviceInfo(
                CameraDevice.getSerialSuffix(deviceId),
                DeviceMethods.createAuthHeaders(tendSession.sessionId)
            ) { z, tendDeviceInfo ->
                this.onTendCredsLoaded(
                    tendSession,
                    z,
                    tendDeviceInfo
                )
            }
        }
    }

    private fun onTendCredsLoaded(
        tendSession: TendSession,
        z: Boolean,
        tendDeviceInfo: TendDeviceInfo?
    ) {
        if (z && tendDeviceInfo != null) {
            this.deviceInfoLiveData.value = tendDeviceInfo
            val motionRecord = tendDeviceInfo.settings.cam.isMotionRecord
            val detectionEnabled = tendDeviceInfo.settings.cam.vision.isDetectionEnabled
            // For example, motion on and detection off sends an update that turns detection on,
            // and its result goes to rotationState because motion was already on. When both are
            // already on, no update is sent.
            if (motionRecord && detectionEnabled) {
                nightVisionCompletedEvent.call()
            } else {
                applySettingsUpdate(tendSession, motionRecord)
            }
        } else {
            // A failed load reports false on nightVisionLoadState whatever the motion flag is.
            nightVisionLoadState.value = false
        }
    }

    /**
     * Forces both flags on in the info just stored and sends those settings. z is the motion flag
     * as it was loaded, before being forced on; it only routes the result.
     */
    private fun applySettingsUpdate(tendSession: TendSession?, z: Boolean) {
        setMotionRecording(true)
        setStreamEnabled(true)
        updateDeviceSettings(
            deviceId,
            deviceInfoLiveData.value?.settings,
            tendSession,
            object : TendServiceListener {
                override fun onTendServiceResult(i1: TendErrors?) {
                    setRecordingState(z, false)
                }

                override fun onTendStateChanged(z1: Boolean, y: TendSettings?) {
                    setRecordingState(z, z1)
                }
            })
    }

    /**
     * Routes an update result: a true z goes to rotationState and a false z to
     * nightVisionLoadState. z2 is the success flag and is false on service errors.
     */
    private fun setRecordingState(z: Boolean, z2: Boolean) {
        if (z) {
            rotationState.value = z2
        } else {
            nightVisionLoadState.value = z2
        }
    }

    /**
     * These setters change the loaded info in place and do nothing while no info is loaded.
     * Changing the object does not notify deviceInfoLiveData observers, and nothing is sent until
     * a settings update runs.
     */
    fun setStreamEnabled(z: Boolean) {
        deviceInfoLiveData.value?.settings?.cam?.vision?.isDetectionEnabled = z
    }

    fun setMotionRecording(z: Boolean) {
        deviceInfoLiveData.value?.settings?.cam?.isMotionRecord = z
    }

    /**
     * Privacy is the inverse of the mic flag, so setPrivacyMode(true) stores isEnabled = false.
     */
    fun setPrivacyMode(z: Boolean) {
        deviceInfoLiveData.value?.settings?.mic?.isEnabled = !z
    }

    /**
     * Replaces the snapshot directly. updateSettingsStatus also calls this after a successful
     * save.
     */
    fun setCachedSettings(cachedSettings: CachedSettings?) {
        this.cachedSettings = cachedSettings
    }

    fun setNightVision(nightVision: NightVisionMode) {
        deviceInfoLiveData.value?.settings?.cam?.ir = nightVision
    }

    fun setRotation(rotation: ImageMode) {
        deviceInfoLiveData.value?.settings?.cam?.rotation = rotation
    }

    fun setZoom(i: Int) {
        deviceInfoLiveData.value?.settings?.spk?.volume = i
    }

    fun setBrightness(i: Int) {
        deviceInfoLiveData.value?.settings?.cam?.motionSens = i
    }

    /**
     * Fires loadingEvent, then requests the camera's location reference. Success publishes the
     * reference; failure fires sessionErrorEvent.
     */
    fun subscribeCameraUpdates() {
        loadingEvent.call()
        MyQTools.networkClient.cameraLegacyApi.getTendCameraLocation(
            deviceId
        ) { z, tendDeviceReference ->
            if (z) {
                cameraLiveData.value = tendDeviceReference
            } else {
                sessionErrorEvent.call()
            }
        }
    }

    /**
     * Sets the camera's location to the given value. Success fires motionEnabledEvent and failure
     * fires locationFailedEvent.
     */
    fun updateLocation(location: String) {
        loadingEvent.call()
        MyQTools.networkClient.cameraLegacyApi.setTendCameraLocation(
            deviceId,
            location
        ) { z, _ ->
            if (z) {
                motionEnabledEvent.call()
            } else {
                locationFailedEvent.call()
            }
        }
    }

    /**
     * Removes the camera's association through the legacy camera API. The boolean result selects
     * motionOnEvent or motionOffEvent.
     */
    fun subscribeDeviceStatus(deviceId: String) {
        MyQTools.networkClient.cameraLegacyApi.removeCameraGdoAssociation(
            deviceId
        ) { z, _ ->
            if (z) {
                motionOnEvent.call()
            } else {
                motionOffEvent.call()
            }
        }
    }

    // An offline device wins over the status type the caller asked to report
    private fun handleDeviceStatus(i: Int, tendErrors: TendErrors?) {
        var contains = false
        // A null error list counts as having no offline detail, so the event depends on i alone.
        // For example, i = 2 with errors that carry no device-offline code fires
        // statusOfflineEvent. A value of i outside 1 to 3 fires nothing.
        tendErrors?.let { errors ->
            errors.tendErrorDetails.forEach { tendErrorDetail ->
                if (tendErrorDetail.code == "device-offline") {
                    contains = true
                    return@forEach
                }
            }
        }

        if (contains) {
            deviceOfflineEvent.call()
        } else if (i == 1) {
            statusOnlineEvent.call()
        } else if (i == 2) {
            statusOfflineEvent.call()
        } else if (i == 3) {
            statusUnknownEvent.call()
        }
    }

    /**
     * Both branches fetch the whole info; isWhole only decides whether a missing session is
     * created first through refreshCameraInfo. With isWhole false and no session, the fetch runs
     * with no stored session id.
     */
    fun loadDeviceInfo(isWhole: Boolean) {
        if (isWhole && tendCredentials.value == null) {
            pendingWhole = true
            refreshCameraInfo()
        } else {
            fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_WHOLE)
        }
    }

    /**
     * Without a session, the mic load is deferred until refreshCameraInfo creates one.
     */
    fun loadMicSettings() {
        if (tendCredentials.value == null) {
            pendingMic = true
            refreshCameraInfo()
        } else {
            fetchDeviceInfo(DeviceInfoMode.DEVICE_INFO_MIC_SETTINGS)
        }
    }

    /**
     * deviceId is replaced only on the deferred path. The immediate path acts on the given id and
     * leaves this.deviceId unchanged.
     */
    fun loadDevice(deviceId: String, refreshFirst: Boolean) {
        if (refreshFirst && tendCredentials.value == null) {
            this.deviceId = deviceId
            pendingRefresh = true
            refreshCameraInfo()
        } else {
            refreshSettingsFromServer(deviceId)
        }
    }

    /**
     * Calls the events API's removeDevice for the camera's serial suffix with the stored session.
     * Success fires settingsSavedEvent and failure fires motionOffEvent.
     */
    fun refreshSettingsFromServer(deviceId: String) {
        MyQTools.networkClient.eventsLegacyApi.removeDevice(
            CameraDevice.getSerialSuffix(deviceId),
            DeviceMethods.createAuthHeaders(tendCredentials.value?.sessionId)
        ) { z ->
            if (z) {
                settingsSavedEvent.call()
            } else {
                motionOffEvent.call()
            }
        }
    }

    /**
     * Sends the edited settings of the loaded info with the stored session. On success, the
     * returned settings replace the info's settings and the cache, and z decides whether
     * motionEnabledEvent also fires. statusType picks the event handleDeviceStatus fires on
     * failure; the default of 1 means statusOnlineEvent.
     */
    fun updateSettingsStatus(z: Boolean, statusType: Int = 1) {
        updateDeviceSettings(
            deviceId,
            deviceInfoLiveData.value?.settings,
            tendCredentials.value,
            object : TendServiceListener {
                override fun onTendServiceResult(i: TendErrors?) {
                    handleDeviceStatus(statusType, i)
                }

                override fun onTendStateChanged(z2: Boolean, y: TendSettings?) {
                    if (z2 && y != null) {
                        // With no info loaded this assignment is skipped, but the cache is still
                        // updated.
                        deviceInfoLiveData.value?.settings = y
                        setCachedSettings(
                            CachedSettings(
                                y.cam.isMotionRecord,
                                y.cam.motionSens,
                                y.cam.vision.isDetectionEnabled
                            )
                        )
                        if (z) {
                            motionEnabledEvent.call()
                        }
                    } else {
                        // An unsuccessful or empty state change carries no error details, so only
                        // statusType decides the event.
                        handleDeviceStatus(statusType, null)
                    }
                }
            })
    }

    /**
     * Only reports the name and the current motion flag to analytics. The flag falls back to false
     * when no info is loaded.
     */
    fun updateCameraName(cameraName: String) {
        val motionRecord = deviceInfoLiveData.value?.settings?.cam?.isMotionRecord ?: false
        DeviceAnalyticsTracker.CameraSettingsAnalyticsDto(
            cameraName,
            motionRecord
        ).let {
            ApiRegistry.getDeviceAnalyticsTracker().trackCameraSettingsChanged(it)
        }
    }

    /**
     * Syncs the device list, and only a success that adds at least one camera counts. For example,
     * camerasToAdd 1 with z true starts a poller for deviceId, while z false fires
     * pollSucceededEvent at once. Zero added, a failure or a null status fires motionOffEvent.
     */
    fun cameraStatusChanged(z: Boolean = false) {
        MyQTools.networkClient.cameraLegacyApi.syncDeviceList { success, status ->
            if (success && status != null && status.camerasToAdd > 0) {
                if (z) {
                    createPoller(deviceId).start()
                } else {
                    pollSucceededEvent.call()
                }
            } else {
                motionOffEvent.call()
            }
        }
    }

    /**
     * Fires loadingEvent, wakes the camera, then either refreshes with a new session (z true) or
     * posts a retry request. A failed wake-up runs neither; only the error code is posted on
     * cameraNameEvent.
     */
    fun wakeUpAndRefresh(serialNumber: String, z: Boolean) {
        loadingEvent.call()
        wakeUpVKP(serialNumber, object : ActionCallback {
            override fun onAction() {
                if (z) {
                    refreshCameraInfo()
                } else {
                    retryRequestEvent.postValue(Unit)
                }
            }
        })
    }

    /**
     * Every settings write in this class goes through here. When the wake-up fails, the listener
     * gets onTendServiceResult(null), so callers still hear back through one of the listener's two
     * methods.
     */
    fun updateDeviceSettings(
        serialNumber: String,
        tendSettings: TendSettings?,
        tendSession: TendSession?,
        updateDeviceSettingsListener: TendServiceListener
    ) {
        // Some cameras must be woken up before they accept new settings
        if (isValidProperty(serialNumber)) {
            wakeUpVKP(serialNumber, object : ActionCallback {
                override fun onAction() {
                    sendDeviceSettingsUpdate(
                        serialNumber,
                        tendSettings,
                        tendSession,
                        updateDeviceSettingsListener
                    )
                }
            }) { updateDeviceSettingsListener.onTendServiceResult(null) }
        } else {
            sendDeviceSettingsUpdate(serialNumber, tendSettings, tendSession, updateDeviceSettingsListener)
        }
    }

    /**
     * Posts the settings for the serial suffix with the session's auth headers. The adapter turns
     * the API callback into the listener's two methods.
     */
    private fun sendDeviceSettingsUpdate(
        str: String,
        tendSettings: TendSettings?,
        tendSession: TendSession?,
        listener: TendServiceListener
    ) {
        MyQTools.networkClient.eventsLegacyApi.updateDeviceSettings(
            CameraDevice.getSerialSuffix(str),
            tendSettings,
            DeviceMethods.createAuthHeaders(tendSession?.sessionId),
            DeviceInfoCallbackAdapter(
                listener
            )
        )
    }

    /**
     * Uses a property fetch through deviceApi as the wake-up step. It runs in viewModelScope, so
     * the request is cancelled if the ViewModel is cleared.
     */
    private fun wakeUpVKP(str: String, actionCallback: ActionCallback, onFailure: () -> Unit = {}) {
        viewModelScope.launch {
            val fetchPropertiesAsync =
                deviceApi.fetchPropertiesAsync(str)
            fetchPropertiesAsync.onSuccess { actionCallback.onAction() }
            // On failure the action never runs; the response code is posted and onFailure runs,
            // so a settings update waiting on this wake-up still calls its listener.
            fetchPropertiesAsync.onError { error ->
                cameraNameEvent.postValue(error.resolveErrorCode())
                onFailure()
            }
        }
    }

    /**
     * Removes the camera from the account; once the removal is accepted, the removal poller
     * reports through pollSucceededEvent (removed) or motionOffEvent (timed out or refused).
     */
    fun deleteCamera(deviceId: String) {
        MyQTools.networkClient.removeDevice(deviceId) { result ->
            if (result.isEmptyError) {
                createPoller(deviceId).start()
            } else {
                motionOffEvent.call()
            }
        }
    }

    /**
     * Forgets the loaded camera: session, settings and any deferred load.
     */
    fun resetDeviceState() {
        // Clearing the session makes loadMicSettings, and loadDevice or loadDeviceInfo when asked
        // to, create a new session before loading.
        tendCredentials.value = null
        deviceInfoLiveData.value = null
        cachedSettings = null
        pendingRefresh = false
        pendingWhole = false
        pendingMic = false
    }

    fun getDeviceApi(): DeviceApi {
        return deviceApi
    }

    /**
     * Returns the same object the setters change, not a copy.
     */
    fun getDeviceInfoLiveData(): MutableLiveData<TendDeviceInfo?> {
        return deviceInfoLiveData
    }

    fun getMicSettingsLiveData(): MutableLiveData<Boolean?> {
        return micSettingsLiveData
    }

    fun getCameraLiveData(): MutableLiveData<TendDeviceReference?> {
        return cameraLiveData
    }

    fun getCachedSettings(): CachedSettings? {
        return cachedSettings
    }

    fun getSessionErrorEvent(): SingleLiveEvent<Void?> {
        return sessionErrorEvent
    }

    fun getDeviceOfflineEvent(): SingleLiveEvent<Void?> {
        return deviceOfflineEvent
    }

    fun getCameraNameEvent(): SingleLiveEvent<String?> {
        return cameraNameEvent
    }

    fun getRetryEvent(): SingleLiveEvent<Void?> {
        return retryEvent
    }

    fun getStatusOfflineEvent(): SingleLiveEvent<Void?> {
        return statusOfflineEvent
    }

    fun getStatusOnlineEvent(): SingleLiveEvent<Void?> {
        return statusOnlineEvent
    }

    fun getLoadingEvent(): SingleLiveEvent<Boolean?> {
        return loadingEvent
    }

    fun getLoadFailedEvent(): SingleLiveEvent<Void?> {
        return loadFailedEvent
    }

    fun getLocationFailedEvent(): SingleLiveEvent<Void?> {
        return locationFailedEvent
    }

    fun getMotionOffEvent(): SingleLiveEvent<Void?> {
        return motionOffEvent
    }

    fun getMotionOnEvent(): SingleLiveEvent<Void?> {
        return motionOnEvent
    }

    fun getMotionEnabledEvent(): SingleLiveEvent<Void?> {
        return motionEnabledEvent
    }

    fun getPollSucceededEvent(): SingleLiveEvent<Void?> {
        return pollSucceededEvent
    }

    fun getRefreshFailedEvent(): SingleLiveEvent<Void?> {
        return refreshFailedEvent
    }

    fun getRetryRequestEvent(): SingleLiveEvent<Unit?> {
        return retryRequestEvent
    }

    fun getSettingsSavedEvent(): SingleLiveEvent<Void?> {
        return settingsSavedEvent
    }

    fun getStatusUnknownEvent(): SingleLiveEvent<Void?> {
        return statusUnknownEvent
    }

    fun getTendCredentials(): SingleLiveEvent<TendSession?> {
        return tendCredentials
    }

    fun getAllCamerasOnState(): SingleLiveEvent<Boolean?> {
        return allCamerasOnState
    }

    fun getNightVisionLoadState(): SingleLiveEvent<Boolean?> {
        return nightVisionLoadState
    }

    fun getRotationState(): SingleLiveEvent<Boolean?> {
        return rotationState
    }

    fun getNightVisionCompletedEvent(): SingleLiveEvent<Void?> {
        return nightVisionCompletedEvent
    }

    /**
     * Adapts the events API's update callback: a success without settings is passed on as a failed
     * state change. For example, onResult(true, null) calls onTendStateChanged(false, null).
     */
    private class DeviceInfoCallbackAdapter(private val listener: TendServiceListener) :
        DeviceMethods.DeviceUpdateCallback {
        override fun onResult(
            z: Boolean,
            tendSettings: TendSettings?
        ) {
            val z2 = z && tendSettings != null
            listener.onTendStateChanged(z2, tendSettings)
        }

        override fun onError(
            i: TendErrors?
        ) {
            // Service errors pass through unchanged, including null.
            listener.onTendServiceResult(i)
        }
    }

    companion object
}
