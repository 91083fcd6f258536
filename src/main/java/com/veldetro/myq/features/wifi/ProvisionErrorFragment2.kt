/*
 * Shows a provisioning error screen whose message, button text and next step depend on the
 * fragment tag and the shared setup view model. onCreate gets the SetupViewModel2, which onClick
 * and getAnalyticsScreen later read. onCreateView uses the falcon camera strings when the tag is
 * "falcon_camera_provision_error" and generic strings otherwise. A click logs a NEXT analytics
 * event and then picks the following screen.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

@Suppress("MemberVisibilityCanBePrivate")
class ProvisionErrorFragment2 : SetupBaseFragment() {
    private lateinit var bleSetupViewModel: SetupViewModel2
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created in onCreate so that it exists before onClick or
        // getAnalyticsScreen reads it.
        bleSetupViewModel = SetupDeviceActivity.createMainViewModel(getBaseActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val parent = super.onCreateView(inflater, container, savedInstanceState)
        setActionBarVisible(true)
        setTitleResource(R.string.Sorry)
        setHomeUpButtonVisible(false)
        val messageId: Int
        val buttonResId: Int
        if(tag == "falcon_camera_provision_error"){
            messageId = R.string.something_went_wrong_falcon
            buttonResId = R.string.Start_Over
        }else{
            messageId = R.string.something_went_wrong
            buttonResId = R.string.Next
        }
        // This fills the view returned by super.onCreateView with the message and button text
        // chosen above.
        setErrorContent(parent, messageId, 0, buttonResId)
        return parent
    }

    override fun onClick(v: View) {
        analyticsTracker.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                AnalyticsEvents.AnalyticsAction.NEXT)
        when {
            // This case is tested first, so a reported network error on a "chub" device goes to
            // DeviceOnlineFragment even when the tag is the falcon one.
            bleSetupViewModel.isNetworkErrorReported && bleSetupViewModel.deviceType.equals("chub") -> {
                changeFragment2(DeviceOnlineFragment(),"setup_error_device_online")
            }

            // With the falcon tag, setup restarts through SessionActivity; if the activity is some
            // other type, the ?. call does nothing.
            tag == "falcon_camera_provision_error" -> {
                (activity as? SessionActivity)?.openDeviceSetup(false)
            }

            else -> {
                // Every remaining case opens the error checklist.
                changeFragment2(SetupErrorCheckListFragment(),"provision_error_resolution")
            }
        }
    }
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // Only "chub" and "wifigdogateway" get their own screens, and any other device type falls
        // back to the base class screen.
        return when (bleSetupViewModel.deviceType) {
            "chub" -> AnalyticsEvents.AnalyticsScreen.CHUB_SETUP_ERROR
            "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_ERROR
            else -> super.getAnalyticsScreen()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
