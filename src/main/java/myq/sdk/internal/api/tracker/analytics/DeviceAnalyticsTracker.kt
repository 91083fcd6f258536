/*
 * Declares the calls for recording device analytics events. Each takes either a raw search string
 * or a data class holding only the fields that event reports. Devices are identified by type and
 * serial number strings, and interactions carry a current and a desired DoorState.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.common.DoorState

interface DeviceAnalyticsTracker {
    fun flush()

    fun trackDeviceSearch(query: String)
    fun trackDeviceAdded(device: DeviceAnalyticsDto)
    fun trackDeviceUpdated(device: DeviceAnalyticsDto)
    fun trackCameraSettingsChanged(settings: CameraSettingsAnalyticsDto)
    fun trackWhatYouNeedShown(whatYouNeed: WhatYouNeedAnalyticsDto)
    fun trackDeviceInteraction(interaction: DeviceInteractionAnalyticsDto)
    fun trackDeviceError(error: DeviceErrorAnalyticsDto)

    data class DeviceAnalyticsDto @JvmOverloads constructor(
        val deviceType: String,
        val serialNumber: String,
        val deviceParentSerialNumber: String? = null,
        val modelNumber: String? = null,
        val brandName: String? = null,
        val firmwareVersion: String? = null
    )

    data class CameraSettingsAnalyticsDto(
        val cameraName: String,
        val motionRecording: Boolean
    )

    data class WhatYouNeedAnalyticsDto(
        val deviceType: String
    )

    /**
     * deviceParentSerialNumber has no default here, so it must always be passed, even as null.
     */
    data class DeviceInteractionAnalyticsDto(
        val deviceType: String,
        val deviceSerialNumber: String,
        val deviceParentSerialNumber: String?,
        val currentState: DoorState,
        val desiredState: DoorState,
    )

    data class DeviceErrorAnalyticsDto(
        val deviceType: String,
        val error: String
    )
}
