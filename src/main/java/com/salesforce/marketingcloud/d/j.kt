/*
 * Static forwarders for the region type messages.c. They create a region from a center and an Int
 * radius through companion D, write a Boolean with a(active) and read it back with b().
 */
package com.salesforce.marketingcloud.d

internal class j {
    companion object a {
        @JvmStatic
        fun a(center: com.salesforce.marketingcloud.location.b, radius: Int): com.salesforce.marketingcloud.messages.c {
            return com.salesforce.marketingcloud.messages.c.D.a(center, radius)
        }

        @JvmStatic
        fun b(region: com.salesforce.marketingcloud.messages.c, active: Boolean) {
            region.a(active)
        }

        @JvmStatic
        fun c(region: com.salesforce.marketingcloud.messages.c): Boolean {
            return region.b()
        }
    }
}
