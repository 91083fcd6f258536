/*
 * Static forwarders into the notification type c: one sets an Int on an instance through j, and
 * two build results through its companion J.
 */
package com.salesforce.marketingcloud.d

internal class h {
    companion object a {
        @JvmStatic
        fun c(message: com.salesforce.marketingcloud.notifications.c, id: Int) {
            message.j(id)
        }

        /**
         * The return type is inferred from J.b, so changing that signature changes this one too.
         */
        @JvmStatic
        fun b(data: Map<String, String>) = com.salesforce.marketingcloud.notifications.c.J.b(data)

        @JvmStatic
        fun a(message: com.salesforce.marketingcloud.messages.a, region: com.salesforce.marketingcloud.messages.c) =
                com.salesforce.marketingcloud.notifications.c.J.a(message, region)
    }
}
