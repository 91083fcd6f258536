package myq.sdk.data.model.device_data

import myq.sdk.data.model.Device2

/**
 * Data structure for caching MyQ devices
 */
class DeviceDataCache
{
	// Keyed by deviceId, so each ID holds at most one device.
	private val devices = HashMap<String, Device2>()

	/**
	 * Clears out all cached devices
	 */
	fun clear()
	{
		devices.clear()
	}

	/**
	 * Retrieves a device by its unique ID
	 *
	 * @param deviceId The unique ID of the device
	 * @return The device if it exists, null if it does not
	 */
	fun getDevice(deviceId: String?): Device2?
	{
		// A null or unknown ID gives null rather than throwing.
		return devices[deviceId]
	}

	/**
	 * Returns all devices currently cached
	 */
	val allDevices: List<Device2>
		get() = devices.values.toList()

	/**
	 * Removes a device from the cache
	 *
	 * @param deviceId The unique ID of the device
	 * @return True if the device was removed, false if it did not exist in the cache
	 */
	fun removeDevice(deviceId: String?): Boolean
	{
		// Checking first lets the return value report whether anything was actually removed.
		if (devices.containsKey(deviceId))
		{
			devices.remove(deviceId)
			return true
		}

		return false
	}

	/**
	 * Removes all cached devices that match a criteria
	 *
	 * @param predicate The condition for each item in the cache
	 */
	fun removeDevicesIf(predicate: (Device2) -> Boolean)
	{
		// Removing through the entries view deletes from the map itself.
		devices.entries.removeAll { entry -> predicate(entry.value) }
	}

	/**
	 * Puts all new devices into the cache, replacing entries with the same ID
	 *
	 * @param newDevices New devices
	 */
	fun putDevices(newDevices: List<Device2>)
	{
		for (d in newDevices)
		{
			// Duplicate IDs in newDevices resolve to the last one in the list.
			devices[d.deviceId] = d
		}
	}
}
