/*
 * Supplies the schedule screens with a device's automation rules and its status. Loading starts
 * with beginLoading, which refreshes devices through MyQTools.deviceManager. That callback fetches
 * the account's rules from scheduleApi, and onAccountLoaded filters them to the selected serial
 * when one is set before sortSchedules publishes them. checkDeviceStatus is a separate check that
 * posts one of four Void events, or none when the selected serial is not found. Views observe the
 * private SingleLiveEvent fields only through the LiveData getters.
 */
package com.veldetro.myq.features.scheduling

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.places.DeviceTypes
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.AutomationRule
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.UserDeviceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Manages schedules for a device.
 */
@Suppress("TooManyFunctions")
class DeviceScheduleViewModel(
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val scheduleApi: UserDeviceApi = ApiRegistry.scheduleApi,
    private val selectedDeviceId: String = MyQTools.state.second,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {

    /**
     * Orders by sortOrder, then by notes to break ties; for example (2, "a"), (1, "b"), (1, "a")
     * sort as (1, "a"), (1, "b"), (2, "a").
     */
    private val sortBySchedule = compareBy<AutomationRule>(
        { it.sortOrder },
        { it.notes }
    )

    /**
     * Backing events for the getters below, which expose each one as read-only LiveData so only
     * this class sets their values.
     */
    private val loadingState = SingleLiveEvent<Boolean>()
    private val emptyState = SingleLiveEvent<Boolean>()
    private val schedules = SingleLiveEvent<List<AutomationRule>>()
    private val selectedSchedule = SingleLiveEvent<AutomationRule>()
    private val scheduleSaved = SingleLiveEvent<Void>()
    private val noDevices = SingleLiveEvent<Void>()
    private val deviceName = SingleLiveEvent<String>()
    private val deviceOffline = SingleLiveEvent<Void>()
    private val deviceUnsupported = SingleLiveEvent<Void>()

    fun getSchedulesLive(): LiveData<List<AutomationRule>> = schedules
    fun getSelectedScheduleLive(): LiveData<AutomationRule> = selectedSchedule
    fun getLoadingLive(): LiveData<Boolean> = loadingState
    fun getEmptyLive(): LiveData<Boolean> = emptyState
    fun getDeviceNameLive(): LiveData<String> = deviceName
    fun getScheduleSavedLive(): LiveData<Void> = scheduleSaved
    fun getNoDevicesLive(): LiveData<Void> = noDevices
    fun getDeviceOfflineLive(): LiveData<Void> = deviceOffline
    fun getDeviceUnsupportedLive(): LiveData<Void> = deviceUnsupported

    fun getUserName(): String {
        return accountApi.userName
    }

    /**
     * Gets the device name for the selected device.
     */
    fun getDeviceName(): String {
        // Falls back to an empty string when deviceApi has no value for the selected serial.
        val device = deviceApi.getPropertyValue(selectedDeviceId) ?: return ""
        return device
    }

    /**
     * checks if a device is correctly paired for schedules
     */
    fun checkDeviceStatus() {
        // The checks run in order and the first match wins: no devices at all, then the selected
        // device's state; with no selected serial the status is reported through scheduleSaved.
        if (deviceApi!!.getDevicesByVisibility(false).isEmpty()) {
            noDevices.call()
        } else if (!selectedDeviceId.isEmpty()) {
            // An unknown serial returns without posting any event, so observers get no answer for
            // that call.
            val device = deviceApi!!.findDeviceBySerial(selectedDeviceId) ?: return
            // the parent device has to allow scheduling as well
            val parent = deviceApi!!.findDeviceBySerial(device.gatewayId)
            // Offline is tested before permission, so a device that is offline and also forbids
            // scheduling reports offline. A parent that can't be found does not block; only a
            // found parent that disallows scheduling does.
            if (!DeviceTypes.isOnline(device)) {
                deviceOffline.call()
            } else if (!device.isSchedulingAllowed ||
                parent != null && !parent.isSchedulingAllowed
            ) {
                deviceUnsupported.call()
            } else {
                // The passing case is signalled through scheduleSaved, the same event used when no
                // serial is selected.
                scheduleSaved.call()
            }
        } else {
            scheduleSaved.call()
        }
    }

    /**
     * Gets the names of the other devices that don't match [selectedDeviceId] in the [schedule].
     */
    fun getOtherDeviceNames(schedule: AutomationRule): List<String> {
        fun getDeviceName(deviceId: String): String? {
            return deviceApi.findDeviceBySerial(deviceId)?.name
        }

        // Each window's startTime is compared with the selected serial. Windows for other serials
        // are mapped to device names, and serials deviceApi can't find are dropped; windows
        // [selected, A, X] with X unknown give [name of A].
        return schedule.windows
            .filter { it.startTime != selectedDeviceId }
            .mapNotNull { getDeviceName(it.startTime) }
    }

    /**
     * Sets loading before the request chain starts; onAccountLoaded clears it.
     */
    fun beginLoading() {
        loadingState.setValue(true)
        subscribeDeviceUpdates()
    }

    private fun subscribeDeviceUpdates() {
        MyQTools.deviceManager.refreshDevices { _, _ ->
            onDeviceUpdated()
        }
    }

    private fun onDeviceUpdated() {
        refreshAccount()
    }

    private fun refreshAccount() {
        // Fetches the account's rules; verifySchedule also calls this to reload after success.
        scheduleApi!!.fetchDevicesForUser(
            accountApi!!.accountId,
            { rules: ApiResult<ApiError, List<AutomationRule>> -> onAccountLoaded(rules) }
        )
    }

    private fun onAccountLoaded(rules: ApiResult<ApiError, List<AutomationRule>>) {
        // Loading is cleared whether the fetch succeeded or failed; on error, no schedule or empty
        // event is posted.
        loadingState.setValue(false)
        rules.onSuccess { accountModels: List<AutomationRule>? ->
            accountModels?.let {
                // With an empty selected serial all rules are shown; otherwise only rules with a
                // window whose startTime equals it are shown.
                if (!selectedDeviceId.isNotEmpty()) {
                    sortSchedules(it)
                } else {
                    val matchingSchedules = it.filter { accountModel ->
                        accountModel.windows.any { it.startTime == selectedDeviceId }
                    }
                    sortSchedules(matchingSchedules)
                }
            }
        }
        rules.onError { }
    }

    fun isContainsSelectedDevice(schedule: AutomationRule): Boolean {
        return schedule.windows.any { it.startTime == selectedDeviceId }
    }

    /**
     * Sends the schedule's label to the schedule api; reloads the schedules on success and
     * posts the error message otherwise.
     */
    fun verifySchedule(schedule: AutomationRule) {
        scheduleApi!!.isDeviceShared(
            schedule.label,
            { result: ApiResult<ApiError, Boolean?>? ->
                result!!.onSuccess { sharedTest: Boolean? -> refreshAccount() }
                // The failure message goes out through the deviceName event, so observers of the
                // device name also receive error text.
                result.onError { apiError -> deviceName.value = apiError.message }
            }
        )
    }

    fun updateSchedule(schedule: AutomationRule, onUpdateFailed: () -> Unit) {
        // Only failure is reported, through the caller's callback; success posts nothing and does
        // not reload.
        scheduleApi!!.addDevice(schedule!!, { result: ApiResult<ApiError, Boolean?>? ->
            result!!.onSuccess { }
            result.onError { onUpdateFailed() }
        })
    }

    private fun sortSchedules(accountModels: List<AutomationRule>) {
        val sorted = accountModels.sortedWith(sortBySchedule)
        val data: MutableList<AutomationRule> = ArrayList<AutomationRule>()
        data.addAll(sorted)
        // emptyState is true exactly when the filtered list has no rules, and it is posted just
        // before the list itself.
        emptyState.value = data.isEmpty()
        schedules.value = data
    }
}
