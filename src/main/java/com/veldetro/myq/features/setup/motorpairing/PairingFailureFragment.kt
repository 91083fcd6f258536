/*
 * Shown when the opener cannot be paired. It reports UNABLE_TO_PAIR_OPENER to the video keypad
 * setup tracker, and its Try Again button logs the tap and pops this fragment off.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.internal.api.tracker.other.VkpTracker

class PairingFailureFragment : SetupBaseFragment() {
    private val trackerApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.VKP_SETUP_PAIRING_FAILURE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.vkp_unable_to_pair_title)

        setupInstructions(
            view, R.string.vkp_unable_to_pair_message,
                R.drawable.vkp_no_light, R.string.TryAgain)

        val vkpError = VkpTracker.VkpError.UNABLE_TO_PAIR_OPENER
        // This runs in onViewCreated, so the error is reported again each time the view is
        // recreated, not only once per failure.
        trackerApi.videoKeypadSetupTracker.reportError(vkpError.value)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Clicks from any other view are ignored.
            if (v.id == R.id.button_setup_next) {
                trackerApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.TRY_AGAIN)
                popFragment(null, true)
            }
        }
    }
}
