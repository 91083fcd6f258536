/*
 * Defines the closed set of PIN errors, each carrying an errorCode string, so callers can match on
 * them exhaustively with when.
 */
package myq.sdk.external.api.pin.model

import myq.sdk.common.misc.tend.TendErrorResponse

/**
 * Model for any Errors encountered on Pin Api calls.
 */
sealed class PinError(val errorCode: String) {

	class NotFoundError() : PinError("404.001")
	class ConflictError() : PinError("409.001")
	/**
	 * Keeps the original TendErrorResponse private, so callers see only the code this error was
	 * built with.
	 */
	class TendError(errorCode: String, private val tendErrorResponse: TendErrorResponse) : PinError(errorCode)
	class BadRequestError() : PinError("400.002")
	class UnexpectedError(errorCode: String): PinError(errorCode)
	class CodedError(errorCode: String): PinError(errorCode)
	class ErrorWithCode(errorCode: String): PinError(errorCode)

	companion object {}
}
