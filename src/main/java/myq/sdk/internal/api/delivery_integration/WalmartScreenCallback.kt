/*
 * Turns a Unit-valued MethodResult into an ApiResult and resumes the coroutine suspended in
 * disableDelivery, in the same way as WalmartLinkCallback but for requests that return no data.
 */
package myq.sdk.internal.api.delivery_integration

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

internal class WalmartScreenCallback(
    private val continuation: Continuation<ApiResult<ApiError, Unit>>,
) : (MethodResult.Result<Unit>) -> Unit {
    override fun invoke(methodResult: MethodResult.Result<Unit>) {
        when (methodResult) {
            is MethodResult.Result.Success<Unit> -> {
                // Success carries only Unit, so callers learn just that the request completed.
                continuation.resume(ApiResult.Success(methodResult.value))
            }
            is MethodResult.Result.Error -> {
                // Failures become UnknownApiError carrying the error message, or an empty string
                // when it is null.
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
