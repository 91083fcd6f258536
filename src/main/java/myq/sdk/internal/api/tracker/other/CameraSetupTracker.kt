/*
 * Logs camera setup, discovery, linking, streaming and video-access analytics. Most track methods
 * first store the camera type, the parent serial and sometimes the serial in the inherited state,
 * then send through sendEvent. Those values, including a null that clears an earlier one, then
 * ride along on every later CAMERA_SETUP event until reset. The remaining methods log to other
 * analytics events without going through sendEvent, so they use only the values passed in, plus
 * the group id in trackCameraSetupError and the stored serial and type in
 * trackCameraDiscoveryResultSimple.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import java.util.UUID
import myq.sdk.common.misc.features.history.AccessEventAndTendData
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam.DEVICE_TYPE
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam.MYQ_GROUP_ID
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.CameraTracker.CameraError
import myq.sdk.internal.api.tracker.other.CameraTracker.CameraEvent
import myq.sdk.internal.api.tracker.other.CameraTracker.CameraParam
import myq.sdk.internal.api.tracker.other.CameraTracker.ToggleState
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_DEVICE_TYPE
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_MYQ_ERROR_NAME
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_NAME
import myq.sdk.internal.api.tracker.other.SetupEventTracker.ErrorEvent

internal class CameraSetupTracker(tracker: AnalyticsTracker) : BaseTracker(tracker), CameraTracker {

    /**
     * Assigns the inherited lateinit names, so sendEvent and start work from construction;
     * CAMERA_SETUP events use CameraParam's serial and parent-serial keys.
     */
    init {
        setGroupId(UUID.randomUUID())
        analyticsEvent = AnalyticsEvent.CAMERA_SETUP
        setupStartedName = CameraEvent.CAMERA_SETUP_STARTED.value
        serialNumParamName = CameraParam.SERIAL_NUMBER.value
        parentSerialNumParamName = CameraParam.PARENT_SERIAL_NUMBER.value
    }

    /**
     * Passing a null parent serial overwrites a stored one, so the next CAMERA_SETUP event carries
     * no parent serial even if an earlier call set one.
     */
    override fun trackCameraWifiNetworkMismatch(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.WIFI_NETWORK_MISMATCH.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraDiscoveringStarted(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.DISCOVERING_STARTED.value)
        }
        sendEvent(bundle)
    }

    /**
     * Resets first, so the event goes out under a new group id with only the camera type attached:
     * serial and parent serial are cleared, and complete sends the setupStartedName event. Earlier
     * events of the failed attempt keep the old group id.
     */
    override fun trackCameraSetupFailure(cameraType: String) {
        reset()
        setDeviceType2(cameraType)
        complete()
    }

    override fun trackCameraDiscoveryResult(
        activationStatus: Int,
        source: String,
        loginCounter: Int?,
        serialNumber: String?,
        deviceType: String?
    ) {
        // Logged to FREE_TRIAL_AUTO_ENROLL directly, so no group id or stored context is added.
        // Serial, type and login counter appear only when non-null, while activation status and
        // source are always present.
        val bundle = Bundle().apply {
            putInt(CameraParam.ACTIVATION_STATUS.value, activationStatus)
            serialNumber?.let {
                putString(CameraParam.SERIAL_NUMBER.value, it)
            }
            deviceType?.let {
                putString(DEVICE_TYPE.value, it)
            }
            putString(CameraParam.SOURCE.value, source)
            loginCounter?.let {
                putInt(CameraParam.LOGIN_COUNTER.value, it)
            }
        }
        tracker.logEventWithBundle(AnalyticsEvent.FREE_TRIAL_AUTO_ENROLL, bundle)
    }

    override fun trackCameraSetupError(
        timeLiveStreamStarted: String,
        timeLiveStreamStopped: String,
        sourceScreen: String,
        deviceSerialNumber: String,
        deviceType: String
    ) {
        val bundle = Bundle().apply {
            putString(CameraParam.LIVE_STREAM_STARTED.value, timeLiveStreamStarted)
            putString(CameraParam.LIVE_STREAM_STOPPED.value, timeLiveStreamStopped)
            putString(CameraParam.SOURCE_SCREEN.value, sourceScreen)
            putString(CameraParam.SERIAL_NUMBER.value, deviceSerialNumber)
            putString(DEVICE_TYPE.value, deviceType)
        }
        // The group id is added only when set, under AnalyticsParam's MYQ_GROUP_ID key, and the
        // event goes to CAMERA_STREAM without the stored serial or type.
        getGroupId()?.let {
            bundle.putString(MYQ_GROUP_ID.value, it.toString())
        }
        tracker.logEventWithBundle(AnalyticsEvent.CAMERA_STREAM, bundle)
    }

    override fun trackCameraDiscoveryResultSimple(
        activationStatus: Int,
        source: String,
        loginCounter: Int?
    ) {
        // Fills the serial and type from state set by earlier calls such as
        // trackCameraSyncSuccessful or setDeviceId; after reset both are null and are left out of
        // the bundle.
        trackCameraDiscoveryResult(
            activationStatus,
            source,
            loginCounter,
            getSerialNumber(),
            getDeviceType()
        )
    }

    override fun trackCameraEventWithParams(
        linkingState: CameraParam,
        serialNumber: String?,
        parentSerialNumber: String?,
        deviceType: String?
    ) {
        val bundle = Bundle().apply {
            // A LINKING_FAILED state is reported as a generic error carrying the linking error
            // name. Any other CameraParam passed in is sent as the event name through its value,
            // and nothing is stored in the tracker state.
            if (linkingState == CameraParam.LINKING_FAILED) {
                putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
                putString(KEY_MYQ_ERROR_NAME.value, CameraError.CAMERA_GDO_LINKING_ERROR.value)
            } else {
                putString(KEY_NAME.value, linkingState.value)
            }
            serialNumber?.let {
                putString(CameraParam.SERIAL_NUMBER.value, it)
            }
            parentSerialNumber?.let {
                putString(CameraParam.PARENT_SERIAL_NUMBER.value, it)
            }
            deviceType?.let {
                putString(DEVICE_TYPE.value, it)
            }
        }
        tracker.logEventWithBundle(AnalyticsEvent.GDO_LINKING, bundle)
    }

    override fun trackAlertHistory(eventData: AccessEventAndTendData, success: Boolean) {
        val bundle = Bundle().apply {
            // Uses this tracker's parent-serial key for the GDO id, but stores nothing in the
            // tracker state and adds no group id; the GDO state is put without a null check.
            eventData.gdoID?.let {
                putString(parentSerialNumParamName, it)
            }
            eventData.gdoType?.let {
                putString(KEY_DEVICE_TYPE.value, it)
            }
            eventData.tendId?.let {
                putString(CameraParam.MOTION_EVENT_ID.value, it)
            }
            putString(CameraParam.GDO_STATE.value, eventData.gdoState)
            // Success picks the association event name; failure sends the error-occurred name with
            // VIDEO_ACCESS_ERROR as the error name.
            if (success) {
                putString(KEY_NAME.value, CameraEvent.VIDEO_ASSOCIATION_SUCCESS.value)
            } else {
                putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
                putString(KEY_MYQ_ERROR_NAME.value, CameraError.VIDEO_ACCESS_ERROR.value)
            }
        }
        tracker.logEventWithBundle(AnalyticsEvent.VIDEO_ACCESS_EVENT, bundle)
    }

    override fun trackCameraDiscovered(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.CAMERA_DISCOVERED.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraSyncSuccessful(
        cameraType: String,
        serialNumber: String?,
        parentSerialNumber: String?
    ) {
        // Sets the serial as well as the parent serial and type, so every later CAMERA_SETUP
        // event, and trackCameraDiscoveryResultSimple, carries this serial until the next reset or
        // setSerialNumber2.
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        setSerialNumber2(serialNumber)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.SYNC_SUCCESSFUL.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraSetupSuccess(
        cameraType: String,
        serialNumber: String?,
        parentSerialNumber: String?
    ) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        setSerialNumber2(serialNumber)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.SETUP_SUCCESS.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraEvent(deviceSerialNumber: String, deviceType: String) {
        val bundle = Bundle().apply {
            putString(CameraParam.SERIAL_NUMBER.value, deviceSerialNumber)
            putString(DEVICE_TYPE.value, deviceType)
        }
        // Goes straight to CAMERA_SUBSCRIPTION_SIGN_UP with only the two given values, with no
        // group id or stored context.
        tracker.logEventWithBundle(AnalyticsEvent.CAMERA_SUBSCRIPTION_SIGN_UP, bundle)
    }

    /**
     * Same bundle as reportError, but the camera type and parent serial are stored first so the
     * error event carries them.
     */
    override fun trackCameraVideoAccess(error: String, cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        // send error
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
            putString(KEY_MYQ_ERROR_NAME.value, error)
        }
        sendEvent(bundle)
    }

    override fun trackCameraWifiNetworksFound(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.WIFI_FOUND.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraTendConnection(
        error: String,
        cameraType: String,
        parentSerialNumber: String?,
        serialNumber: String?
    ) {
        setParentSerialNumber(parentSerialNumber)
        // Also stores the serial, so a null here removes a serial set earlier, from this event and
        // from later ones.
        setSerialNumber2(serialNumber)
        setDeviceType2(cameraType)
        // send error
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
            putString(KEY_MYQ_ERROR_NAME.value, error)
        }
        sendEvent(bundle)
    }

    override fun trackCameraAnalyticsEvent(
        itemCategory: AnalyticsCategory,
        itemName: AnalyticsAction,
        enabled: Boolean?,
        deviceType: String
    ) {
        // regardless of whether enabled is true or false, we always track the event
        val eventValue = when (enabled) {
            true -> ToggleState.TOGGLE_ENABLED.value
            false -> ToggleState.TOGGLE_DISABLED.value
            else -> null
        }
        // A null enabled sends a null event value rather than skipping the event; the tracker
        // state and group id play no part here.
        tracker.logFullEvent(
            itemCategory,
            itemName,
            eventValue,
            deviceType,
            null,
            null
        )
    }

    override fun trackCameraBluetoothConnected(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.CAMERA_CONNECTED.value)
        }
        sendEvent(bundle)
    }

    override fun trackCameraConnectedToTend(cameraType: String, parentSerialNumber: String?) {
        setParentSerialNumber(parentSerialNumber)
        setDeviceType2(cameraType)
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, CameraEvent.CAMERA_CONNECTED_TO_TEND.value)
        }
        sendEvent(bundle)
    }
}
