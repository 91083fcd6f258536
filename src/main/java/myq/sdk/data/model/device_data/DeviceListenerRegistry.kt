/*
 * Keeps device listeners and calls each one when devices change; the copy-on-write list lets a
 * listener add or remove listeners during notification without breaking the loop.
 */
package myq.sdk.data.model.device_data

import java.util.concurrent.CopyOnWriteArrayList

class DeviceListenerRegistry
{
	private val listeners = CopyOnWriteArrayList<DeviceRepository.DeviceListener>()

	fun addListener(listener: DeviceRepository.DeviceListener)
	{
		listeners.add(listener)
	}

	fun notifyListeners()
	{
		for (listener in listeners)
		{
			listener.onDevicesChanged()
		}
	}

	fun removeListener(listener: DeviceRepository.DeviceListener?)
	{
		listeners.remove(listener)
	}
}
