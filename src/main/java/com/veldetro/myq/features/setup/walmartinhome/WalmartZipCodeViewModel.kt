/*
 * Supplies the profile's postal code to the ineligible screen: loadZipCode reads it from the
 * account manager into a SingleLiveEvent that getZipCode exposes read-only.
 */
package com.veldetro.myq.features.setup.walmartinhome

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools

class WalmartZipCodeViewModel(private val accountManager: AccountManager = MyQTools.accountManager) : ViewModel() {
    private val zipCode = SingleLiveEvent<String>()

    fun getZipCode(): LiveData<String> = zipCode

    fun loadZipCode() {
        zipCode.value = accountManager.getProfile().streetPostalCode
    }
}
