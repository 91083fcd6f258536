package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.Device2

/**
 * isComplete holds the result of complete() at conversion time, so later changes to the device are
 * not reflected.
 */
internal fun Device2.toDeviceDto(): DeviceAnalyticsDto {
    return DeviceAnalyticsDto(
        deviceType = this.deviceType,
        deviceSerialNumber = this.serialNumber,
        trackerType = this.tracker,
        isComplete = this.complete(),
        analyticsEvent = this.analyticsEvent
    )
}
