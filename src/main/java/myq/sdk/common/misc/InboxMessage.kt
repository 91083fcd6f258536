/*
 * Holds one inbox entry for display. Read is its only mutable field. equals, hashCode and toString
 * all cover the same eight fields, so two messages are equal only when every field matches,
 * including their read flag.
 */
package myq.sdk.common.misc

class InboxMessage(
    private val id: String?,
    private val date: String,
    private val imageSource: String?,
    private val title: String?,
    private val subtitle: String?,
    private val description: String?,
    private var read: Boolean,
    private val url: String?
) {
    fun getDate(): String = date
    fun getDescription(): String? = description
    fun getMessageId(): String? = id
    fun getImageSource(): String? = imageSource
    fun isRead(): Boolean = read
    fun getSubtitle(): String? = subtitle
    fun getTitle(): String? = title
    fun getUrl(): String? = url

    /**
     * Because read takes part in equals and hashCode, changing it on a message held in a hashed
     * set or used as a map key changes its hash.
     */
    fun setRead(read: Boolean) {
        this.read = read
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is InboxMessage) return false
        if (id != other.id) return false
        if (date != other.date) return false
        if (imageSource != other.imageSource) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (description != other.description) return false
        if (read != other.read) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        // Each null field contributes 0 and read contributes 1 or 0, folded in with the factor 31
        // in field order, so reordering fields changes every hash.
        var result = id?.hashCode() ?: 0
        result = 31 * result + date.hashCode()
        result = 31 * result + (imageSource?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (if (read) 1 else 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InboxMessage(id=$id, date=$date, imageSource=$imageSource, title=$title, subtitle=$subtitle, description=$description, read=$read, url=$url)"
    }
}
