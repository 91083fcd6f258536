/*
 * Passes the account API to SelectHomeViewModel's constructor. create ignores modelClass and
 * always builds a SelectHomeViewModel, so the factory fits only that class.
 */
package com.veldetro.myq.features.multiuser.select_home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.AccountApi

class SelectHomeViewModelFactory(
    private val accountApi: AccountApi
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SelectHomeViewModel(accountApi) as T
    }
}
