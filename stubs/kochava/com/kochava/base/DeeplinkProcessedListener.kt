// Stand-in for the Kochava SDK's DeeplinkProcessedListener (com.kochava.base), which no registry
// serves: called on the main thread with the processed deeplink.
package com.kochava.base

fun interface DeeplinkProcessedListener {
    fun onDeeplinkProcessed(deeplink: Deeplink)
}
