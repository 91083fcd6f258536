package myq.sdk.external.api.model

/**
 * Message and root-level type
 * representing the complete domain of
 * things that can go wrong with a Boundary API
 *
 * It uses a sealed class so that type matching of the
 * next 3 variants of this model is automatically exhausted
 */
sealed class ApiError(val message: String) {

    class UnknownApiError(message: String) : ApiError(message)

    /**
     * toApiError builds this for internal errors, while server errors become NetworkApiError.
     */
    class ServerApiError(message: String) : ApiError(message)

    class NetworkApiError(message: String) : ApiError(message)
}
