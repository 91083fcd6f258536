/*
 * Shows a help video with its title and two buttons, start over and contact support, each logging
 * an analytics event before handing off to the hosting SetupBaseActivity. The video and the device
 * type string both come from the arguments. A player listener switches the layout between a card
 * and full screen by rewriting ConstraintSet constraints: playing expands the video and hides the
 * action bar and extra views, and pausing restores the card. A back-press callback pauses a
 * full-screen video instead of leaving, so the first back press returns to the card.
 */
package com.veldetro.myq.features.setup.needmorehelp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.model.HelpVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

/**
 * Fragment for displaying Need More Help screen.
 * Displays video support for device setup.
 *
 */
class NeedMoreHelpFragment : BaseFragment() {

    /**
     * Set only once the player reports ready; until then, back presses always pop the screen.
     */
    private var player: YouTubePlayer? = null
    /**
     * Lazy because resources are only available once the fragment is attached; it is used as the
     * video width in card mode.
     */
    private val pixelSize by lazy { resources.getDimensionPixelSize(R.dimen.dimen_170dp) }
    private fun getVideoWidth() = pixelSize
    /**
     * Makes the NEED_MORE_HELP_VIDEO event fire on the first PLAYING state only, not on each
     * resume after a pause.
     */
    private var firstPlay = true
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    companion object {
        private const val DEVICE_TYPE = "device_type"
        private const val NEED_MORE_HELP = "need_more_help_video"

        /**
         * HelpVideo goes in as a Serializable through bundleOf and is read back with
         * getSerializable; deviceType may be null.
         */
        fun newInstance(deviceType: String?, video: HelpVideo) = NeedMoreHelpFragment().apply {
            arguments = bundleOf(DEVICE_TYPE to deviceType, NEED_MORE_HELP to video)
        }
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.NEED_MORE_HELP

    /**
     * Creates view for this class.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_need_more_help, container, false)
    }

    /**
     * Sets up the views and the video player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setTitleResource(R.string.need_more_help_title)
        setHomeUpButtonVisible(true)
        // requireArguments throws if the fragment was created without newInstance's bundle.
        val helpVideo = requireArguments().getSerializable(NEED_MORE_HELP) as HelpVideo
        val deviceType = requireArguments().getString(DEVICE_TYPE)
        val titleText = view.findViewById<TextView>(R.id.need_more_help_txt_video_title)
        val rootConstraint = view.findViewById<ConstraintLayout>(R.id.need_more_help_root_constraint)
        val startOverButton = view.findViewById<Button>(R.id.need_more_help_btn_start_over)
        val youtubePlayer = view.findViewById<YouTubePlayerView>(R.id.need_more_help_video)
        titleText.setText(helpVideo.titleResId)

        startOverButton.setOnClickListener {
            analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.START_OVER
            )
            (activity as? SetupBaseActivity)?.openProDealerSetup()
        }

        view.findViewById<View>(R.id.need_more_help_btn_contact_support).setOnClickListener {
            analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.CONTACT_SUPPORT
            )
            (activity as? SetupBaseActivity)?.openDeviceFaq(deviceType, false, "wifigdogateway" == deviceType)
        }

        // The player view observes the view lifecycle, so it follows the view's creation and
        // destruction rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(youtubePlayer)
        youtubePlayer.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                player = youTubePlayer
                // Playback starts at 0 seconds as soon as the player is ready.
                youTubePlayer.loadVideo(helpVideo.youtubeVideoId, 0f)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                when (state) {
                    PlayerConstants.PlayerState.PLAYING -> {
                        if (firstPlay) {
                            firstPlay = false
                            analytics.logSimpleEvent(
                                AnalyticsCategory.DEVICE_SETUP,
                                AnalyticsAction.NEED_MORE_HELP_VIDEO
                            )
                        }
                        // Every PLAYING state, resumes included, expands the video to full screen.
                        hideVideoCard(youtubePlayer, rootConstraint, startOverButton)
                    }
                    PlayerConstants.PlayerState.PAUSED -> {
                        showVideoCard(youtubePlayer, rootConstraint, startOverButton)
                    }
                    else -> { /* Intentionally left blank */ }
                }
            }
        })

        // Full screen is detected by the player's height being MATCH_PARENT, as set by matchParent
        // in hideVideoCard. Pausing then leads to showVideoCard through the PAUSED state, so that
        // back press returns to the card.
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, enabled = true) {
                // Handle the back button event
                if (player != null && youtubePlayer.layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    player?.pause()
                } else {
                    // Because this callback consumes the press, it has to pop the screen itself;
                    // it is removed along with the view lifecycle.
                    popBackStack()
                }
            }
    }

    private fun showVideoCard(
        youtubePlayer: YouTubePlayerView,
        rootConstraint: ConstraintLayout,
        startOverButton: Button
    ) {
        // Undoes matchParent from hideVideoCard before the constraints are rewritten.
        youtubePlayer.wrapContent()
        setActionBarVisible(true)
        startOverButton.setVisibility(View.VISIBLE)
        val constraintSet = ConstraintSet()
        // Cloning copies the current constraints, so only the ones changed below differ when
        // applyTo runs.
        constraintSet.clone(rootConstraint)
        constraintSet.setVisibility(R.id.need_more_help_video_card, View.VISIBLE)
        constraintSet.setVisibility(R.id.need_more_help_txt_description, View.VISIBLE)
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.START,
            R.id.need_more_help_video_card, ConstraintSet.START
        )
        constraintSet.connect(
        R.id.need_more_help_video, ConstraintSet.TOP,
        R.id.need_more_help_video_card, ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.END,
            R.id.need_more_help_video_card, ConstraintSet.END
        )
        // The bottom is freed so the video hangs from the card's top instead of stretching to the
        // parent's bottom.
        constraintSet.clear(R.id.need_more_help_video, ConstraintSet.BOTTOM)
        constraintSet.constrainWidth(
            R.id.need_more_help_video,
            getVideoWidth()
        )
        // A height of 0 means MATCH_CONSTRAINT, so the height follows the constraints rather than
        // a fixed size.
        constraintSet.constrainHeight(R.id.need_more_help_video, 0)
        constraintSet.applyTo(rootConstraint)
    }

    private fun hideVideoCard(
        youtubePlayer: YouTubePlayerView,
        rootConstraint: ConstraintLayout,
        startOverButton: Button
    ) {
        youtubePlayer.matchParent()
        // The action bar is hidden while the video plays and shown again by showVideoCard on
        // pause.
        setActionBarVisible(false)
        startOverButton.setVisibility(View.GONE)
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootConstraint)
        constraintSet.setVisibility(R.id.need_more_help_video_card, View.GONE)
        constraintSet.setVisibility(R.id.need_more_help_txt_description, View.GONE)
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.START,
            ConstraintSet.PARENT_ID, ConstraintSet.START
        )
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.END,
            ConstraintSet.PARENT_ID, ConstraintSet.END
        )
        // All four sides are pinned to the parent so the video fills the whole layout.
        constraintSet.connect(
            R.id.need_more_help_video, ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
        )
        // A width of 0 (MATCH_CONSTRAINT) lets the start and end constraints stretch the video
        // across the parent, replacing the fixed card width.
        constraintSet.constrainWidth(R.id.need_more_help_video, 0)
        constraintSet.applyTo(rootConstraint)
    }
}
