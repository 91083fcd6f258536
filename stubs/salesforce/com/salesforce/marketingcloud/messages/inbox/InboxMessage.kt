// Stand-in for the Salesforce Marketing Cloud SDK's InboxMessage
// (com.salesforce.marketingcloud:marketingcloudsdk), which no registry serves: one message of the
// Marketing Cloud inbox.
package com.salesforce.marketingcloud.messages.inbox

import java.util.Date

class InboxMessage internal constructor(
    private val id: String,
    private val sendDateUtc: Date?,
    private val custom: String?,
    private val url: String?,
) {
    @Volatile
    internal var read: Boolean = false

    @Volatile
    internal var deleted: Boolean = false

    fun id(): String = id

    fun sendDateUtc(): Date? = sendDateUtc

    fun custom(): String? = custom

    fun url(): String? = url

    fun read(): Boolean = read
}
