/*
 * Asks the user whether the opener is beeping after a reconnect attempt during Wi-Fi setup, and
 * picks the next setup screen from the answer. onCreate obtains the shared Wi-Fi setup view model
 * from the activity, onCreateView wires both answer buttons to this fragment and bumps the view
 * model's reconnect counter, and onClick logs an analytics event before routing. Routing depends
 * on both the button pressed and whether the view model reports a completed reconnect.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.wifigdo.WifiGdoSetupStepFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class ProgressCheckFragment : BaseFragment(), View.OnClickListener {

    private val api = ApiRegistry.analyticsApi

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here so the lateinit field is ready before onCreateView and onClick use it;
        // touching it earlier would throw.
        setupViewModel = SetupDeviceActivity.createSetupViewModel(baseActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.progress_check, container, false)
        view?.findViewById<Button>(R.id.yes_beep_button)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.no_beep_button)?.setOnClickListener(this)
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setCustomTitle("Progress Check")
        // Runs each time the view is built, so a return to this screen through the back stack
        // counts as another reconnect.
        setupViewModel.incrementReconnectCount()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.WGDO_SETUP_NETWORK_TIMEOUT
    }

    override fun onClick(v: View) {
        val id: Int = v.getId()
        if (id == R.id.yes_beep_button) {
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.HEARING_BEEPS
            )
            // Hearing beeps with a reconnect moves on to the ladder step; without one, going back
            // lets the user retry the previous step.
            if (setupViewModel.hasReconnected()) {
                changeFragment(WifiGdoSetupStepFragment.newInstance(true), "setup_wgdo_grab_ladder")
            } else {
                popBackStack()
            }
        } else if (id == R.id.no_beep_button) {
            api.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.NOT_HEARING_BEEPS
            )
            // Not hearing beeps differs from the yes branch only when there was no reconnect: the
            // user is sent to the provisioning error screen instead of back.
            if (setupViewModel.hasReconnected()) {
                changeFragment(WifiGdoSetupStepFragment.newInstance(true), "setup_wgdo_grab_ladder")
            } else {
                changeFragment(ProvisionErrorFragment(), "provision_wgdo_error_resolution")
            }
        }
    }

    private lateinit var setupViewModel: WiFiSetupViewModel
}
