package myq.sdk.external.api.auth.model

import myq.sdk.data.model.communication.Communication

/**
 * Order matters: a non-empty errorId or the code "-9990" wins first, then a gateway error (the
 * token step's HTTP status "502" or a server-error body), before any other code check.
 */
fun Communication.ApiResult.toAuthError(): AuthOutcome = when {
    response.errorId.isNotEmpty() || response.code == "-9990" -> AuthOutcome.UnknownError(response.message)
    isServerError || response.code == "502" -> AuthOutcome.RetryableError(response.message)
    // Any other non-empty code becomes MessageError before the internal flag is read.
    response.code.isNotEmpty() -> AuthOutcome.MessageError(response.message)
    isInternalError -> AuthOutcome.LockedError(response.message)
    else -> AuthOutcome.GenericError(response.message)
}
