package myq.sdk.external.api.model

/**
 * A disjoint union of possible success and error
 * variants of an operation
 *
 * Can be exhausted using <code>when</code>
 *
 * ErrorType Error Type
 * ResultType Success Type
 */
sealed class ApiResult<out ErrorType, out ResultType> {

    /**
     * The Nothing error type lets Success stand in for any ApiResult by covariance.
     */
    data class Success<ResultType>(val data: ResultType) : ApiResult<Nothing, ResultType>()

    data class Failure<ErrorType>(
            val errorType: ErrorType
    ) :
        ApiResult<ErrorType, Nothing>()

    /**
     * Only runs the error callback if this Result is a Failure
     */
    fun onError(doError: (ErrorType) -> Unit) {
        if (this is Failure) {
            doError(this.errorType)
        }
    }

    /**
     * Equivalent to an exhaustive when over [Success] and [Failure]
     * @param doSuccess the callback to run on success
     * @param doError the callback to run on error
     * EG
     *
     * <pre>
     *
     * result.fold(
     *      doSuccess = {
     *          //...
     *      },
     *      doError = {
     *          //...
     *      }
     * )
     * </pre>
     */
    fun fold(doSuccess: (ResultType) -> Unit, doError: (ErrorType) -> Unit) {
        // Runs exactly one callback for Success or Failure, never both.
        if (this is Success) {
            doSuccess(this.data)
        } else if (this is Failure) {
            doError(this.errorType)
        }
    }

    /**
     * Same as fold, but takes ResultCallback so Java callers can pass lambdas.
     */
    fun dispatch(doSuccess: ResultCallback<ResultType>, doError: ResultCallback<ErrorType>) {
        if (this is Success) {
            doSuccess.accept(this.data)
        } else if (this is Failure) {
            doError.accept(this.errorType)
        }
    }

    /**
     * Only runs the success callback if this Result is a Success
     */
    fun onSuccess(doSuccess: (ResultType) -> Unit) {
        if (this is Success) {
            doSuccess(this.data)
        }
    }

    val isSuccess: Boolean
        get() = this is Success

    /**
     * Contravariant in T, so a callback for a supertype of the result is accepted.
     */
    fun interface ResultCallback<in T> {
        fun accept(result: T)
    }
}
