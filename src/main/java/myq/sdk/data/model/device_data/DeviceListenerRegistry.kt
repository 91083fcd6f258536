package myq.sdk.data.model.device_data

import java.util.concurrent.CopyOnWriteArrayList

class DeviceListenerRegistry
{
	// Copy-on-write lets listeners add or remove listeners while notifyListeners iterates.
	private val listeners = CopyOnWriteArrayList<DeviceDataManager.DeviceListener>()

	fun addListener(listener: DeviceDataManager.DeviceListener)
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

	fun removeListener(listener: DeviceDataManager.DeviceListener?)
	{
		listeners.remove(listener)
	}
}
