/*
 * Every create call returns a ChangePasswordViewModel around credentialsApi, whatever class is
 * requested, so the unchecked cast holds only when callers ask for that type.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.CredentialsApi

class CredentialsViewModelFactory2(private val credentialsApi: CredentialsApi) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChangePasswordViewModel(credentialsApi) as T
    }
}
