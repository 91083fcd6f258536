/*
 * Wraps a DeviceDataCache given at construction and exposes no members.
 */
package myq.sdk.data.model.device_data

class DeviceDataCacheHolder(private val deviceDataCache: DeviceDataCache)
