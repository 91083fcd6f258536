/*
 * Shows the WGDO hard reset instructions and moves on to the beep step. It inflates its own layout
 * instead of calling the base class onCreateView. It adds an icon to the locate-button text and
 * wires the Next button directly in onViewCreated. Tapping Next logs NEXT and changes to
 * HardResetBeepFragment under the tag "wgdo_hard_reset_beep".
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ViewUtils
import androidx.core.content.ContextCompat
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NEXT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class WgdoHardResetFragment : SetupBaseFragment() {

    private val analytics: AnalyticsApi = ApiRegistry.analytics

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_HARD_RESET_INSTRUCTION
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wgdo_hard_reset, container, false)
    }

    private fun onNextClicked(view: View) {
        analytics.logSimpleEvent(DEVICE_SETUP, NEXT)
        changeFragment(HardResetBeepFragment(), "wgdo_hard_reset_beep")
    }

    private fun applyLocateButtonStyle(view: View) {
        with(view) {
            // If the drawable cannot be loaded, the method returns early and the text keeps its
            // layout content without an icon.
            val icon = ContextCompat.getDrawable(requireContext(), R.drawable.learn_button_yellow) ?: return
            val icons = listOf(icon)
            // One icon and one placement character, '@', are handed to ViewUtils.insertIcons
            // together for the locate button text.
            val placements = listOf('@')

            val callToActionText = findViewById<TextView>(R.id.wgdo_hard_reset_locate_button_text)
            ViewUtils.insertIcons(callToActionText, icons, placements)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setHomeUpButtonVisible(true)
        setTitleResource(R.string.wgdo_hard_reset_prompt_title)
        applyLocateButtonStyle(view)

        // The click goes to onNextClicked through this listener rather than through an onClick
        // override, because this fragment builds its own layout.
        view.findViewById<View>(R.id.button_setup_next).setOnClickListener {
            onNextClicked(it)
        }

    }

}
