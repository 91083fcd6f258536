/*
 * Builds AlertsViewModel from the factory's five constructor values, leaving alertApi and
 * deviceApi at their ApiRegistry defaults. create ignores modelClass, so the unchecked cast holds
 * only when AlertsViewModel is the class requested.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.external.api.AccountApi

/**
 * ViewModelProvider.Factory for creating AlertsViewModel instances.
 */
class DeviceAlertsViewModelFactory(
    private val networkHelper: NetworkHelper,
    private val accountApi: AccountApi,
    private val preferenceHelper: UserPreferences,
    private val groupMode: Boolean,
    private val selectedDeviceId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return AlertsViewModel(
            networkHelper,
            accountApi,
            preferenceHelper,
            groupMode,
            selectedDeviceId
        ) as T
    }
}
