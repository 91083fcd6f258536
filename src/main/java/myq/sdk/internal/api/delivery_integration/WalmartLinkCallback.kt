/*
 * Turns the network layer's MethodResult for the delivery-status request into an ApiResult and
 * resumes the suspended getDeliveryStatus caller with it.
 */
package myq.sdk.internal.api.delivery_integration

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.DeliveryIntegrationV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

internal class WalmartLinkCallback(
    private val continuation: Continuation<ApiResult<ApiError, DeliveryIntegrationV6>>,
) : (MethodResult.Result<DeliveryIntegrationV6>) -> Unit {
    /**
     * Resumes the continuation on every call, so it must be invoked only once per request, since a
     * second resume throws.
     */
    override fun invoke(methodResult: MethodResult.Result<DeliveryIntegrationV6>) {
        when (methodResult) {
            is MethodResult.Result.Success<DeliveryIntegrationV6> -> {
                continuation.resume(ApiResult.Success(methodResult.value))
            }
            is MethodResult.Result.Error -> {
                // Any request failure maps to UnknownApiError, using an empty message when the
                // error carries none.
                continuation.resume(
                    ApiResult.Error(
                        ApiError.UnknownApiError(
                            methodResult.error.errorMessage ?: "",
                        ),
                    ),
                )
            }
        }
    }
}
