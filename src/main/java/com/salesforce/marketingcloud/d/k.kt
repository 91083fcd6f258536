/*
 * Static forwarders over registration.a: build one from a JSONObject, turn one back into JSON
 * through u(), and write or read an Int through p(version) and a().
 */
package com.salesforce.marketingcloud.d

import org.json.JSONException
import org.json.JSONObject

internal class k {
    companion object a {
        @JvmStatic
        fun c(registration: com.salesforce.marketingcloud.registration.a, version: Int) {
            registration.p(version)
        }

        /**
         * The constructor's JSONException passes on to the caller, since nothing is caught here.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun a(json: JSONObject): com.salesforce.marketingcloud.registration.a {
            return com.salesforce.marketingcloud.registration.a(json)
        }

        @JvmStatic
        fun b(registration: com.salesforce.marketingcloud.registration.a): JSONObject {
            return registration.u()
        }

        @JvmStatic
        fun d(registration: com.salesforce.marketingcloud.registration.a): Int {
            return registration.a()
        }
    }
}
