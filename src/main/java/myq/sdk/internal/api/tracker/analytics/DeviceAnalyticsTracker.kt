package myq.sdk.internal.api.tracker.analytics

import myq.sdk.common.DoorState

internal interface DeviceAnalyticsTracker {
    fun flush()

    fun trackDeviceSearch(query: String)
    fun trackDeviceAdded(device: DeviceAnalyticsDto)
    fun trackDeviceUpdated(device: DeviceAnalyticsDto)
    fun trackCameraSettingsChanged(settings: CameraSettingsAnalyticsDto)
    fun trackWhatYouNeedShown(whatYouNeed: WhatYouNeedAnalyticsDto)
    fun trackDeviceInteraction(interaction: DeviceInteractionAnalyticsDto)
    fun trackDeviceError(error: DeviceErrorAnalyticsDto)

    internal data class DeviceAnalyticsDto @JvmOverloads constructor(
        val deviceType: String,
        val serialNumber: String,
        val deviceParentSerialNumber: String? = null,
        val modelNumber: String? = null,
        val brandName: String? = null,
        val firmwareVersion: String? = null
    )

    internal data class CameraSettingsAnalyticsDto(
        val cameraName: String,
        val motionRecording: Boolean
    )

    internal data class WhatYouNeedAnalyticsDto(
        val deviceType: String
    )

    /**
     * deviceParentSerialNumber has no default, so callers must pass null explicitly.
     */
    internal data class DeviceInteractionAnalyticsDto(
        val deviceType: String,
        val deviceSerialNumber: String,
        val deviceParentSerialNumber: String?,
        val currentState: DoorState,
        val desiredState: DoorState,
    )

    /**
     * Lacks the internal modifier but is still internal, because it is nested in an internal
     * interface.
     */
    data class DeviceErrorAnalyticsDto(
        val deviceType: String,
        val error: String
    )
}
