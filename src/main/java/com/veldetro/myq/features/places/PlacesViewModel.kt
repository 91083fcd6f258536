package com.veldetro.myq.features.places

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi

/**
 * Provides a reference to the set of places and devices managed by the device API.
 */
open class PlacesViewModel(
	private val accountApi: AccountApi = ApiRegistry.accountApi,
	private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()) : ViewModel(), DeviceRepository.DeviceListener {

	private val completionEvent = SingleLiveEvent<Void>()

	private val places = MutableLiveData<ArrayList<Device2>>()
	private val devices = MutableLiveData<ArrayList<Device2>>()

	fun getCompletionEvent(): LiveData<Void> {
		return completionEvent
	}

	fun getPlaces(): LiveData<ArrayList<Device2>> {
		return places
	}

	/**
	 * position indexes the list built by loadPlaces, so it must be in range. A null or empty list
	 * yields "" instead of a name.
	 */
	fun getPlaceName(context: Context, position: Int): String {
		val deviceList = places.value

		if (deviceList != null && !deviceList.isEmpty()) {
			val gateway = deviceList[position]
			return gateway.getDisplayName(context)
		}

		return ""
	}

	fun getDevices(): LiveData<ArrayList<Device2>> {
		return devices
	}

	fun hasPlaces(): Boolean {
		return deviceApi.gatewayDevices.isNotEmpty()
	}

	/**
	 * Loads all places associated with the account from the device API.
	 */
	fun loadPlaces() {
		// Without gateways, places keeps its previous value, unless the home's loaded list holds no
		// devices at all (then it has no places).
		if (deviceApi.gatewayDevices.isNotEmpty()) {
			val list = deviceApi.getGatewayDevices().toMutableList()
			// The list order is gateways, then hubs that have child devices, then the other lists
			// in the order below. getPlaceName positions follow this order.
			list.addAll(filterDevicesWithPlaces())

			val yale = deviceApi.getYaleLocks()
			val anthemLocks = deviceApi.getAnthemLocks()
			val inomo = deviceApi.getInomoDevices()
			val anthemGateways = deviceApi.getAnthemGateways()
			val onyxModules = deviceApi.getOnyxModules()

			if (!yale.isEmpty())
				list.addAll(yale)

			if (!anthemLocks.isEmpty())
				list.addAll(anthemLocks)

			if (!inomo.isEmpty())
				list.addAll(inomo)

			if (!anthemGateways.isEmpty())
				list.addAll(anthemGateways)

			if (!onyxModules.isEmpty())
				list.addAll(onyxModules)

			// A new ArrayList is published rather than the one built above.
			places.value = ArrayList(list)

			if (list.isEmpty())
				places.value?.clear()
		} else if (deviceApi.isLoaded() && deviceApi.allDevices.isEmpty()) {
			places.value = ArrayList()
		}
	}

	/**
	 * Drops every hub whose child device list is null or empty from the list returned by getHubs.
	 */
	private fun filterDevicesWithPlaces(): MutableList<Device2> {
		val list = deviceApi.getBleHubs()
		val listIterator = list.iterator()

		while (listIterator.hasNext()) {
			val device = listIterator.next()

			// Keep only hubs that have devices attached
			if (deviceApi.filterDevicesByType(device.serialNumber).isNullOrEmpty())
				listIterator.remove()
		}

		return list
	}

	/**
	 * Loads all devices associated with the account from the device API.
	 */
	fun loadDevices() {
		// Gateways get no device card, so no page.
		devices.value = ArrayList(deviceApi.allDevices.filterNot { DeviceProperties.isExcludedFromCard(it) })
	}

	fun startListening() {
		deviceApi.updateDeviceData(this)
		deviceApi.reconnect()
	}

	fun stopListening() {
		deviceApi.removeDeviceData(this)
		deviceApi.disconnect()
	}

	/**
	 * Any device change fires the completion event, which carries no data.
	 */
	override fun onDevicesChanged() {
		completionEvent.call()
	}
}

/**
 * Partner-brand places: the account's devices whose reported brand is the partner's, gateways
 * listed apart from the devices they serve.
 */
private fun DeviceApi.brandDevices(brand: String, gateways: Boolean): List<Device2> =
	allDevices.filter { it.brandName.equals(brand, ignoreCase = true) && DeviceTypes.isGatewayType(it.deviceType) == gateways }

private fun DeviceApi.getYaleLocks() = brandDevices("yale", false)

private fun DeviceApi.getAnthemLocks() = brandDevices("anthem", false)

private fun DeviceApi.getInomoDevices() = brandDevices("inomo", false)

private fun DeviceApi.getAnthemGateways() = brandDevices("anthem", true)

private fun DeviceApi.getOnyxModules() = brandDevices("onyx", false)
