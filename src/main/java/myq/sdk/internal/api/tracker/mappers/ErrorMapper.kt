/*
 * Maps a device error to properties, renaming the device type through DeviceTypeMapper and passing
 * the error code unchanged.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

internal class ErrorMapper(private val deviceTypeMapper: DeviceTypeMapper = DeviceTypeMapper()) {

    fun mapError(data: DeviceAnalyticsTracker.DeviceErrorAnalyticsDto): Map<String, String?> {
        return mapOf(
            "myq_device_type" to deviceTypeMapper.mapDeviceType(data.deviceType),
            "error_code" to data.error,
        )
    }

    companion object
}
