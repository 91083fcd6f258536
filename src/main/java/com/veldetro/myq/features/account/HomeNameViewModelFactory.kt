/*
 * Gives ViewModelProvider a HomeNameViewModel built with this AccountApi, cast unchecked to
 * whatever class is requested.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.AccountApi

class HomeNameViewModelFactory(private val accountApi: AccountApi) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeNameViewModel(accountApi) as T
    }
}
