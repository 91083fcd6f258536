/*
 * Value type pairing an optional title resource id with a message resource id, equal when both
 * fields match.
 */
package com.veldetro.myq.features.account

class ErrorMessage(val titleId: Int?, val messageId: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorMessage) return false

        if (titleId != other.titleId) return false
        if (messageId != other.messageId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null titleId hashes to 0, so (null, 5) gives 5 and (2, 5) gives 31*2+5 = 67.
        var result = titleId.hashCode()
        result = 31 * result + messageId
        return result
    }

    override fun toString(): String {
        return "ValidationError(titleId=$titleId, messageId=$messageId)"
    }
}
