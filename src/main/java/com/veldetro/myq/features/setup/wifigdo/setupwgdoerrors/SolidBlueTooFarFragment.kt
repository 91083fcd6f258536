/*
 * Shows the too-far-away screen for a solid-blue LED and routes its two taps, logging a SOLID_BLUE
 * event before each one. Next opens pro dealer setup through the setup activity. The help text
 * opens the need-more-help screen with the connect-to-app video. Listeners are attached in
 * onViewCreated to the binding that onCreateView created.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.SolidBlueBaseBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED is solid blue.
 */
class SolidBlueTooFarFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it earlier throws.
     */
    private lateinit var binding: SolidBlueBaseBinding
    /**
     * Resolved once, when the fragment instance is constructed.
     */
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Matches the SOLID_BLUE category that both handlers log under.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.SOLID_BLUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SolidBlueBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.too_far_away)
        setHomeUpButtonVisible(true)

        // Listeners are attached after the action bar and title are set; the binding already
        // exists at this point.
        binding.nextButton.setOnClickListener { onNextClicked(it) }
        binding.helpText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onNextClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SOLID_BLUE, AnalyticsEvents.AnalyticsAction.NEXT)
        // When getSetupActivity() returns null, the event is still logged but the screen stays
        // put.
        getSetupActivity()?.openProDealerSetup()
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SOLID_BLUE, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        // Pushes help under the "need_more_help" tag used by every screen here.
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_MYQ_APP), "need_more_help")
    }
}
