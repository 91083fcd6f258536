/*
 * Shows the step asking the user to locate the remote transmitter. The Found it button logs the
 * action and moves on to the learn-button step, and any other click is passed to
 * SetupBaseFragment.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.os.Bundle
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.smartgaragehub.LearnButtonFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.FOUND_IT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class LocateTransmitterFragment: SetupBaseFragment() {

    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCustomTitle(getString(R.string.locate_transmitter))
        setHomeUpButtonVisible(true)
        // The arguments are the instruction text, the transmitter image, and the label shown on
        // the step's button.
        setStepContent(view, R.string.find_remote_transmitter, R.drawable.ic_transmitter, R.string.found_it)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_setup_next -> {
                trackerApi.logSimpleEvent(DEVICE_SETUP, FOUND_IT)
                // The learn-button step is pushed under the tag "tag_sgh_push_button".
                changeFragment(LearnButtonFragment.newInstance(), "tag_sgh_push_button")
            }
            else -> super.onClick(v)
        }

    }

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.LOCATE_TRANSMITTER

    fun clearViews() {
        viewCache.clear()
    }

    val viewCache = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
