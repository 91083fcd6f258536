/*
 * Adapts the all-subscriptions listener to a result callback. A successful answer passes the
 * status array through as Success, even when it is null. A failure becomes an UnknownApiError
 * carrying the listener's message, or empty text when that is null.
 */
package myq.sdk.internal.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.common.misc.communication.method.SubscriptionMethods
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class AllSubscriptionsCallback(private val callback: (ApiResult<ApiError, Array<SubscriptionStatus>?>) -> Unit) : SubscriptionMethods.AllSubscriptionsListener {
    override fun onResult(success: Boolean, message: String?, status: Array<SubscriptionStatus>?) {
        if (success) callback(ApiResult.Success(status))
        else callback(ApiResult.Error(ApiError.UnknownApiError(message.orEmpty())))
    }
}
