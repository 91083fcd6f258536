/*
 * Shows the step after a WGDO hard reset that asks whether the unit beeped, and routes the user on
 * from it. onViewCreated fills the shared setup layout with a description, image, Next button and
 * a "didn't hear beep" link. onClick handles both controls, logging a DEVICE_SETUP analytics event
 * before acting: Next pops back to the entry tagged "setup_wgdo_wall_control", and the link opens
 * the FAQ for "wifigdogateway".
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NEXT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.NO_BEEP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class HardResetBeepFragment : SetupBaseFragment() {

    private val analytics: AnalyticsApi = ApiRegistry.analytics

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_HARD_RESET_BEEP
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        // view may be null, and a null or unmatched id falls through both branches, so the click
        // is ignored.
        when (view?.id) {
            R.id.button_setup_next -> {
                analytics.logSimpleEvent(DEVICE_SETUP, NEXT)
                popFragment("setup_wgdo_wall_control", false)
            }
            R.id.text_setup_link -> {
                analytics.logSimpleEvent(DEVICE_SETUP, NO_BEEP)
                setupActivity.showDeviceFaqForDevice("wifigdogateway")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setHomeUpButtonVisible(true)
        setTitleResource(R.string.Beep)

        setupContent(view, R.string.wgdo_hard_reset_beep_description, R.drawable.gdo_beep, R.string.Next)
        setupLinkText(view, R.string.Didnt_hear_beep)

    }


}
