package myq.sdk.data.model.communication.method.base

import myq.sdk.data.model.communication.Communication

sealed class MethodResult<T> {
    companion object ResultHelper {
        /**
         * The receiver is out-projected so that Error, a Result<Nothing>, is accepted for any
         * TResult. Error yields null.
         */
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
     * Carries no value, so it is typed as MethodResult<Nothing>.
     */
    sealed class Unsuccessful : MethodResult<Nothing>() {
        object Empty : Unsuccessful()

        class Rejected(val error: Communication.ApiResult) : Unsuccessful()
    }

    sealed class Result<T> : MethodResult<T>() {
        class Success<T>(val value: T) : Result<T>()
        class Error(val error: Communication.ApiResult) : Result<Nothing>()
    }
}
