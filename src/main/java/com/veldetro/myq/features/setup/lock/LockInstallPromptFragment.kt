/*
 * Plays an installation video in a WebView, choosing its address in onCreate from the lockType of
 * the hosting SetupLockActivity and loading it once onCreateView has built the view.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment

/**
 * Shows the Yale lock installation video.
 */
class LockInstallPromptFragment : SetupBaseFragment() {

    private var webView: WebView? = null
    private var activity: SetupLockActivity? = null
    private var videoUrl: String? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A host of any other class makes this cast throw, while a null activity simply yields
        // null.
        activity = getActivity() as SetupLockActivity?
        videoUrl = if (activity?.lockType == LockType.YALE_DEADBOLT) {
            "https://www.youtube.com/watch?v=vppm0FZdR1s&feature=youtu.be"
        } else if (activity?.lockType == LockType.YALE_LEVER) {
            "https://www.youtube.com/watch?v=NjEWHgNcPOk&feature=youtu.be"
        } else {
            // Any other lock type returns early, leaving videoUrl null so onCreateView loads
            // nothing.
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTitleResource(R.string.installation_video)
        val view: View = inflater.inflate(
            R.layout.setup_lock_installation_video,
            container,
            false
        )
        webView = view.findViewById(R.id.lock_installation_video_web_view)
        // The settings are applied before loadUrl below, so the page loads with JavaScript and DOM
        // storage already on.
        webView?.settings?.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            domStorageEnabled = true
        }

        if (videoUrl != null) {
            webView?.loadUrl(videoUrl!!)
        }
        return view
    }
}
