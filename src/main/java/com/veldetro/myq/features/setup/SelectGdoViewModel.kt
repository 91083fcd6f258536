/*
 * Holds the selectable device cards for the garage door picker and derives whether Next is enabled
 * and whether the empty message shows. setGdos builds the cards from the host's devices and sets
 * all three values. updateSelection then edits those same card objects in place and republishes
 * the list. The selected device is never stored separately: it is always found as the first
 * selected card in the current list.
 */
package com.veldetro.myq.features.setup

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.model.DeviceCardUIItem
import com.veldetro.myq.model.DeviceType
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.property.DeviceProperties

class SelectGdoViewModel : ViewModel() {

    private var devices = SingleLiveEvent<List<DeviceCardUIItem>>()
    private var nextEnabled = SingleLiveEvent<Boolean>()
    private val noDevices = SingleLiveEvent<Boolean>()

    /**
     * Computed from the current list on each read, so it is false before setGdos runs and whenever
     * no card is selected.
     */
    private val hasSelectedDevice: Boolean
        get() = getSelectedDevice() != null

    /**
     * Maps each device to a card in input order. A CDO device type gives CDO and any other type
     * gives GDO. A missing name becomes "".
     */
    private fun toDeviceModels(allGdos: List<Device2>) =
        mutableListOf<DeviceCardUIItem>().apply {
            val isGDOList = allGdos.map {
                if (DeviceProperties.isCdo(it)) DeviceType.CDO else DeviceType.GDO
            }
            allGdos.zip(isGDOList).forEach { pair ->
                val deviceModel = DeviceCardUIItem(
                    device = pair.first,
                    type = pair.second,
                    serialNumber = pair.first.serialNumber,
                    deviceName = pair.first.name ?: "",
                )
                add(deviceModel)
            }
        }

    fun getDevices(): LiveData<List<DeviceCardUIItem>> = devices

    fun getSelectedDevice(): Device2? {
        val selectedDevice = devices.value?.firstOrNull { it.isSelected }
        return selectedDevice?.device
    }

    fun getNextEnabled(): LiveData<Boolean> = nextEnabled

    fun getNoDevices(): LiveData<Boolean> = noDevices

    fun updateSelection(
        serialNumber: String,
        isSelected: Boolean
    ) {
        // Selection is single: every card is cleared, then only the card with the given serial
        // gets the new state, so a deselect leaves nothing selected. first throws
        // NoSuchElementException if no card has that serial; if no list has been set yet, nothing
        // changes.
        devices.value = devices.value?.apply {
            forEach { gdo ->
                gdo.isSelected = false
            }

            first { gdo ->
                gdo.serialNumber == serialNumber
            }.isSelected = isSelected
        }

        nextEnabled.value = hasSelectedDevice
    }

    /**
     * Builds the device list sorted by name and updates the next and empty states.
     */
    fun setGdos(gdoList: List<Device2>) {
        // Sorted by display name, so the card order can differ from the host's order.
        devices.value = toDeviceModels(gdoList).sortedBy { it.deviceName }

        nextEnabled.value = hasSelectedDevice

        // An empty host list yields true, which the fragment turns into the no-device message in
        // place of the list.
        val isEmpty = devices.value.isNullOrEmpty()
        noDevices.value = isEmpty
    }
}
