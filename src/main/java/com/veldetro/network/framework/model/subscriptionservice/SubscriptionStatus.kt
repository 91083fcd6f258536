/*
 * Holds one subscription-status JSON record, each field bound by Gson to the key in its
 * annotation; keys missing from the JSON leave the strings null and the two flags false, since the
 * class has a no-arg constructor.
 */
package com.veldetro.network.framework.model.subscriptionservice

import com.google.gson.annotations.SerializedName

class SubscriptionStatus {

    @SerializedName("serial_number")
    var serialNumber: String? = null

    @SerializedName("has_active_subscription")
    var isHasActiveSubscription: Boolean = false

    @SerializedName("subscription_plan")
    var subscriptionPlan: String? = null

    @SerializedName("subscription_id")
    var subscriptionId: String? = null

    @SerializedName("start_date")
    var startDate: String? = null

    @SerializedName("end_date")
    var endDate: String? = null

    @SerializedName("activated_free_trial")
    var isActivatedFreeTrial: Boolean = false

    companion object
}
