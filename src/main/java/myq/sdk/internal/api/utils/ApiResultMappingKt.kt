/*
 * Bridges callback-style results into the internal ApiResult. MethodResult outcomes become Success
 * or UnknownApiError, and the resume lambdas feed these mapped values into a suspended coroutine's
 * Continuation.
 */
@file:JvmName("ApiResultMappingKt")

package myq.sdk.internal.api.utils

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Each call of the returned lambda resumes the continuation, so it may run at most once; a second
 * resume on the same continuation throws.
 */
internal fun Continuation<ApiResult<ApiError, Unit>>.toResumeLambda(): (MethodResult.Unsuccessful) -> Unit = { response ->
    resume(response.toApiResult())
}

internal fun <T> Continuation<ApiResult<ApiError, T>>.toTypedResumeLambda(): (MethodResult.Result<T>) -> Unit = { response ->
    resume(response.toTypedApiResult())
}

/**
 * Empty counts as success with no payload, so it becomes Success(Unit); a Rejected whose
 * description is null still yields UnknownApiError, using an empty-string message.
 */
internal fun (MethodResult.Unsuccessful).toApiResult(): ApiResult<ApiError, Unit> =
    when (this) {
        is MethodResult.Unsuccessful.Empty ->
            ApiResult.Success(Unit)
        is MethodResult.Unsuccessful.Rejected ->
            ApiResult.Error(ApiError.UnknownApiError(error.description ?: ""))
    }

internal fun <T> (MethodResult.Result<T>).toTypedApiResult(): ApiResult<ApiError, T> =
    when (this) {
        is MethodResult.Result.Success ->
            ApiResult.Success(value)
        is MethodResult.Result.Error ->
            ApiResult.Error(ApiError.UnknownApiError(error.description ?: ""))
    }

/**
 * Wraps this optional result lambda in a network request callback:
 * a successful response is reported as [MethodResult.Unsuccessful.Empty],
 * a failed response or a thrown error as [MethodResult.Unsuccessful.Rejected].
 */
internal fun ((MethodResult.Unsuccessful) -> Unit)?.toCallback() = object : RequestCallback<Void>() {
    // Only isSuccessful picks the branch, so a non-successful response also arrives here and is
    // wrapped with its response as Rejected; with a null receiver every branch does nothing.
    override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
        when {
            networkResponse.isSuccessful -> {
                this@toCallback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            }
            else -> {
                this@toCallback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    override fun onError(throwable: Throwable) {
        this@toCallback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
    }
}
