/*
 * Creates a DeviceDetailsViewModel for one selected device id, combining the renamer and account
 * API passed in with the diagnostics and device APIs read from ApiRegistry at creation time.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.communication.common.DeviceRenamer
import myq.sdk.ApiRegistry
import myq.sdk.external.api.AccountApi

class SelectedDeviceViewModelFactory(
    private val deviceServiceHelper: DeviceRenamer,
    private val accountApi: AccountApi,
    private val selectedDeviceId: String
) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so every request returns a DeviceDetailsViewModel through an
        // unchecked cast to T.
        return DeviceDetailsViewModel(
            deviceServiceHelper,
            accountApi,
            ApiRegistry.diagnosticsApi,
            selectedDeviceId,
            ApiRegistry.deviceApi
        ) as T
    }
}
