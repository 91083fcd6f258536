/*
 * Shows the weak-signal screen for a green-and-blue blinking LED and routes its two taps, logging
 * a BLINKING_GREEN_BLUE event before each one. Next does not call openProDealerSetup, unlike the
 * blinking-blue, check-router and solid-LED screens. It calls popFragment with the
 * "setup_provision_device" name. The help text opens the need-more-help screen with the
 * connect-to-internet video.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.BlinkingGreenBlueBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED blinks green and blue.
 */
class BlinkingGreenBlueWeakSignalFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreateView and read in onViewCreated; because it is lateinit, any earlier read
     * throws.
     */
    private lateinit var binding: BlinkingGreenBlueBinding

    /**
     * Resolved once, when the fragment instance is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Matches the category that both click handlers below log under.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.BLINKING_GREEN_BLUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BlinkingGreenBlueBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.weak_signal)
        setHomeUpButtonVisible(true)
        binding.nextButton.setOnClickListener { onNextClicked(it) }
        binding.helpText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onNextClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_GREEN_BLUE, AnalyticsEvents.AnalyticsAction.NEXT)
        // Moves by back-stack name rather than pushing a new screen; the false flag is passed
        // through as is.
        popFragment("setup_provision_device", false)
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_GREEN_BLUE, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        // Uses the same connect-to-internet video as the check-router and device-online screens.
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_INTERNET), "need_more_help")
    }
}
