/*
 * Shows the check-router screen for a blinking-green LED and routes its two taps, logging a
 * BLINKING_GREEN event before each one. The try-again button logs TRY_AGAIN rather than NEXT and
 * then opens pro dealer setup. The help text opens the need-more-help screen with the
 * connect-to-internet video. The binding is built in onCreateView and used by onViewCreated, so
 * that lifecycle order must hold.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentCheckRouterBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED blinks green.
 */
class BlinkingGreenCheckRouterFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var binding: FragmentCheckRouterBinding

    /**
     * Resolved once, when the fragment instance is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.BLINKING_GREEN

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCheckRouterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.check_router)
        setHomeUpButtonVisible(true)
        // The try-again button is routed to onNextClicked, so both tap paths share the two
        // handlers below.
        binding.tryAgainButton.setOnClickListener { onNextClicked(it) }
        binding.tryThisText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onNextClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_GREEN, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)
        // If getSetupActivity() returns null, the event is still logged but no navigation happens.
        getSetupActivity()?.openProDealerSetup()
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_GREEN, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        // Opens help with the connect-to-internet video under the "need_more_help" tag.
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_INTERNET), "need_more_help")
    }
}
