/*
 * Builds the account list view model, giving each instance the two event sources and the account
 * API this factory was constructed with.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.account.AccountEvents

class AccountViewModelFactory(
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents,
    private val account: AccountApi
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted, so every request gets an AccountListViewModel.
        return AccountListViewModel(accountChangesObservable, profileChangesObservable, account) as T
    }
}
