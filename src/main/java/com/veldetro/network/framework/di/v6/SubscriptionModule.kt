/*
 * Creates the two subscription Retrofit proxies from a shared builder. Each factory reads its own
 * URL getter, builds a new Retrofit and returns one proxy, and nothing is cached between calls.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionCameraApi
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionFeedbackApi
import retrofit2.Retrofit

/**
 * The two subscription APIs use different hosts: subscriptionUrl for SubscriptionFeedbackApi and
 * subscriptionServiceUrl for SubscriptionCameraApi.
 */
open class SubscriptionModule {

    /**
     * createSubscriptionApi gives SubscriptionFeedbackApi, with its base taken from
     * getSubscriptionUrl.
     */
    open fun createSubscriptionApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): SubscriptionFeedbackApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getSubscriptionUrl())
            .build()
            .create(SubscriptionFeedbackApi::class.java)
    }

    /**
     * createSubscriptionPlanApi gives SubscriptionCameraApi from getSubscriptionServiceUrl. A
     * malformed value makes baseUrl throw IllegalArgumentException.
     */
    open fun createSubscriptionPlanApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): SubscriptionCameraApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getSubscriptionServiceUrl())
            .build()
            .create(SubscriptionCameraApi::class.java)
    }

}
