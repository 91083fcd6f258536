/*
 * Gives Java callers static entry points, through @JvmStatic on the companion, that forward
 * straight to the in-app message type b and its nested d.b without adding logic.
 */
package com.salesforce.marketingcloud.d

import org.json.JSONException
import org.json.JSONObject

internal class a {
    companion object a {
        @JvmStatic
        @Throws(JSONException::class)
        fun c(message: com.salesforce.marketingcloud.messages.iam.b): JSONObject = message.b()

        @JvmStatic
        fun a(): com.salesforce.marketingcloud.messages.iam.b.d {
            return com.salesforce.marketingcloud.messages.iam.b.d.b.a()
        }

        @JvmStatic
        fun b(message: com.salesforce.marketingcloud.messages.iam.b): String {
            return message.a()
        }
    }
}
