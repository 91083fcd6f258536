/*
 * Adapts the Marketing Cloud inbox to ItemProvider. Each call fetches the SDK instance afresh, and
 * it returns empty results or does nothing while the SDK is not ready. getItems turns each
 * message's custom payload into an InboxMessage and deletes any message whose payload has fewer
 * than three separators. setFilter deletes a message by id, and applyFilter marks it read.
 */
package myq.sdk.common.misc

import com.salesforce.marketingcloud.MarketingCloudSdk

class SalesforceInboxManager : ItemProvider {
    private
    /**
     * A getter rather than a stored value, so every access goes back to getInstance.
     */
    val marketingCloudSdk get() = MarketingCloudSdk.getInstance()
    private
    val inboxMessageManager get() = marketingCloudSdk?.inboxMessageManager

    private fun isSdkUnavailable() : Boolean {
        return MarketingCloudSdk.isReady().not()
    }


    override fun getCount(): Int {
            if (isSdkUnavailable()) return 0
            return inboxMessageManager?.messageCount ?: 0
        }

    override fun getItems(): ArrayList<InboxMessage> {
            val list = ArrayList<InboxMessage>()
            if (isSdkUnavailable()) return list
            marketingCloudSdk?.inboxMessageManager?.messages?.forEachIndexed { _, inboxMessage ->
                if (inboxMessage == null) return@forEachIndexed
                val dateTime = MyQUtils.formatCreatedDate(inboxMessage.sendDateUtc().toString())
                val custom = inboxMessage.custom()
                if (custom == null) {
                    return@forEachIndexed
                }
                // Custom payload is "imageSource|title|subtitle|description"; malformed messages are deleted
                if (custom.contains("|") == false || custom.count { it == '|' } < 3) {
                    setFilter(inboxMessage.id())
                    return@forEachIndexed
                }
                // Extra separators only add parts past index 3, which are ignored; "a|b|c|d|e"
                // keeps "d" as the description.
                val splitData = custom.split("|")
                list.add(
                    InboxMessage(
                        inboxMessage.id(),
                        dateTime,
                        splitData[0].trim(),
                        splitData[1].trim(),
                        splitData[2].trim(),
                        splitData[3].trim(),
                        inboxMessage.read(),
                        inboxMessage.url()
                    )
                )
            }
            return list
        }

    override fun setFilter(index: String) {
        if (isSdkUnavailable()) return
        inboxMessageManager?.deleteMessage(index)
    }

    override fun applyFilter(index: String) {
        if (isSdkUnavailable()) return
        inboxMessageManager?.setMessageRead(index)
    }

    companion object {
        val instance = SalesforceInboxManager()
    }
}
