/*
 * Supplies AccessDetailsViewModel to ViewModelProvider, passing along the guest and account APIs
 * and both account event sources.
 */
package com.veldetro.myq.features.multiuser.access_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.account.AccountEvents

class AccessDetailsViewModelFactory(
    private val guestApi: GuestApi,
    private val accountApi: AccountApi,
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A new view model is built for whatever class is requested; modelClass is not checked.
        return AccessDetailsViewModel(
            guestApi,
            accountApi,
            accountChangesObservable,
            profileChangesObservable
        ) as T
    }
}
