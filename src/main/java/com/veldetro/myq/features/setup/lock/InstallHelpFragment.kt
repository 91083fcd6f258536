/*
 * Help screen for installing a lock: a play button opens a video whose id comes from a string
 * resource, and Next moves on to LockDirectionFragment. The video is tried first in the YouTube
 * app through the vnd.youtube scheme. When no activity can handle that intent, the standard watch
 * URL is opened in a browser instead.
 */
package com.veldetro.myq.features.setup.lock

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageButton
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment

class InstallHelpFragment : SetupBaseFragment() {

    // Opens the video in the YouTube app, falling back to the browser.
    private fun openYoutubeVideo(id: String) {
        val intentApp = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
        val intentBrowser = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=$id"))
        try {
            startActivity(intentApp)
        } catch (ex: ActivityNotFoundException) {
            // Reached only when startActivity throws ActivityNotFoundException for the app intent.
            startActivity(intentBrowser)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.setup_help_installing_lock, container, false)

        setActionBarVisible(true)
        setTitleResource(R.string.setup)
        setHomeUpButtonVisible(true)
        setActionBarVisible(true)


        val play =
                view.findViewById<View>(R.id.play_video_button) as ImageButton

        val next =
                view.findViewById<View>(R.id.button_setup_next) as Button


        play.setOnClickListener {
            // Fades the button from full to 80% opacity as touch feedback before the video is
            // launched.
            play.startAnimation(AlphaAnimation(1.toFloat(), 0.8f))
            openYoutubeVideo(getString(R.string.lock_install_help_video_youtube_id))
        }

        next.setOnClickListener { changeFragment(LockDirectionFragment(), "setup_lock_direction") }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
