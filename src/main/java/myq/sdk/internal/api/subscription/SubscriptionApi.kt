package myq.sdk.internal.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

interface SubscriptionApi {
    fun fetchSubscription(serialNumber: String, callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit)

    suspend fun hasActiveSubscription(): ApiResult<ApiError, Boolean>

    /**
     * This returns an array of SubscriptionStatus, not a List.
     */
    fun fetchSubscriptions(callback: (ApiResult<ApiError, Array<SubscriptionStatus>?>) -> Unit)

    /**
     * From Kotlin this is a suspending call, like hasActiveSubscription. Java callers get the
     * result or the suspension marker, with the value delivered later through the continuation.
     */
    suspend fun fetchSubscriptionId(subscriptionType: String?): ApiResult<ApiError, String?>

    fun updateSubscription(serialNumber: String, subscriptionType: String?, callback: (ApiResult<ApiError, Boolean>) -> Unit)

    fun restoreSubscriptions(callback: (ApiResult<ApiError, Boolean>) -> Unit)

    fun cancelSubscription(serialNumber: String, callback: (ApiResult<ApiError, Boolean>) -> Unit)
}
