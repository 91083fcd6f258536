/*
 * Carries one error message, used as the error type in ApiResult.
 */
package myq.sdk.external.api.device.model

class ErrorInfo(
    val errorMessage: String
)
