/*
 * Shows a web page's fullscreen view by adding it over the container given at construction, and
 * removes it when the page leaves fullscreen. An optional listener is told about each change. The
 * shown flag links the two callbacks, so a hide with no prior show does nothing.
 */
package com.veldetro.myq.features.motion_events

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

open class FullscreenChromeClient(webView: ViewGroup) : WebChromeClient() {
    private var customViewShown = false
    private var customView: FrameLayout? = null
    private var listener: FullscreenListener? = null
    private var container: ViewGroup? = webView

    fun setListener(callback: FullscreenListener) {
        this.listener = callback
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        if (customViewShown) {
            container?.removeView(customView)
            customViewShown = false
            listener?.onFullscreenChanged(false)
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Only a FrameLayout is placed; any other view leaves the state unchanged and the listener
        // is not told.
        if (view is FrameLayout) {
            customViewShown = true
            customView = view

            container?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener?.onFullscreenChanged(true)
        }
    }

    interface FullscreenListener {
        fun onFullscreenChanged(fullscreen: Boolean)
    }
}
