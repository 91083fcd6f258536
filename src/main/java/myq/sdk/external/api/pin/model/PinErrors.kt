/*
 * Converts an optional TendErrorResponse into a PinError.
 */
package myq.sdk.external.api.pin.model

import myq.sdk.common.misc.tend.TendErrorResponse

fun toPinError(tendErrorResponse: TendErrorResponse?,
               errorCode: String = ""): PinError {

    // The inner return exits the function with a TendError that uses the code resolved from the
    // response. Only a null response reaches the UnexpectedError fallback, which carries the given
    // errorCode.
    return tendErrorResponse?.let {
        return PinError.TendError(it.resolveErrorCode(), it)
    } ?: PinError.UnexpectedError(errorCode)
}
