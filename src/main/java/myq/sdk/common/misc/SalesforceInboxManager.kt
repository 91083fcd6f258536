package myq.sdk.common.misc

import com.salesforce.marketingcloud.MarketingCloudSdk

class SalesforceInboxManager : ItemProvider {
    private
    val marketingCloudSdk get() = MarketingCloudSdk.i()
    private
    val inboxMessageManager get() = marketingCloudSdk?.inboxMessageManager

    private fun isSdkUnavailable() : Boolean {
        return MarketingCloudSdk.q().not()
    }


    override val count: Int
        get() {
            if (isSdkUnavailable()) return 0
            return inboxMessageManager?.i() ?: 0
        }

    override val items: ArrayList<InboxMessage>
        get() {
            val list = ArrayList<InboxMessage>()
            if (isSdkUnavailable()) return list
            marketingCloudSdk?.inboxMessageManager?.messages?.forEachIndexed { _, inboxMessage ->
                if (inboxMessage == null) return@forEachIndexed
                val dateTime = MyQUtils.formatCreatedDate(inboxMessage.l().toString())
                val custom = inboxMessage.n()
                if (custom == null) {
                    return@forEachIndexed
                }
                // Custom payload is "imageSource|title|subtitle|description"; malformed messages are deleted
                if (custom.contains("|") == false || custom.count { it == '|' } < 3) {
                    setFilter(inboxMessage.j())
                    return@forEachIndexed
                }
                val splitData = custom.split("|")
                list.add(
                    InboxMessage(
                        inboxMessage.j(),
                        dateTime,
                        splitData[0].trim(),
                        splitData[1].trim(),
                        splitData[2].trim(),
                        splitData[3].trim(),
                        inboxMessage.k(),
                        inboxMessage.p()
                    )
                )
            }
            return list
        }

    override fun setFilter(index: String) {
        if (isSdkUnavailable()) return
        inboxMessageManager?.c(index)
    }

    override fun applyFilter(index: String) {
        if (isSdkUnavailable()) return
        inboxMessageManager?.h(index)
    }

    companion object {
        val instance = SalesforceInboxManager()
    }
}
