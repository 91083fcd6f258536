/*
 * Static forwarders that return what a.m.b() and a.m.a() produce, with no caching or checks added
 * here.
 */
package com.salesforce.marketingcloud.d

internal class c {
    companion object a {
        @JvmStatic
        fun a(): com.salesforce.marketingcloud.a {
            return com.salesforce.marketingcloud.a.m.b()
        }

        @JvmStatic
        fun b(): com.salesforce.marketingcloud.a.b = com.salesforce.marketingcloud.a.m.a()
    }
}
