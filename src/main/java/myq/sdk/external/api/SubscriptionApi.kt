package myq.sdk.external.api

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Mixes two styles. Cancel, fetch, purchase and restore answer through Function1 callbacks, while
 * the active check and the token fetch suspend.
 */
interface SubscriptionApi {
    fun fetchSubscription(serialNumber: String, callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit)

    suspend fun checkSubscriptionActive(): ApiResult<ApiError, Boolean>

    /**
     * The plural form yields an array. The singular form yields one status, looked up by serial
     * number.
     */
    fun fetchSubscriptions(callback: (ApiResult<ApiError, Array<SubscriptionStatus>?>) -> Unit)

    suspend fun fetchSubscriptionToken(serialNumber: String?): String?

    fun cancelSubscription(serialNumber: String, subscriptionPlan: String?, callback: (ApiResult<ApiError, Boolean>) -> Unit)

    fun restoreSubscriptions(callback: (ApiResult<ApiError, Boolean>) -> Unit)

    fun purchaseSubscription(serialNumber: String, callback: (ApiResult<ApiError, Boolean>) -> Unit)
}
