// Stand-in for the Salesforce Marketing Cloud SDK's PushMessageManager
// (com.salesforce.marketingcloud:marketingcloudsdk), which no registry serves: whether marketing
// pushes are wanted, the push token, and the pushes that Marketing Cloud sent (data "_sid" = "SFMC").
// No Marketing Cloud server is reached, so the token is only kept and a push is only logged.
package com.salesforce.marketingcloud.messages.push

import android.util.Log
import com.google.firebase.messaging.RemoteMessage

class PushMessageManager internal constructor() {

    @Volatile
    var isPushEnabled: Boolean = true
        private set

    @Volatile
    var pushToken: String? = null
        private set

    fun enablePush() {
        isPushEnabled = true
    }

    fun disablePush() {
        isPushEnabled = false
    }

    fun setPushToken(token: String) {
        pushToken = token
    }

    /** True when the message is a Marketing Cloud push, which is handled here and not by the app. */
    fun handleMessage(message: RemoteMessage): Boolean {
        if (!isMarketingCloudPush(message)) return false
        if (isPushEnabled) {
            Log.i(TAG, "Marketing Cloud push ${message.data["_m"]}: ${message.data["alert"]}")
        }
        return true
    }

    companion object {
        private const val TAG = "MarketingCloud"

        @JvmStatic
        fun isMarketingCloudPush(message: RemoteMessage): Boolean = message.data["_sid"] == "SFMC"
    }
}
