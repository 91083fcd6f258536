/*
 * Bridges the all-subscriptions listener to a suspended coroutine. Each listener call resumes it
 * with either the copied status array or a fixed UnknownApiError.
 */
package myq.sdk.internal.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import myq.sdk.common.misc.communication.method.SubscriptionMethods
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class SubscriptionArrayContinuation(private val cont: Continuation<ApiResult<ApiError, Array<SubscriptionStatus>>>) : SubscriptionMethods.AllSubscriptionsListener {
    override fun onResult(success: Boolean, message: String?, status: Array<SubscriptionStatus>?) {
        // A null array counts as failure even when success is true, so a Success result always
        // holds a non-null array.
        if (success && (status != null)) {
            // Hand on a copy, so later changes to the listener's array do not show through
            val statusArray = status.copyOf()
            cont.resume(ApiResult.Success(statusArray))
        } else cont.resume(ApiResult.Error(ApiError.UnknownApiError("getAllCamerasSubscription failed")))
    }
}
