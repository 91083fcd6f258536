/*
 * Maps device analytics data to properties, turning the raw device type into its analytics name
 * through the injected DeviceTypeMapper.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

internal class DeviceInfoMapper(private val deviceTypeMapper: DeviceTypeMapper = DeviceTypeMapper()) {

    fun mapDeviceInfo(data: DeviceAnalyticsTracker.DeviceAnalyticsDto): Map<String, String?> {
        val type = deviceTypeMapper.mapDeviceType(data.deviceType)
        // orEmpty sends "" instead of null for the optional fields, while the serial number is
        // passed through as is.
        return mapOf(
            "myq_device_type" to type,
            "myq_device_serial_number" to data.serialNumber,
            "myq_device_parent_serial_number" to data.deviceParentSerialNumber.orEmpty(),
            "myq_device_model_number" to data.modelNumber.orEmpty(),
            "myq_device_brand" to data.brandName.orEmpty(),
            "myq_firmware_version" to data.firmwareVersion.orEmpty(),
        )
    }
}
