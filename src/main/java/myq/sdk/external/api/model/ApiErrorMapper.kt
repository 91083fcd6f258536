package myq.sdk.external.api.model

import myq.sdk.data.model.communication.Communication.ApiResult

object ApiErrorMapper {
    /**
     * Maps a communication error to an [ApiError], falling back to an
     * [ApiError.UnknownApiError] with [message] when there is no error
     */
    @JvmStatic
    @JvmOverloads
    fun toApiError(error: ApiResult?, message: String = ""): ApiError {
        // Internal errors are checked first, so an error flagged as both becomes ServerApiError.
        val mappedError = when {
            error?.isInternalError == true -> ApiError.ServerApiError(
                error.errorMessage
            )

            error?.isServerError == true -> ApiError.NetworkApiError(error.errorMessage)
            else -> error?.let { ApiError.UnknownApiError(it.errorMessage) }
        }
        // mappedError is null only when error is null, so the caller's message is used.
        return mappedError ?: ApiError.UnknownApiError(message)
    }
}
