/*
 * Starts and stops learn mode on a device identified by account and serial number. Each method
 * builds its call on the injected interface and passes it to the inherited enqueueCall with Void
 * as the result class and a fixed name.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.network.retrofit.LearnModeService
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Call

class QLinkService : ApiService() {

    @Inject
    lateinit var qLinkServiceRequests: LearnModeService

    init {
        // Fills the lateinit interface during construction, so it is set before either method can
        // be called.
        FrameworkComponentHolder.getComponent().injectQLinkService(this)
    }

    fun enterAllLearnMode(accountId: String, serialNumber: String, callback: RequestCallback<Void>) {
        val call: Call<ResponseBody>?
        val callName: String?

        call = qLinkServiceRequests.enterAllLearnMode(accountId, serialNumber)
        callName = "enterAllLearnMode"

        enqueueCall(call, callback, Void::class.java, callName)
    }

    fun exitAllLearnMode(accountId: String, serialNumber: String, callback: RequestCallback<Void>) {
        val call: Call<ResponseBody>?
        val callName: String?

        call = qLinkServiceRequests.exitAllLearnMode(accountId, serialNumber)
        callName = "exitAllLearnMode"

        enqueueCall(call, callback, Void::class.java, callName)
    }
}
