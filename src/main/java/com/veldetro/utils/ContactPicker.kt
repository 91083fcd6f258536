/*
 * Contract for picking one contact: the caller passes a listener that later receives a success
 * carrying name and email fields, a cancellation, or a failure.
 */
package com.veldetro.utils

interface ContactPicker {
    sealed class PickResult {
        class Success(val data: Contact) : PickResult()
        object Cancelled : PickResult()
        class Failure(val throwable: Throwable): PickResult()
    }

    data class Contact(
        val firstName: String,
        val lastName: String,
        val displayName: String,
        val email: String
    )

    fun pickContact(listener: (PickResult) -> Unit)
}
