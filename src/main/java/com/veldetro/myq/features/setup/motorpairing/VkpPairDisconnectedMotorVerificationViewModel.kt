/*
 * Holds the one action run after the user confirms an offline pairing, a device label fetch for
 * the given serial number. The DeviceQueryApi defaults to the registry's device info API and can
 * be swapped through the constructor.
 */
package com.veldetro.myq.features.setup.motorpairing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.external.api.DeviceQueryApi

class VkpPairDisconnectedMotorVerificationViewModel(
    private val setupDeviceApi: DeviceQueryApi =
        ApiRegistry.deviceInfoApi
) : ViewModel() {
    fun onSuccessfullyPaired(serialNumber: String) {
        // keeps running after the view model is cleared
        viewModelScope.launch(NonCancellable) {
            setupDeviceApi.fetchDeviceLabel(serialNumber = serialNumber)
        }
    }
}
