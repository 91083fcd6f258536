/*
 * Shows the device-online screen for a solid-green LED and routes its two taps, logging a
 * SOLID_GREEN event before each one. The try-again button logs TRY_AGAIN and then opens pro dealer
 * setup. The help text opens the need-more-help screen with the connect-to-internet video. The
 * binding from onCreateView is what onViewCreated attaches listeners to.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.SolidGreenBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED is solid green.
 */
class SolidGreenDeviceOnlineFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it earlier throws.
     */
    private lateinit var binding: SolidGreenBinding
    /**
     * Resolved once, when the fragment instance is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.SOLID_GREEN

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SolidGreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.device_online)
        setHomeUpButtonVisible(true)
        // The try-again button feeds onNextClicked, and the help text feeds onNeedMoreHelpClicked.
        binding.tryAgainButton.setOnClickListener { onNextClicked(it) }
        binding.helpText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onNextClicked(view: View) {
        // Logs TRY_AGAIN, as the check-router screen does, rather than NEXT.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SOLID_GREEN, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)
        // Navigation is skipped when getSetupActivity() returns null; the event above is still
        // logged.
        getSetupActivity()?.openProDealerSetup()
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SOLID_GREEN, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        // Uses the connect-to-internet video under the "need_more_help" tag.
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_INTERNET), "need_more_help")
    }
}
