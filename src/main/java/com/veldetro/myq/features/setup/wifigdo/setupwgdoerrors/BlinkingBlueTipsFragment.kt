/*
 * Shows the blinking-blue tips screen and turns its two taps into navigation, logging a
 * BLINKING_BLUE analytics event before each one. The binding created in onCreateView is the one
 * onViewCreated wires up, so the listeners depend on onCreateView having run first. The primary
 * button leads on to pro dealer setup. The title text opens the need-more-help screen with the
 * connect-to-app video.
 */
package com.veldetro.myq.features.setup.wifigdo.setupwgdoerrors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.BlinkingBlueFragmentBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.needmorehelp.NeedMoreHelpFragment
import com.veldetro.myq.model.HelpVideo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Setup help screen shown when the device LED blinks blue.
 */
class BlinkingBlueTipsFragment : SetupBaseFragment() {

    /**
     * Assigned only in onCreateView; because it is lateinit, reading it earlier throws.
     */
    private lateinit var binding: BlinkingBlueFragmentBinding

    private val api: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.BLINKING_BLUE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the inflated view to the fragment manager.
        binding = BlinkingBlueFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.tips)
        setHomeUpButtonVisible(true)
        binding.actionButton.setOnClickListener { onNextClicked(it) }
        // The title text is what opens help here; there is no separate link view.
        binding.titleText.setOnClickListener { onNeedMoreHelpClicked(it) }
    }

    private fun onNextClicked(view: View) {
        // The event is logged first, so it is recorded even when getSetupActivity() returns null
        // and the safe call skips navigation.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_BLUE, AnalyticsEvents.AnalyticsAction.NEXT)
        getSetupActivity()?.openProDealerSetup()
    }

    private fun onNeedMoreHelpClicked(view: View) {
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.BLINKING_BLUE, AnalyticsEvents.AnalyticsAction.NEED_MORE_HELP)
        changeFragment(NeedMoreHelpFragment.newInstance("wifigdogateway", HelpVideo.WGDO_CONNECT_TO_MYQ_APP), "need_more_help")
    }
}
