/*
 * Converts an internal ApiResult into the external model's ApiResult, mapping Success data to
 * Success and errorType to Failure, then passes it to the Consumer.
 */
@file:JvmName("ApiResultConsumerKt")

package myq.sdk.internal.api.utils

import androidx.core.util.Consumer
import myq.sdk.internal.api.ApiResult

fun <Error, Success> ApiResult<Error, Success>.deliverResult(toInvoke: Consumer<myq.sdk.external.api.model.ApiResult<Error, Success>>) {
    val converted = when (val scope = this@deliverResult) {
        is ApiResult.Success -> myq.sdk.external.api.model.ApiResult.Success(scope.data)
        is ApiResult.Error -> myq.sdk.external.api.model.ApiResult.Failure(scope.errorType)
    }

    toInvoke.accept(converted)
}
