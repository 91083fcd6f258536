/*
 * Static forwarders over the inbox message type a that read two nullable Strings and one Int and
 * set three Boolean flags.
 */
package com.salesforce.marketingcloud.d

internal class b {
    companion object a {
        @JvmStatic
        fun a(message: com.salesforce.marketingcloud.messages.inbox.a): String? {
            return message.f()
        }

        /**
         * Forwarder names don't match the member they call (b calls e, d calls a, f calls b), so
         * match each one by its call rather than its name. Each flag is passed through as given.
         */
        @JvmStatic
        fun b(message: com.salesforce.marketingcloud.messages.inbox.a, read: Boolean) {
            message.e(read)
        }

        @JvmStatic
        fun d(message: com.salesforce.marketingcloud.messages.inbox.a, deleted: Boolean) {
            message.a(deleted)
        }

        @JvmStatic
        fun f(message: com.salesforce.marketingcloud.messages.inbox.a, pinned: Boolean) {
            message.b(pinned)
        }

        @JvmStatic
        fun c(message: com.salesforce.marketingcloud.messages.inbox.a): Int {
            return message.g()
        }

        @JvmStatic
        fun e(message: com.salesforce.marketingcloud.messages.inbox.a): String? {
            return message.d()
        }
    }
}
