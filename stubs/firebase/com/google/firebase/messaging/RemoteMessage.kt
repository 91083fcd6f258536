// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
// which no registry serves: a push message as the messaging service hands it on, read from the
// extras of the intent that delivered it.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The data payload: every string extra but the "google."/"gcm." ones, "from" and "collapse_key". */
    val data: Map<String, String> by lazy {
        bundle.keySet()
            .filter { key -> !key.startsWith("google.") && !key.startsWith("gcm.") && key != "from" && key != "collapse_key" }
            .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
            .toMap()
    }
}
