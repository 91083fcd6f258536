/*
 * Shows the setup screen for a network connection that took too long, with a single Try Again
 * button. A tap logs TRY_AGAIN and pops one back-stack entry. It pops a second entry if the BLE
 * setup model still reports an active connection. Both view models are fetched from the host
 * activity in onCreate, and onClick and getAnalyticsScreen rely on that having happened first.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TRY_AGAIN
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_NETWORK_TIMEOUT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_NETWORK_TIMEOUT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_NETWORK_TIMEOUT
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class ConnectionTimeoutFragment: SetupBaseFragment()   {
    override fun onClick(v: View)  {
        analytics.logSimpleEvent(DEVICE_SETUP, TRY_AGAIN)
        popBackStack()
        // The extra pop runs only while the BLE connection is active, so the user goes back two
        // screens instead of one.
        if (bleSetupViewModel.isConnectionActive){
            popBackStack()
        }

    }
    private lateinit var setupViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private val analytics: AnalyticsApi = ApiRegistry.analytics

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // Any provisioning type other than the two listed, including an unknown one, is reported
        // as the smart hub timeout screen.
        return when (setupViewModel.provisioningType) {
            "wifirjo" -> WRJO_SETUP_NETWORK_TIMEOUT
            "wifigdogateway" -> WGDO_SETUP_NETWORK_TIMEOUT
            else -> SMARTHUB_SETUP_NETWORK_TIMEOUT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit models must be set here, because reading them in getAnalyticsScreen or
        // onClick first would throw.
        setupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        val v = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
        // The action bar is shown but the up button is hidden, so Try Again is the only way
        // forward shown on this screen.
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.Oops_title)
        showContent(
            v,
            R.string.taking_longer_to_connect_correct_network,
            0,
            R.string.TryAgain
        )
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
