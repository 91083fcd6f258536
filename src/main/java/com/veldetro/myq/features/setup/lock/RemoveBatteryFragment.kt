/*
 * Shows the Yale battery-removal instructions and opens serial-number entry when Next is tapped,
 * using the host SetupLockActivity captured in onCreate.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class RemoveBatteryFragment : SetupBaseFragment() {
    private var activity: SetupLockActivity? = null

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_REMOVE_BATTERY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.remove_battery_title)
        val root = inflater.inflate(R.layout.setup_yale_lock_remove_battery_instructions, container, false)

        root.findViewById<Button>(ViewIds.removeBatteryNextButton).setOnClickListener {
            openSerialNumberEntry(it)
        }

        // The back arrow is hidden only when this screen was added under the auto-discovery tag.
        // WhatYouNeedFragment adds it under setup_yale_lock_remove_battery, so that path keeps the
        // arrow.
        setHomeUpButtonVisible(tag != "setup_yale_lock_remove_battery_auto_discovery")

        return root
    }

    /**
     * Does nothing when the fragment is detached, since activity is then null.
     */
    private fun openSerialNumberEntry(v: View) {
        activity?.changeFragment(SerialNumberFragment(), "setup_yale_lock_enter_serial_number")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
