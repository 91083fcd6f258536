/*
 * Shows the remove-the-tab instruction during hub sensor setup and then advances to the door
 * sensor test. Creating the view sets the title, the up button and the shared setup content. It
 * also writes to MyQTools.state and reports to the hub setup tracker that sensor setup has
 * started. The Next click logs an analytics event and replaces this screen with
 * SmartHubTestSensorFragment.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class RemoveTabFragment : SetupBaseFragment() {

    companion object {}

    private val analytics = ApiRegistry.trackerApi

    override fun getAnalyticsScreen() = AnalyticsScreen.SMARTHUB_SETUP_REMOVE_TAB

    override fun onClick(v: View) {
        // Navigates only while attached to an activity; otherwise the click is ignored and nothing
        // is logged.
        if (activity != null) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT)
            changeFragment2(SmartHubTestSensorFragment(), "sgh_test_door_sensor")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.remove_tab)
        setHomeUpButtonVisible(true)

        // The image depends on DeviceTypes.isChubGateway; both variants use the same text and
        // button.
        setupContent(view,
                R.string.pull_tab_on_sensor,
                if (DeviceTypes.isChubGateway) R.drawable.chub_pull_tab_sensor
                else R.drawable.pull_tab_sensor,
                R.string.Next
        )

        // Runs each time the view is created, so a new view of this screen repeats both the state
        // write and the tracking call.
        MyQTools.state.second = ""
        analytics.hubSetupTracker.trackSensorSetupStarted()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
