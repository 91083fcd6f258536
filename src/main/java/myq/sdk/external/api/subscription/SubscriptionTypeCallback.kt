/*
 * Bridges the single-subscription fetch: the internal result, whose SubscriptionStatus may be
 * null, goes through deliverResult, and each external ApiResult it yields is handed to the
 * caller's lambda.
 */
package myq.sdk.external.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult
import myq.sdk.internal.api.utils.deliverResult

internal class SubscriptionTypeCallback(
    private val callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit
) : Function1<InternalApiResult<ApiError, SubscriptionStatus?>, Unit> {
    override fun invoke(result: InternalApiResult<ApiError, SubscriptionStatus?>) {
        result.deliverResult { callback(it) }
    }
}
