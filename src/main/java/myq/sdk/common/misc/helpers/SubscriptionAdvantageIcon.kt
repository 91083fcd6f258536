/*
 * Immutable pair of a visibility flag and an optional image URL, with value-based equality,
 * hashing and text form.
 */
package myq.sdk.common.misc.helpers

class SubscriptionAdvantageIcon(val visibility: Boolean, val imageURL: String?)
{

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other == null || other !is SubscriptionAdvantageIcon) return false

        if (visibility != other.visibility) return false
        if (imageURL != other.imageURL) return false

        return true
    }

    override fun hashCode(): Int
    {
        // The hash combines the same two fields that equals compares; visible with a null URL
        // gives 31 * 1 + 0 = 31.
        var result = if (visibility) 1 else 0
        result = 31 * result + (imageURL?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String
    {
        return "SubscriptionAdvantageIcon(visibility=$visibility, imageURL=$imageURL)"
    }

}
