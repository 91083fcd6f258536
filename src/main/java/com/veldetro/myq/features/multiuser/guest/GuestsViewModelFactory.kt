/*
 * Builds GuestsViewModel from the account and guest APIs, user preferences and feature flags,
 * leaving the alert and device APIs at their ApiRegistry defaults. modelClass is ignored and the
 * result is cast unchecked.
 */
package com.veldetro.myq.features.multiuser.guest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi

class GuestsViewModelFactory(
    private val accountApi: AccountApi,
    private val guestApi: GuestApi,
    private val preferenceHelper: UserPreferences,
    private val features: FeatureFlags
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GuestsViewModel(
            accountApi, guestApi,
            preferenceHelper, features
        ) as T
    }
}
