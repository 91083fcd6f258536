/*
 * Adapts the get-started email listener to a Boolean result callback. It reports true on success,
 * and on failure an UnknownApiError carrying the message, or empty text if that is null.
 */
package myq.sdk.internal.api.subscription

import myq.sdk.common.misc.communication.method.SubscriptionMethods
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class SubscriptionCheckCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) : SubscriptionMethods.GetStartedEmailListener {
    override fun onResult(success: Boolean, message: String?) {
        if (success) callback(ApiResult.Success(true))
        else callback(ApiResult.Error(ApiError.UnknownApiError(message.orEmpty())))
    }
}
