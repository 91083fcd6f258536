/*
 * Wraps a single device type into the one-entry parameter map for a what-you-need analytics event,
 * leaving the label itself to DeviceTypeMapper.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * The mapper is a constructor default, so another instance can be passed in.
 */
internal class DeviceTypeParamsMapper(
    private val deviceTypeMapper: DeviceTypeMapper = DeviceTypeMapper()
) {
    fun toParams(data: DeviceAnalyticsTracker.WhatYouNeedAnalyticsDto): Map<String, String> {
        return mapOf("myq_device_type" to deviceTypeMapper.mapDeviceType(data.deviceType))
    }
}
