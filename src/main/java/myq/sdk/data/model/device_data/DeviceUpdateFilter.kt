package myq.sdk.data.model.device_data

import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

class DeviceUpdateFilter(
	private val devicesCache: DeviceDataCache
)
{
	private fun isRelevantChange(deviceToUpdate: Device2, cachedDevice: Device2): Boolean
	{
		// While the incoming device is a gateway, lock device or camera, the cached copy is kept.
		// Otherwise only an owner change counts.
		return !DeviceProperties.isGateway(deviceToUpdate) && !DeviceProperties.isLockDevice(deviceToUpdate) &&
			!DeviceProperties.isCamera(deviceToUpdate) && hasOwnerChanged(cachedDevice, deviceToUpdate)
	}

	private fun hasOwnerChanged(d1: Device2, d2: Device2): Boolean {
        if (d1.accountId == null) {
            // if cached device has no owner, consider account as changed and update device
            return true
        }
        return d1.accountId != d2.accountId
    }

	fun shouldUpdate(d: Device2) : Boolean
	{
		val cachedDevice = devicesCache.getDevice(d.deviceId)
		// Devices that are new or stale are always updated, whatever their status.
		return (cachedDevice == null || cachedDevice.isStale || isRelevantChange(d, cachedDevice))

	}
}
