/*
 * Exposes the oneTrustManager's domainId to the UI as read-only LiveData. statusText holds no
 * value until refreshStatus is called, as LegalFragment does when it sets up its views.
 */
package com.veldetro.myq.features.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.onetrust.OneTrustManager

class AccountViewModel @JvmOverloads constructor(
    application: Application = MyQTools.application,
    private val oneTrustManager: OneTrustManager = MyQTools.oneTrustManager
): AndroidViewModel(application) {

    private val statusTextData = MutableLiveData<String>()

    val statusText: LiveData<String>
        get() = statusTextData

    /**
     * Reads domainId at call time. Later changes in the manager are not seen until this is called
     * again.
     */
    fun refreshStatus() {
        statusTextData.value = oneTrustManager.domainId
    }
}
