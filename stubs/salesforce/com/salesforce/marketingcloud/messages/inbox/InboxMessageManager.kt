// Stand-in for the Salesforce Marketing Cloud SDK's InboxMessageManager
// (com.salesforce.marketingcloud:marketingcloudsdk), which no registry serves: the inbox messages
// of this phone, which the Marketing Cloud servers send. No such server is reached from here, so
// the inbox stays empty; read and deleted marks apply to the messages it holds.
package com.salesforce.marketingcloud.messages.inbox

import java.util.concurrent.CopyOnWriteArrayList

class InboxMessageManager internal constructor() {

    private val inbox = CopyOnWriteArrayList<InboxMessage>()

    val messages: List<InboxMessage>
        get() = inbox.filter { !it.deleted }

    val messageCount: Int
        get() = messages.size

    fun setMessageRead(id: String) {
        inbox.filter { it.id() == id }.forEach { it.read = true }
    }

    fun deleteMessage(id: String) {
        inbox.filter { it.id() == id }.forEach { it.deleted = true }
    }
}
