/*
 * Adapts a caller's Boolean callback on the external ApiResult into a function of the internal
 * ApiResult, which deliverResult converts before passing it to the callback.
 */
package myq.sdk.external.api.subscription

import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult
import myq.sdk.internal.api.utils.deliverResult

internal class AnySubscriptionCallback(
    private val callback: (ApiResult<ApiError, Boolean>) -> Unit
) : Function1<InternalApiResult<ApiError, Boolean>, Unit> {
    override fun invoke(result: InternalApiResult<ApiError, Boolean>) {
        result.deliverResult { callback(it) }
    }
}
