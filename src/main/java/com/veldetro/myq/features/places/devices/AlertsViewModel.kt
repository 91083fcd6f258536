/*
 * Loads the alert rules for one selected device, narrows them to that device or, in group mode, to
 * its paired partner, sorts them by name and publishes them through SingleLiveEvent streams for
 * the list, loading, errors and checked state. Control starts at beginLoad, which refreshes
 * devices and then fetches all rules into onAlertsLoaded. allAlerts is filled only by
 * filterAlerts, so updateAlert and removeAlert can find a counterpart only after a load of a
 * shared device. checked mirrors the stored motion-notifications-disabled flag, and savePreference
 * writes it back.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.DeviceInfo2 as Rule
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.GarageDoorDevice
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceListApi

/**
 * ViewModel for the alerts of the selected device.
 */
class AlertsViewModel(
    private val networkHelper: NetworkHelper,
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val groupMode: Boolean = MyQTools.features.isVideoCombinedNotificationsEnabled(),
    private val selectedDeviceId: String,
    private val alertApi: DeviceListApi = ApiRegistry.alertApi,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi
) : ViewModel() {

    /**
     * alerts carries the filtered, sorted list; errorMessage is set from failing API callbacks.
     */
    private val alerts = SingleLiveEvent<ArrayList<Rule>>()
    private val loading = SingleLiveEvent<Boolean>()
    private val errorMessage = SingleLiveEvent<String>()
    private val checkedState = SingleLiveEvent<Boolean>()

    /**
     * Local copy of the motion-notifications-disabled flag; setChecked keeps checkedState in step
     * with it.
     */
    private var checked: Boolean = false
    private var filteredAlerts: ArrayList<Rule> = ArrayList()
    /**
     * Holds the rules related to the shared pair (own, partner, or linked to the selected serial),
     * including ones not shown.
     */
    private var allAlerts: ArrayList<Rule> = ArrayList()

    fun getChecked(): Boolean = checked
    fun setChecked(value: Boolean) {
        checked = value
        checkedState.value = checked
    }

    fun getCheckedState(): LiveData<Boolean> = checkedState

    fun getLoading(): LiveData<Boolean> = loading
    fun getAlerts(): LiveData<ArrayList<Rule>> = alerts

    /**
     * In group mode with a partner, both names are joined: a camera "Porch" paired with "Garage"
     * gives "Porch/Garage", while a garage door puts the name of the device found by its
     * deviceSerial first. Otherwise the property value is used, or an empty string.
     */
    fun getDeviceTitle(): String {
        val device = deviceApi.findDeviceBySerial(selectedDeviceId)
        return when (device) {
            is CameraDevice -> {
                val pairedDevice = deviceApi.findDeviceBySerial(device.findPairedDeviceId())
                if (pairedDevice != null && isSharedName(selectedDeviceId)) {
                    "${device.name}/${pairedDevice.name}"
                } else deviceApi.getPropertyValue(selectedDeviceId).orEmpty()
            }
            is GarageDoorDevice -> {
                val deviceToSerial = deviceApi.findDeviceBySerial(device.deviceSerial)
                if (deviceToSerial != null && isSharedName(selectedDeviceId)) {
                    "${deviceToSerial.name}/${device.name}"
                } else deviceApi.getPropertyValue(selectedDeviceId).orEmpty()
            }
            else -> {
                deviceApi.getPropertyValue(selectedDeviceId).orEmpty()
            }
        }
    }

    fun getDevice(): Device2? = deviceApi.findDeviceBySerial(selectedDeviceId)

    fun beginLoad() {
        // Loading is raised before the refresh and is cleared only by onAlertsLoaded or a fetch
        // error.
        loading.value = true
        observeUpdates()
    }

    fun savePreference() {
        val myQUsername = accountApi.userName
        val deviceName = getDeviceName(selectedDeviceId)

        // The preference is keyed by user name plus getDeviceName, so a camera uses its own serial
        // and a door uses its partner's serial.
        preferenceHelper.setMotionNotificationsDisabled(myQUsername, deviceName, checked)
    }

    fun updateAlert(alert: Rule) {
        // For paired devices the alert is updated together with its counterpart,
        // otherwise only the single alert is saved.

        if (isSharedName(alert.summary)) {
            // The counterpart is the related rule whose linkedAlertId is this alert's target and
            // whose summary is not the selected serial. It takes the edited visibility so both
            // rules are saved in one call.
            allAlerts.firstOrNull { itr -> (itr.linkedAlertId == alert.target && itr.summary != selectedDeviceId) }?.let { alertToUpdate ->
                alertToUpdate.isVisible = alert.isVisible
                // both items are updated with the same visibility
                val alertList = listOf(alert, alertToUpdate)

                // Both rules go out in one call; only errors are reported, and the list is not
                // refetched.
                alertApi.updateDevices(
                    alertList
                ) { result ->
                    result.onError { error -> errorMessage.value = error.message }
                }
                // Returning here keeps the pair from also being saved singly; with no counterpart
                // found, the alert falls through to saveAlert.
                return
            }
        }

        saveAlert(alert)
    }

    fun onAlertsLoaded(rawAlerts: List<Rule>?) {
        // A null list is ignored, so loading stays raised.
        rawAlerts?.let {
            filteredAlerts = ArrayList()

            if (isSharedName(selectedDeviceId)) {
                filteredAlerts = filterAlerts(rawAlerts)

                setChecked(
                    preferenceHelper.isMotionNotificationsDisabled(
                        accountApi.userName,
                        getDeviceName(selectedDeviceId)
                    )
                )
            } else {
                // Without a shared pair, a rule is kept when the device found by its summary
                // serial has a label equal to the selected id.
                rawAlerts.forEach { rule ->
                    val device = deviceApi.findDeviceBySerial(rule.summary)
                    if (device?.label == selectedDeviceId) {
                        filteredAlerts.add(rule)
                    }
                }
            }

            // Sorting runs only with two or more rules.
            if (filteredAlerts.size > 1) {
                filteredAlerts.sortWith(AlertOrder())
            }

            // The emitted list is the same instance as filteredAlerts.
            alerts.value = filteredAlerts
            loading.value = false
        }
    }

    fun saveAlert(alert: Rule) {
        alertApi.saveDevice(alert) { result ->
            result.onError { error -> errorMessage.value = error.message }
        }
    }

    fun removeAlert(alertToDelete: Rule) {
        if (networkHelper.isConnected()) {
            // Same counterpart lookup as updateAlert, over allAlerts.
            val alertToDeleteName =  allAlerts.firstOrNull { itr -> (itr.linkedAlertId == alertToDelete.target && itr.summary != selectedDeviceId) }

            // For a shared pair, target and linkedAlertId are removed together. Either way the
            // list is refetched only on success, and nothing happens while offline.
            if (isSharedName(selectedDeviceId) && (alertToDelete.linkedAlertId.length > 0 || alertToDeleteName != null && alertToDeleteName.target.length > 0)) {
                // The alert's own linkedAlertId wins, otherwise the counterpart's target: target
                // "A", empty linkedAlertId and counterpart target "B" removes ["A", "B"].
                val linkedId = if (alertToDelete.linkedAlertId.length > 0) alertToDelete.linkedAlertId else alertToDeleteName?.target.orEmpty()
                alertApi.removeDevices(listOf(alertToDelete.target, linkedId)) { result ->
                    result.onSuccess { fetchAlerts() }
                }
                return
            } else {
                alertApi.deleteDevice(alertToDelete.target) { result ->
                    result.onSuccess { fetchAlerts() }
                }
            }
        }
    }

    private fun fetchAlerts() {
        // Success feeds onAlertsLoaded; an error sets the message and clears loading.
        alertApi.fetchAllDevices { result ->
            result.onSuccess { rawAlerts -> onAlertsLoaded(rawAlerts) }
            result.onError { error ->
                errorMessage.value = error.message
                loading.value = false
            }
        }
    }

    private fun observeUpdates() {
        // Rules are fetched only when the refresh result isEmptyError; otherwise no fetch follows.
        MyQTools.deviceManager.refreshDevices { errorResult, _ -> if (errorResult.isEmptyError) fetchAlerts() }
    }

    /**
     * With selected "C1" and partner "D1": a rule (summary "D1", no link) goes to both lists;
     * (summary "D1", linked "X") and (summary "Z", linked "C1") go only to allAlerts; (summary
     * "Z", linked "Y") is dropped.
     */
    private fun filterAlerts(rawAlerts: List<Rule>): ArrayList<Rule> {
        val filtered: ArrayList<Rule> = ArrayList()
        val device = deviceApi.findDeviceBySerial(selectedDeviceId)
        // deviceId is the partner serial: a camera's paired id or a door's deviceSerial.
        val deviceId = if (device is CameraDevice) device.findPairedDeviceId() else (device as? DoorDevice)?.deviceSerial

        allAlerts = ArrayList()
        rawAlerts.forEach { alert->
            if (alert.summary == selectedDeviceId || (alert.summary == deviceId && alert.linkedAlertId.isEmpty())) {
                filtered.add(alert)
            } else if (alert.summary != deviceId && alert.linkedAlertId != selectedDeviceId) {
                return@forEach
            }

            // Related alerts are kept to find the counterpart on update and delete
            allAlerts.add(alert)
        }

        return filtered
    }

    private class AlertOrder : Comparator<Rule> {
        override fun compare(o1: Rule, o2: Rule): Int {
            // Rules are ordered ascending by name.
            return compareValues(o1.name, o2.name)
        }
    }


    /**
     * With groupMode false, no device counts as shared, so every caller takes its single-device
     * path.
     */
    private fun isSharedName(deviceSerial: String):Boolean {
        val device = deviceApi.findDeviceBySerial(deviceSerial)
        // Returns true in group mode if the device is a camera or a door with a paired device
        return if (groupMode) {
            device is CameraDevice && !device.findPairedDeviceId().isNullOrEmpty() || (device is GarageDoorDevice && !device.deviceSerial.isNullOrEmpty())
        } else
            false
    }

    /**
     * A serial that finds no device also yields an empty name.
     */
    private fun getDeviceName(deviceSerial: String):String {
        // A camera keeps its own serial, a door uses the serial of its paired device
        val device = deviceApi.findDeviceBySerial(deviceSerial)
        return if (device is CameraDevice)
            // The empty-string fallback applies to a device that is no door (a lamp, a lock) and
            // to a door whose deviceSerial is null.
            deviceSerial else (device as? DoorDevice)?.deviceSerial ?: ""
    }

    companion object
}
