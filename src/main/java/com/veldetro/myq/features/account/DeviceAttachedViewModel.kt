/*
 * Runs a sign-out: signOut raises loading and passes HomeTabsActivity to authApi.launchLogin. The
 * callback then clears loading and fires signedOutEvent for observers.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.main.HomeTabsActivity
import myq.sdk.ApiRegistry
import myq.sdk.external.api.AuthenticationApi

class DeviceAttachedViewModel constructor(
    private val authApi: AuthenticationApi = ApiRegistry.createAuthApi()
): ViewModel() {

    val loading = MutableLiveData(false)
    val signedOutEvent = MutableLiveData<Unit>()

    fun signOut() {
        loading.value = true
        authApi.launchLogin(HomeTabsActivity::class.java) {
            loading.value = false
            signedOutEvent.value = Unit
        }
    }
}
