package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.CameraMapper
import myq.sdk.internal.api.tracker.mappers.DeviceInfoMapper
import myq.sdk.internal.api.tracker.mappers.DeviceStateChangeMapper
import myq.sdk.internal.api.tracker.mappers.DeviceTypeMapper
import myq.sdk.internal.api.tracker.mappers.DeviceTypeParamsMapper
import myq.sdk.internal.api.tracker.mappers.ErrorMapper
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.CameraSettingsAnalyticsDto
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceAnalyticsDto
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceErrorAnalyticsDto
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceInteractionAnalyticsDto
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.WhatYouNeedAnalyticsDto

/**
 * Specific implementation of the device events analytics tracker.
 *
 */
internal class DeviceTracker(
    private val tracker: Tracker2,
    private val mapper: DeviceTypeMapper = DeviceTypeMapper(),
    private val deviceRegistrationMapper: DeviceInfoMapper = DeviceInfoMapper(),
    private val deviceRegistrationErrorMapper: ErrorMapper = ErrorMapper(),
    private val deviceInteractionMCDPMapper: DeviceStateChangeMapper = DeviceStateChangeMapper(),
    private val cameraSettingsMcdpMapper: CameraMapper = CameraMapper(),
    private val whatYouNeedMapper: DeviceTypeParamsMapper = DeviceTypeParamsMapper(),
) : DeviceAnalyticsTracker {

    /**
     * Will log whenever a device setup is started
     * @param deviceType the type of the device being set up
     */
    override fun trackDeviceSearch(deviceType: String) {
        // The raw device type string is mapped to a name before it is sent under myq_device_type.
        val deviceTypeName = mapper.mapDeviceType(deviceType)
        tracker.trackEvent("myq_device_setup_started", mapOf("myq_device_type" to deviceTypeName))
    }

    /**
     * Will log whenever a device has been set up successfully.
     */
    override fun trackDeviceUpdated(device: DeviceAnalyticsDto) {
        // This uses the same device info mapper as the motion-event view, so both events carry
        // identical parameters for the same DTO.
        val params = deviceRegistrationMapper.mapDeviceInfo(device)
        tracker.trackEvent("myq_device_registered", params)
    }

    /**
     * Will log whenever a motion event of a device is viewed.
     */
    override fun trackDeviceAdded(device: DeviceAnalyticsDto) {
        // The parameters are the same as myq_device_registered. Only the event name tells the two
        // apart.
        val params = deviceRegistrationMapper.mapDeviceInfo(device)
        tracker.trackEvent("myq_view_motion_event", params)
    }

    /**
     * Will log whenever the motion event history is viewed.
     */
    override fun flush() {
        // The motion history event is sent with the event name only.
        tracker.trackEvent("myq_view_motion_history_event")
    }

    /**
     * Will log whenever the setup of a device fails
     */
    override fun trackDeviceError(deviceError: DeviceErrorAnalyticsDto) {
        val params = deviceRegistrationErrorMapper.mapError(deviceError)
        tracker.trackEvent("myq_device_setup_error", params)
    }

    /**
     * Will log when camera settings of a camera change
     */
    override fun trackCameraSettingsChanged(cameraSettings: CameraSettingsAnalyticsDto) {
        val params = cameraSettingsMcdpMapper.mapCamera(cameraSettings)
        tracker.trackEvent("myq_edit_camera_settings", params)
    }

    /**
     * Will be called whenever the I'm Ready button of the What You Need screen is clicked
     */
    override fun trackWhatYouNeedShown(dto: WhatYouNeedAnalyticsDto) {
        val params: Map<String, String> = whatYouNeedMapper.toParams(dto)
        tracker.trackEvent("myq_im_ready_button_clicked", params)
    }

    /**
     * Will log whenever a device is controlled.
     */
    override fun trackDeviceInteraction(device: DeviceInteractionAnalyticsDto) {
        // The device state mapper turns the interaction DTO into the parameters of
        // myq_device_control.
        val params = deviceInteractionMCDPMapper.mapDeviceState(device)
        tracker.trackEvent("myq_device_control", params)
    }

}
