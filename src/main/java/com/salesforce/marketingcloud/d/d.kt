/*
 * Passes the three nullable strings to s.h unchanged and in the same order.
 */
package com.salesforce.marketingcloud.d

import com.salesforce.marketingcloud.s

internal class d {
    companion object a {
        @JvmStatic
        fun a(priority: String?, tag: String?, message: String?) {
            s.h(priority, tag, message)
        }
    }
}
