/*
 * Gives failed guest calls a code and a message, with one generic subclass.
 */
package myq.sdk.external.api.guest.model

sealed class GuestApiError(val code: String, val message: String) {
    class GenericGuestApiError(code: String, message: String) : GuestApiError(code, message)
}
