package com.veldetro.network.framework.service.api.v6.subscription

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import com.veldetro.network.framework.model.v6.subscription.SubscriptionPlanV6RequestDto

/**
 * Camera subscription calls for one account. Only the two getSubscription methods return a body;
 * the rest report through Void callbacks.
 */
interface SubscriptionApi {
    fun sendGetStartedEmail(
        accountId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    /**
     * Returns an array of SubscriptionStatus, while getSubscriptionCamera returns a single one for
     * deviceId.
     */
    fun getSubscriptionAllCameras(
        accountId: String,
        callback: RequestCallback<Array<SubscriptionStatus>>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun sendGetStartedEmailForCamera(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun activateCameraSubscription(
        accountId: String,
        deviceId: String,
        subscriptionPlanRequestDto: SubscriptionPlanV6RequestDto,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getSubscriptionCamera(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<SubscriptionStatus>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
