@file:JvmName("DeviceDtoMapper")

package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.Device2
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceAnalyticsDto

/**
 * A snapshot of the device at conversion time, so later changes to the device are not reflected.
 * The parent serial is the gateway the device hangs off (null for a gateway itself).
 */
fun Device2.toDeviceDto(): DeviceAnalyticsDto {
    return DeviceAnalyticsDto(
        deviceType = this.deviceType,
        serialNumber = this.serialNumber,
        deviceParentSerialNumber = this.gatewayId,
        modelNumber = this.modelNumber,
        brandName = this.brandName,
        firmwareVersion = this.firmwareVersion
    )
}
