/*
 * Static getters and setters over the message type a. The forwarder names differ from the members
 * they call, so pair each one by its call. Dates pass as nullable both ways, so null can be read
 * and written.
 */
package com.salesforce.marketingcloud.d

import java.util.Date

internal class f {
    companion object a {
        @JvmStatic
        fun d(message: com.salesforce.marketingcloud.messages.a): Date? {
            return message.c()
        }

        @JvmStatic
        fun i(message: com.salesforce.marketingcloud.messages.a): Date? {
            return message.a()
        }

        @JvmStatic
        fun g(message: com.salesforce.marketingcloud.messages.a): Int {
            return message.g()
        }

        /**
         * The setters map as follows: b calls f, c calls d, f calls b, e calls h and h calls j. No
         * range checks are applied here to priority, status or retries.
         */
        @JvmStatic
        fun b(message: com.salesforce.marketingcloud.messages.a, priority: Int) {
            message.f(priority)
        }

        @JvmStatic
        fun c(message: com.salesforce.marketingcloud.messages.a, expires: Date?) {
            message.d(expires)
        }

        @JvmStatic
        fun f(message: com.salesforce.marketingcloud.messages.a, sent: Date?) {
            message.b(sent)
        }

        @JvmStatic
        fun e(message: com.salesforce.marketingcloud.messages.a, status: Int) {
            message.h(status)
        }

        @JvmStatic
        fun h(message: com.salesforce.marketingcloud.messages.a, retries: Int) {
            message.j(retries)
        }

        /**
         * j reads through i() and a reads through e(); nothing in the names tells which Int each
         * one returns.
         */
        @JvmStatic
        fun j(message: com.salesforce.marketingcloud.messages.a): Int {
            return message.i()
        }

        @JvmStatic
        fun a(message: com.salesforce.marketingcloud.messages.a): Int {
            return message.e()
        }
    }
}
