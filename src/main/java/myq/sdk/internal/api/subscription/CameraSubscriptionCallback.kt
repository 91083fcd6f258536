/*
 * Adapts the single-camera subscription listener to a result callback. On success the status goes
 * out as Success, null included. On failure it becomes an UnknownApiError with the listener's
 * message, or empty text when that is null.
 */
package myq.sdk.internal.api.subscription

import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import myq.sdk.common.misc.communication.method.SubscriptionMethods
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class CameraSubscriptionCallback(private val callback: (ApiResult<ApiError, SubscriptionStatus?>) -> Unit) : SubscriptionMethods.CameraSubscriptionListener {
    override fun onResult(success: Boolean, message: String?, data: SubscriptionStatus?) {
        if (success) callback(ApiResult.Success(data))
        else callback(ApiResult.Error(ApiError.UnknownApiError(message.orEmpty())))
    }
}
