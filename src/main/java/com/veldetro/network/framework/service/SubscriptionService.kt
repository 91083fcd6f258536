/*
 * Implements the SubscriptionApi contract over the injected camera subscription interface. It
 * reads subscription status for one camera or for all of an account's cameras, activates a plan
 * for a camera, and triggers get-started emails for an account or a single camera. Every override
 * takes the API version last and passes its value as the first request argument. It then queues
 * the call under the method's own name through the inherited enqueueCall, and nothing is kept
 * between calls.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import com.veldetro.network.framework.model.v6.subscription.SubscriptionPlanV6RequestDto
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionCameraApi
import com.veldetro.network.framework.service.api.v6.subscription.SubscriptionApi
import javax.inject.Inject

class SubscriptionService : ApiService(), SubscriptionApi {

    @Inject
    lateinit var subscriptionServiceV6: SubscriptionCameraApi

    init {
        // Injection in the constructor sets the lateinit field before any override runs.
        FrameworkComponentHolder.getComponent().injectSubscriptionService(this)
    }

    override fun sendGetStartedEmail(
        accountId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        val call = subscriptionServiceV6.startMyQVideoGetStarted(apiVersion.value, accountId)
        val callName = "sendGetStartedEmail"
        enqueueCall(call, callback, Void::class.java, callName)
    }

    override fun getSubscriptionAllCameras(accountId: String,
                                           callback: RequestCallback<Array<SubscriptionStatus>>,
                                           apiVersion: ApiVersion) {
        val call = subscriptionServiceV6.getAccountSubscriptions(apiVersion.value, accountId)
        val callName = "getSubscriptionAllCameras"
        // The array class is passed so the callback is typed to a whole array of statuses, while
        // getSubscriptionCamera asks for a single SubscriptionStatus.
        enqueueCall(call, callback, Array<SubscriptionStatus>::class.java, callName)
    }

    override fun sendGetStartedEmailForCamera(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        val call =
            subscriptionServiceV6.putCameraMyQVideoGetStarted(apiVersion.value, accountId, serialNumber)
        val callName = "sendGetStartedEmailForCamera"
        enqueueCall(call, callback, Void::class.java, callName)
    }

    override fun activateCameraSubscription(accountId: String,
                                            serialNumber: String,
                                            data: SubscriptionPlanV6RequestDto,
                                            callback: RequestCallback<Void>,
                                            apiVersion: ApiVersion) {
        // The plan request object is passed as is, rather than as a raw JSON string wrapped by
        // jsonBody as in the scene and device services.
        val call = subscriptionServiceV6.postCameraSubscription(
            apiVersion.value,
            accountId,
            serialNumber,
            data
        )
        val callName = "activateCameraSubscription"
        enqueueCall(call, callback, Void::class.java, callName)
    }

    override fun getSubscriptionCamera(accountId: String,
                                       serialNumber: String,
                                       callback: RequestCallback<SubscriptionStatus>,
                                       apiVersion: ApiVersion) {
        val call =
            subscriptionServiceV6.getCameraSubscriptions(apiVersion.value, accountId, serialNumber)
        val callName = "getSubscriptionCamera"
        enqueueCall(call, callback, SubscriptionStatus::class.java, callName)
    }
}
