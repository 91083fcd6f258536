/*
 * Tells the user the setup connection was lost and offers a single Try Again action that returns
 * to the previous screen. onCreate fetches the Wi-Fi and BLE setup view models from the hosting
 * activity, and onCreateView fills the base layout with the message and button. getAnalyticsScreen
 * picks the reported screen from the Wi-Fi view model's provisioning type.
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
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.TRY_AGAIN
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class LostConnectionFragment : SetupBaseFragment() {
    private val analytics: AnalyticsApi = ApiRegistry.analytics
    private lateinit var mSetupViewModel: WiFiSetupViewModel
    private lateinit var bleViewModel: SetupViewModel2

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // Maps provisioning type to a screen: for example "chub" reports
        // SMARTHUB_SETUP_LOST_CONNECTION, and any unlisted type falls back to the base class
        // screen. It reads mSetupViewModel, so it depends on onCreate having assigned it.
        return when (mSetupViewModel.provisioningType) {
            "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_LOST_CONNECTION
            "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_LOST_CONNECTION
            "hub", "smarthub", "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_LOST_CONNECTION
            else -> super.getAnalyticsScreen()
        }
    }

    /**
     * Every click, whichever view sent it, logs TRY_AGAIN and pops one entry off the back stack.
     */
    override fun onClick(v: View) {

        analytics.logSimpleEvent(DEVICE_SETUP, TRY_AGAIN)
        popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are assigned only when baseActivity is non-null.
        baseActivity?.let { activity ->
            mSetupViewModel = SetupDeviceActivity.obtainViewModel(activity)
            bleViewModel = SetupDeviceActivity.obtainBLEViewModel(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Oops_title))

        // The 0 passes no image to the shared content layout.
        setupContent(view, R.string.lost_connection, 0, R.string.TryAgain)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
