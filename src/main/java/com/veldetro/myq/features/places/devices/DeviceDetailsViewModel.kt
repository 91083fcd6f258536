/*
 * Holds the editable name and the capability checks for one device, identified by
 * selectedDeviceId, and performs the rename through DeviceRenamer. Most checks look the device up
 * again through deviceApi on each call, so they reflect the device list at that moment; several
 * depend only on whether a profile account is selected. Results reach the UI through LiveData:
 * one-shot events for save success and errors, and a Boolean state for health-report availability
 * filled by requestHealthReport.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class DeviceDetailsViewModel(
    private val deviceServiceHelper: DeviceRenamer,
    private val accountApi: myq.sdk.external.api.AccountApi,
    private val diagnosticsApi: myq.sdk.external.api.AccountApi3,
    private val selectedDeviceId: String,
    private val deviceApi: myq.sdk.external.api.DeviceApi
) : ViewModel() {


    private val errorMessageEvent: SingleLiveEvent<String> = SingleLiveEvent()
    private val saveSuccessEvent: SingleLiveEvent<Void?> = SingleLiveEvent()
    /**
     * Written only by updateCanSave and not exposed by any member here.
     */
    private val canSaveName: SingleLiveEvent<Boolean> = SingleLiveEvent()
    /**
     * Starts as false, so the health chip stays hidden until a check returns true.
     */
    private val healthReportState = MutableLiveData(false)
    /**
     * Stays empty unless setCameraFallbackName stores a name, and is then passed unchanged to
     * renameWithFallback.
     */
    private var pendingDeviceName = ""

    /**
     * Every assignment, including the one in init, also updates canSaveName.
     */
    var deviceName: String = ""
        set(value) {
            field = value
            updateCanSave(value)
        }

    /**
     * The second lookup uses the selected device's gatewayId, so the value is that gateway device,
     * not the selected device itself.
     */
    val selectedDevice: Device2?
        get() {
            val device = deviceApi.findDeviceById(selectedDeviceId)
            val controlDevice = deviceApi.findDeviceById(
                device?.gatewayId
            )
            return controlDevice
        }

    val errorMessage: LiveData<String>
        get() = errorMessageEvent

    val saveSuccess: LiveData<Void?>
        get() = saveSuccessEvent

    val healthReport: LiveData<Boolean>
        get() = healthReportState

    /**
     * Declared after the fields, so the setter's call to updateCanSave finds canSaveName already
     * created.
     */
    init {
        deviceName = computeDefaultName()
    }

    fun requestHealthReport() {
        if (isHealthReportAvailable()) {
            // The coroutine runs in viewModelScope and is cancelled when the view model is
            // cleared. A failed check stores false, which hides the chip.
            viewModelScope.launch {
                diagnosticsApi.checkEmail(selectedDeviceId).fold(
                    { healthReportState.value = it },
                    { healthReportState.value = false }
                )

            }
        }
    }

    fun supportsSchedules(): Boolean {
        return deviceApi.findDeviceById(selectedDeviceId)?.isSchedulingAllowed ?: false
    }

    fun canSaveDevice(): Boolean {
        return accountApi.isProfileAccountSelected
    }

    fun isReadOnly(): Boolean {
        // True only for a device that is found and is not a WGDO gateway; a missing device gives
        // false.
        return deviceApi.findDeviceById(selectedDeviceId)?.let { !DeviceProperties.isWgdoGateway(it) } ?: false
    }

    fun canDeleteDevice(): Boolean {
        return accountApi.isProfileAccountSelected
    }

    fun canEditName(): Boolean {
        return accountApi.isProfileAccountSelected
    }

    fun supportsDiagnosticsNotifications(): Boolean {
        return deviceApi.findDeviceById(selectedDeviceId)?.let { DeviceProperties.isCameraTend(it) } ?: false
    }

    fun hasDeviceName(): Boolean {
        return !deviceName.isBlank()
    }

    // Only devices with a camera get the fallback name used when saving.
    fun setCameraFallbackName(name: String) {
        val device = deviceApi.findDeviceById(selectedDeviceId)
        // Example: a registered DoorDevice stores the name; any other device leaves the earlier
        // value, which starts as empty.
        if (device is DoorDevice && device.isRegistered) {
            pendingDeviceName = name
        }
    }

    fun saveDevice() {
        deviceServiceHelper.renameWithFallback(
            selectedDeviceId,
            deviceName,
            object : DeviceRenamer.RenameCallback {
                override fun onResult(responseStatus: CommandResult) {
                    // Success fires saveSuccess. A retryable failure sends its message. Any other
                    // result fires the error event without a value.
                    when {
                        responseStatus.isSuccess -> saveSuccessEvent.call()
                        responseStatus.isRetryable -> errorMessageEvent.value = responseStatus.message
                        else -> errorMessageEvent.call()
                    }
                }
            },
            pendingDeviceName
        )
    }

    private fun computeDefaultName(): String {
        return MyQTools.deviceManager.getDeviceName(selectedDeviceId)
    }

    private fun updateCanSave(value: String) {
        // Writes only when the blankness changes. The value starts unset, so the first call always
        // writes; typing "a" and then "ab" writes true only once.
        if (canSaveName.value != value.isNotBlank())
            canSaveName.value = value.isNotBlank()
    }

    fun isHealthReportAvailable(): Boolean {
        val isOnline = accountApi.isProfileAccountSelected
        val device = deviceApi.findDeviceById(selectedDeviceId)
        // All three must hold: a profile account is selected, the device is found, and deviceApi
        // allows controlling it.
        return isOnline && device != null && deviceApi.canControl(device)
    }
}
