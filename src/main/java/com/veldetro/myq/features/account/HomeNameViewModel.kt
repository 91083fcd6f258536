/*
 * Holds the home name the user is editing. The initial value comes from the account API's current
 * device. canSave reports whether there is a real change to save. saveHomeName sends the trimmed
 * name, and SaveSuccessHandler or SaveErrorHandler turns the result into saveSuccess or saveError.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Account
import myq.sdk.external.api.AccountApi

class HomeNameViewModel(private val accountApi: AccountApi = ApiRegistry.accountApi) :
    ViewModel() {

    val canSave = SingleLiveEvent<Boolean>()
    val saveSuccess = SingleLiveEvent<Void>()
    val saveError = SingleLiveEvent<String>()

    private var homeName = ""
    private var originalHomeName = ""
    var account: Account? = null
        private set

    init {
        account = accountApi.currentDevice
        homeName = account?.name ?: ""
        originalHomeName = account?.name ?: ""
    }

    fun setHomeName(homeName: String) {
        // The comparison uses the untrimmed input. With an original of "Home", typing "Home "
        // enables saving, while "   " never does.
        canSave.value = (homeName != originalHomeName) && (homeName.trim().length > 0)
        this.homeName = homeName
    }

    fun saveHomeName() {
        accountApi.changePassword(homeName.trim()) {
            it.fold(SaveSuccessHandler(this), SaveErrorHandler(this))
        }
    }
}
