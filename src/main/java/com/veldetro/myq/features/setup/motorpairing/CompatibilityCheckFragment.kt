/*
 * Asks the user whether their opener passes a compatibility check and sends them forward based on
 * the answer. The Next button counts as "yes": it logs YES and opens device selection for the
 * WGDOS category. The link counts as "no": it logs NO and goes to WhatYouNeedFragment. When the
 * view is created, the screen view is reported to Kochava and both click listeners are attached.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupSelectDeviceFragment
import com.veldetro.myq.features.setup.WhatYouNeedFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

class CompatibilityCheckFragment : SetupBaseFragment() {

    private val trackerApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.VKP_SETUP_COMPATIBILITY
    }

    override fun onClick(v: View) {
        // Both vals are declared without initial values. Each matching branch assigns both, and
        // the else branch returns, so changeFragment only runs once both are set.
        val fragment: BaseFragment
        val tag: String
        when (v.id) {
            R.id.button_setup_next -> {
                trackerApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.YES)

                val options = SetupSelectDeviceFragment.Options(
                    DeviceCategory.WGDOS
                )
                fragment = SetupSelectDeviceFragment.newInstance(options)
                // Each destination is passed to changeFragment under its own tag.
                tag = "setup_other_device"
            }
            R.id.text_setup_link -> {
                trackerApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NO)
                fragment = WhatYouNeedFragment()
                tag = "setup_get_started"
            }
            else -> return
        }
        changeFragment(fragment, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_vkp_wgdo_compatibility_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitleResource(R.string.compatibility_check)
        trackerApi.kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_SCREEN.value)
        view.findViewById<View>(R.id.button_setup_next).setOnClickListener(this)
        view.findViewById<View>(R.id.text_setup_link).setOnClickListener(this)
    }
}
