/*
 * Shows an information screen about 2.4 GHz networks whose only button is OK. A tap logs OK and
 * pops one back-stack entry. The analytics screen depends on the setup model's provisioning type.
 * That model is assigned in onCreateView, so getAnalyticsScreen only works once the view has been
 * created. Reading the lateinit field before then throws.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.OK
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_2_4GHZ_INFO
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_2_4GHZ_INFO
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_2_4GHZ_INFO
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.external.api.AnalyticsApi

class Setup2GhzInfoFragment : SetupBaseFragment()  {
    override fun onClick(v: View)  {
        analytics.logSimpleEvent(DEVICE_SETUP, OK)
        popBackStack()
    }
    private lateinit var setupViewModel: WiFiSetupViewModel
    private val analytics: AnalyticsApi = ApiRegistry.analytics

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // "chub" and "smarthub" share one screen, and any other type falls back to the base
        // class's screen.
        return when (setupViewModel.provisioningType) {
            "wifigdogateway" -> WGDO_SETUP_2_4GHZ_INFO
            "wifirjo" -> WRJO_SETUP_2_4GHZ_INFO
            "chub", "smarthub" -> SMARTHUB_SETUP_2_4GHZ_INFO
            else -> super.getAnalyticsScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        val v = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
        setTitleResource(R.string.title_2_4GHz)
        // The model is assigned here rather than in onCreate, which is what ties
        // getAnalyticsScreen to the view lifecycle.
        setupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        showContent(v, R.string.setup_2_4GHz_message, 0, R.string.OK)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
