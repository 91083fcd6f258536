/*
 * Checks whether the device with the given serial number reports a connected motor, and publishes
 * the result as LiveData state. The check starts once, when the view model is created. A coroutine
 * in viewModelScope calls pollUntil on the injected query API, passing hasConnectedMotor as the
 * stop test. It then maps a true result to Connected and any other result to Failed.
 */
package com.veldetro.myq.features.setup.motorpairing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.data.model.devices.property.hasConnectedMotor
import myq.sdk.external.api.DeviceQueryApi

class VkpPairingConnectedMotorViewModel(
    private val serialNumber: String,
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.deviceInfoApi
) : ViewModel() {
    sealed class PairingState {
        object Idle : PairingState()
        object Connected : PairingState()
        object Failed : PairingState()
    }

    /**
     * Starts as Idle, so an observer attached before the poll returns sees Idle rather than no
     * value.
     */
    private val mutableState = MutableLiveData<PairingState>(PairingState.Idle)
    val state: LiveData<PairingState> get() = mutableState

    init {
        viewModelScope.launch {
            mutableState.value = PairingState.Idle
            val isMotorConnected = setupDeviceApi.pollUntil(
                deviceSerialNumber = serialNumber, maxTries = 6, pollDelayMs = 5000L,
                shouldStopPolling = { it.hasConnectedMotor() })
            mutableState.value = when (isMotorConnected) {
                true -> PairingState.Connected
                // A null result counts as failure, so once pollUntil returns the state never stays
                // Idle.
                false, null -> PairingState.Failed
            }
        }
    }
}
