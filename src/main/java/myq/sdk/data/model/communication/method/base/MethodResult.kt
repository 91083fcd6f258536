/*
 * Models a remote method's outcome as a Result, which is a Success with a value or an Error with
 * an ApiResult, or as an Unsuccessful, which is the Empty singleton or a Rejected ApiResult. The
 * companion's extensions unwrap a Result into its value or its error, giving null for the other
 * branch.
 */
package myq.sdk.data.model.communication.method.base

import myq.sdk.data.model.communication.Communication

sealed class MethodResult<out T> {
    companion object ResultHelper {
        fun <TResult> Result<out TResult>.valueOrNull(): TResult? {
            return when (this) {
                is Result.Success -> value
                is Result.Error -> null
            }
        }

        fun Result<*>.errorOrNull(): Communication.ApiResult? {
            return when (this) {
                is Result.Success -> null
                is Result.Error -> error
            }
        }
    }

    /**
     * Extending MethodResult<Nothing> lets these cases stand in for a MethodResult of any T,
     * through covariance.
     */
    sealed class Unsuccessful : MethodResult<Nothing>() {
        object Empty : Unsuccessful() {
            // Callers write Empty.EMPTY for the one instance.
            val EMPTY: Empty get() = this
        }

        class Rejected(val error: Communication.ApiResult) : Unsuccessful()
    }

    sealed class Result<out T> : MethodResult<T>() {
        class Success<out T>(val value: T) : Result<T>()
        class Error(val error: Communication.ApiResult) : Result<Nothing>()
    }
}
