/*
 * Turns a Boolean callback on the external ApiResult into a function over the internal result
 * type, so interactor calls can report success or error back through deliverResult.
 */
package myq.sdk.external.api.subscription

import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InternalApiResult
import myq.sdk.internal.api.utils.deliverResult

internal class SubscriptionFlagCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) :
    Function1<InternalApiResult<ApiError, Boolean>, Unit> {
    override fun invoke(result: InternalApiResult<ApiError, Boolean>) {
        result.deliverResult { callback(it) }
    }
}
