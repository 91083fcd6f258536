// Stand-in for the Kochava SDK's Deeplink (com.kochava.base), which no registry serves: the
// result of processing a deeplink, with the destination the app should open ("" for none).
package com.kochava.base

import org.json.JSONObject

class Deeplink internal constructor(@JvmField val destination: String) {
    @JvmField
    val raw: JSONObject = JSONObject().put("destination", destination)
}
