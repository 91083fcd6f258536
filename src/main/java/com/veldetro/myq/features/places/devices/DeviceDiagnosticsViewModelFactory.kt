/*
 * Builds DeviceDiagnosticsNotificationsViewModel from a device id and an AccountApi3, which
 * defaults to ApiRegistry.diagnosticsApi when none is passed.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.ApiRegistry
import myq.sdk.external.api.AccountApi3

class DeviceDiagnosticsViewModelFactory(
    private val deviceId: String,
    private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts that class or any supertype of it, and every other requested class throws.
        if (modelClass.isAssignableFrom(DeviceDiagnosticsNotificationsViewModel::class.java)
        ) {
            return DeviceDiagnosticsNotificationsViewModel(deviceId, diagnosticsApi) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
