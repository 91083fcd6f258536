// Stand-in for the Salesforce Marketing Cloud SDK's MarketingCloudSdk
// (com.salesforce.marketingcloud:marketingcloudsdk), which no registry serves. The Marketing Cloud
// servers cannot be reached from here and there is nothing to set up, so the SDK is ready at once:
// requestSdk answers on the main thread with the one instance.
package com.salesforce.marketingcloud

import android.os.Handler
import android.os.Looper
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager
import com.salesforce.marketingcloud.messages.push.PushMessageManager

class MarketingCloudSdk private constructor() {

    val pushMessageManager = PushMessageManager()
    val inboxMessageManager = InboxMessageManager()

    fun interface WhenReadyListener {
        fun ready(sdk: MarketingCloudSdk)
    }

    companion object {
        private val sdk by lazy { MarketingCloudSdk() }
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance(): MarketingCloudSdk = sdk

        @JvmStatic
        fun isReady(): Boolean = true

        @JvmStatic
        fun requestSdk(listener: WhenReadyListener) {
            mainHandler.post { listener.ready(sdk) }
        }
    }
}
