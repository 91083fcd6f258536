package myq.sdk.common.misc.utils

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.common.misc.helpers.DateUtils

/**
 * Check if a specific subscription model is from type active subscription
 */
fun isActiveSubscription(subscription: SubscriptionStatus?): Boolean {
    return subscription?.let {
        // Both the flag and an unexpired end date are required; a null subscription yields false.
        it.isHasActiveSubscription && !DateUtils.isExpired(it.endDate)
    } ?: false
}


fun isStorageOrPaidSubscription(product: String?): Boolean {
    return isThirtyDayStorageProduct(product) || isSevenDayStorageProduct(product) || product == "paid_subscription"
}

fun isThirtyDayStorageProduct(product: String?): Boolean {
    return product == "myqvideo_30daystorage_monthly" || product == "myqvideo_30daystorage_yearly"
}

fun isSevenDayStorageProduct(product: String?): Boolean {
    return product == "myqvideo_7daystorage_monthly" || product == "myqvideo_7daystorage_yearly"
}

/**
 * Match a given subscription type and subscription product to see if this subscription
 * is valid
 */
fun matchesSubscriptionType(type: String?, product: String?): Boolean {
    // any_subscription also accepts free_trial. Any other type needs an exact match, so a null
    // type matches only a null product.
    return when (type) {
        "any_subscription" -> isStorageOrPaidSubscription(product) || product == "free_trial"
        "paid_subscription" -> isStorageOrPaidSubscription(product)
        else -> product == type
    }
}
