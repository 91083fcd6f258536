/*
 * Shows the try-this screen for an unlit LED and routes its two taps, logging a NO_LIGHT event
 * before each one. The action button goes back by the "setup_wgdo_wall_control" back-stack name
 * instead of opening pro dealer setup. The title text opens the need-more-help screen with the
 * connect-to-app video. The binding comes from onCreateView, and the listeners are attached in
 * onViewCreated.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.NoLightBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED is off.
 */
class NoLightTryThisFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it earlier throws.
     */
    private lateinit var binding: NoLightBinding

    /**
     * Resolved once, when the fragment instance is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.NO_LIGHT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NoLightBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.try_this)
        setHomeUpButtonVisible(true)
        // The action button is routed to onWallControlClicked, not to a handler named
        // onNextClicked.
        binding.actionButton.setOnClickListener { onWallControlClicked(it) }
        binding.titleText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onWallControlClicked(view: View) {
        // Logs NEXT as its action, the same one the other screens use for their forward button.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.NO_LIGHT, AnalyticsEvents.AnalyticsAction.NEXT)
        // Navigates by back-stack name; the false flag is passed through as is.
        popFragment("setup_wgdo_wall_control", false)
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.NO_LIGHT, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        // Uses the connect-to-app video, like the blinking-blue and solid-blue screens.
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_MYQ_APP), "need_more_help")
    }
}
