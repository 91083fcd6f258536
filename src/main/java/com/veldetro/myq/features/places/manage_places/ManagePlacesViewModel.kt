/*
 * Backs the manage-places screens by reading devices from the device API into three cached lists
 * and publishing each to its own LiveData. It turns list positions into selections written into
 * the shared state pair: first holds the gateway id and second holds the device id. Device
 * refreshes and VKP status checks run asynchronously and report back through events and a loading
 * flag. Wi-Fi provisioning is handed to the injected controller, which is stopped when the view
 * model is cleared.
 */
package com.veldetro.myq.features.places.manage_places

import myq.sdk.data.model.devices.property.DeviceProperties
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.wifi.WifiSetupController
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.Device2
import myq.sdk.data.model.RequestState
import myq.sdk.data.model.TextPair
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.device.model.DeviceStatusResult

/**
 * Only the Wi-Fi controller lacks a default, so it is passed in through
 * ManagePlacesViewModelFactory.
 */
open class ManagePlacesViewModel(
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val state: TextPair = MyQTools.state,
    private var wiFiProvisionManager: WifiSetupController,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi,
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.deviceInfoApi,
    private val features: FeatureFlags = MyQTools.features,
) : ViewModel() {
    private val _gatewayDevices: SingleLiveEvent<List<Device2>> = SingleLiveEvent()
    private val _placeDevices: SingleLiveEvent<List<Device2>> = SingleLiveEvent()
    private val _vkpDevices: SingleLiveEvent<List<Device2>> = SingleLiveEvent()
    private val _resetEvents: SingleLiveEvent<Void> = SingleLiveEvent()
    private val _vkpResumeEvents: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val _errorMessages: SingleLiveEvent<String> = SingleLiveEvent()
    private val _serialNumbers: SingleLiveEvent<String> = SingleLiveEvent()
    private val _vkpSetupEvents: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val _vkpSerialEvents: SingleLiveEvent<String> = SingleLiveEvent()
    private val _refreshEvents: SingleLiveEvent<Void> = SingleLiveEvent()
    private val _loadingState: SingleLiveEvent<Boolean> = SingleLiveEvent()

    val gatewayDevices: LiveData<List<Device2>>
        get() = _gatewayDevices
    val placeDevices: LiveData<List<Device2>>
        get() = _placeDevices
    val vkpDevices: LiveData<List<Device2>>
        get() = _vkpDevices
    val resetEvents: LiveData<Void>
        get() = _resetEvents
    val vkpResumeEvents: LiveData<Unit>
        get() = _vkpResumeEvents
    val errorMessages: LiveData<String>
        get() = _errorMessages
    val serialNumbers: LiveData<String>
        get() = _serialNumbers
    val vkpSetupEvents: LiveData<Unit>
        get() = _vkpSetupEvents
    val vkpSerialEvents: LiveData<String>
        get() = _vkpSerialEvents
    val refreshEvents: LiveData<Void>
        get() = _refreshEvents
    val loadingState: LiveData<Boolean>
        get() = _loadingState

    /**
     * Written only by checkIncompleteVkp and read by isDeviceSetupCompleted; while it is null, no
     * VKP gateway is treated as incomplete.
     */
    private var vkpSerialNumber: String? = null
    /**
     * These caches start empty and are filled only by refreshDevices, so the position-based
     * getters and selectors throw IndexOutOfBoundsException until it has run.
     */
    private var vkpDeviceList: List<Device2> = ArrayList()
    private var gatewayDeviceList: List<Device2> = ArrayList()
    private var placeDeviceList: List<Device2> = ArrayList()

    /**
     * The VKP check and the refresh event happen only when the result reports an empty error. The
     * loading flag set by fetchDevices is cleared for every result.
     */
    private fun ManagePlacesViewModel.onDevicesFetched(result: Communication.ApiResult, devices: List<Device2>) {
        viewModelScope.launch {
            if (result.isEmptyError) {
                checkIncompleteVkp()
                _refreshEvents.call()
            }
            _loadingState.value = false
        }
    }

    private suspend fun checkIncompleteVkp() {
        // With the feature off, the previously stored serial is left as it was.
        if (!features.isVkpAlpha2Enabled()) return
        viewModelScope.launch {
            val result = setupDeviceApi.fetchDeviceInfo()
            // Only an online device's serial is kept. An offline or failed status sets it to null,
            // and isDeviceSetupCompleted then matches no device against it.
            vkpSerialNumber = if (result is DeviceStatusResult.DeviceStatusSuccess && result.online)
                result.serialNumber else null
        }
    }

    val selectedDeviceId: String
        get() = state.second

    val selectedGatewayId: String
        get() = state.first

    /**
     * Null when no lock device has the selected device id, or when the match is not a LockDevice.
     */
    val selectedGateway: LockDevice?
        get() = gatewayDeviceList.find { it.deviceId == selectedDeviceId } as? LockDevice

    fun getPlaceDevice(position: Int): Device2 = placeDeviceList[position]
    fun getDeviceRequirement(deviceId: String): RequestState {
        // A serial with no known device needs no setup.
        return deviceApi.findDeviceBySerial(deviceId)?.setupStartedName ?: RequestState.NOT_REQUIRED
    }

    fun hasGatewayVkp(): Boolean {
        // Matches on the type string, so any VKP gateway among the gateway devices makes this
        // true.
        return deviceApi.gatewayDevices.any { it.deviceType == DeviceType.GATEWAY_VKP.mwString }
    }

    fun connectToWifi(ssid: String, enabled: Boolean) {
        wiFiProvisionManager.startProvisioning(ssid, enabled)
    }

    fun isDeviceSetupCompleted(deviceId: String): Boolean {
        val device = deviceApi.findDeviceBySerial(deviceId)
        // A VKP gateway counts as set up unless it is the one the last VKP check reported online.
        // Any other device counts as set up only when it has linked devices.
        if (DeviceProperties.isGatewayVkp(device) == true) {
            return vkpSerialNumber != deviceId
        }
        return deviceApi.filterDevicesByType(deviceId).isNotEmpty()
    }

    fun refreshDevices() {
        // Each cached list is replaced before its LiveData is set, so the position-based selectors
        // index what observers were last sent.
        // Hubs only: a Wi-Fi opener that is its own gateway is managed in its device settings.
        placeDeviceList = deviceApi.gatewayDevices.filterIsInstance<EthernetGateway>()
        _placeDevices.value = placeDeviceList

        vkpDeviceList = deviceApi.vkpCameras
        _vkpDevices.value = vkpDeviceList

        gatewayDeviceList = deviceApi.lockDevices
        _gatewayDevices.value = gatewayDeviceList
    }

    /**
     * Loading stays true until onDevicesFetched handles the callback; this method does not refill
     * the cached lists itself.
     */
    fun fetchDevices() {
        _loadingState.value = true
        MyQTools.deviceManager.refreshDevices { result, devices -> onDevicesFetched(result, devices) }
    }

    fun startProvisioning() {
        this.wiFiProvisionManager.startListening()
        this.wiFiProvisionManager.reset()
    }

    fun deleteDevice() {
        deviceApi.removeDevice(state.second)
    }

    fun cancelProvisioning() {
        wiFiProvisionManager.scanForNetworks()
    }

    /**
     * Only the device half of the state changes here, so the selected gateway id stays as it was.
     */
    fun selectVkpDevice(position: Int) {
        state.second = vkpDeviceList[position].deviceId
    }

    fun selectPlaceDevice(position: Int) {
        // Clearing first drops any device chosen under the previous place before the new gateway
        // id is stored.
        state.clear()
        state.first = placeDeviceList[position].deviceId
    }

    fun selectGatewayDevice(position: Int) {
        state.second = gatewayDeviceList[position].deviceId
    }

    fun triggerReset() {
        _resetEvents.call()
    }

    fun navigateToResumeVkpProvisioningIfNeeded() {
        // With the feature off, no event is emitted and the loading flag is left untouched.
        if (!features.isVkpAlpha2Enabled()) return
        _loadingState.value = true
        viewModelScope.launch {
            val result = setupDeviceApi.fetchDeviceInfo()
            // A successful status sends an offline device to setup and an online one to resume by
            // its serial. An error status passes its code on. The loading flag is cleared whatever
            // the outcome.
            if (result is DeviceStatusResult.DeviceStatusSuccess) {
                if (!result.online) {
                    _vkpSetupEvents.call()
                } else {
                    _serialNumbers.value = result.serialNumber
                }
            } else if (result is DeviceStatusResult.DeviceStatusError) {
                _vkpSerialEvents.value = result.messageErrorCode
            }
            _loadingState.value = false
        }
    }

    fun wakeUpVKP(serialNumber: String) {
        viewModelScope.launch {
            val result = deviceApi.fetchPropertiesAsync(serialNumber)
            // A successful property fetch signals resume, and a failure passes the resolved error
            // code to errorMessages.
            result.onSuccess { _vkpResumeEvents.postValue(Unit) }
            result.onError { error -> _errorMessages.postValue(error.resolveErrorCode()) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        wiFiProvisionManager.stop()
    }
}
