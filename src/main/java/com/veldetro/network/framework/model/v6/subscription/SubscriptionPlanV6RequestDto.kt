package com.veldetro.network.framework.model.v6.subscription

import com.google.gson.annotations.SerializedName

/**
 * The plan a camera subscription is activated with. Null leaves the choice to the service.
 */
data class SubscriptionPlanV6RequestDto(
    @SerializedName("subscription_plan") val subscriptionPlan: String?,
)
