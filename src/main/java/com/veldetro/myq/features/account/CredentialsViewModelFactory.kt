/*
 * Builds view models around a CredentialsApi. Whatever class is asked for, it creates a
 * ChangeEmailViewModel and casts it unchecked to that type.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.CredentialsApi

class CredentialsViewModelFactory(
    private val credentialsApi: CredentialsApi
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ChangeEmailViewModel(credentialsApi) as T
}
