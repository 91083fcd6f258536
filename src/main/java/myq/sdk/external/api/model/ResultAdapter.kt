package myq.sdk.external.api.model

/**
 * Converts a [myq.sdk.internal.api.ApiResult] to an [ApiResult] so that the
 * internal and external result types can remain decoupled
 */
fun <E, R> myq.sdk.internal.api.ApiResult<E, R>.toResult(): ApiResult<E, R> = when (this) {
    is myq.sdk.internal.api.ApiResult.Success -> ApiResult.Success(data)
    is myq.sdk.internal.api.ApiResult.Error -> ApiResult.Failure(errorType)
}
