/*
 * Adapts the subscription activation listener to a Boolean result callback. Success always reports
 * true. Failure becomes an UnknownApiError with the listener's message, or empty text when that is
 * null.
 */
package myq.sdk.internal.api.subscription

import myq.sdk.common.misc.communication.method.SubscriptionMethods
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class HasSubscriptionCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) : SubscriptionMethods.ActivateSubscriptionListener {
    override fun onResult(success: Boolean, message: String?) {
        if (success) callback(ApiResult.Success(true))
        else callback(ApiResult.Error(ApiError.UnknownApiError(message.orEmpty())))
    }
}
