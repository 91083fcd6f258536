/*
 * Static two-argument form that returns whatever self.a(other) returns, so argument order follows
 * that call.
 */
package com.salesforce.marketingcloud.d

internal class e {
    companion object a {
        @JvmStatic
        fun a(self: com.salesforce.marketingcloud.c, other: com.salesforce.marketingcloud.c): Boolean {
            return self.a(other)
        }
    }
}
