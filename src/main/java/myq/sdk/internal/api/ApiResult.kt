/*
 * Two-case result that holds either an error or a success value, and runs each callback only for
 * the matching case. With Nothing and the out parameters, either case fits any ApiResult type.
 */
package myq.sdk.internal.api

sealed class ApiResult<out E, out S> {

    data class Success<S>(val data: S) : ApiResult<Nothing, S>()
    data class Error<E>(val errorType: E) : ApiResult<E, Nothing>()

    /**
     * Builds a new Success from its argument, whatever case or type parameters the receiver has.
     */
    fun <T>success(o : T): Success<T> {
        return Success(o)
    }

    fun onError(doError: (E) -> Any) {
        if (this is Error) {
            doError(this.errorType)
        }
    }

    fun fold(doError: (E) -> Any, doSuccess: (S) -> Any) {
        if (this is Error) {
            doError(this.errorType)
        } else if (this is Success) {
            doSuccess(this.data)
        }
    }

    fun onSuccess(doSuccess: (S) -> Any) {
        if (this is Success) {
            doSuccess(this.data)
        }
    }

}
