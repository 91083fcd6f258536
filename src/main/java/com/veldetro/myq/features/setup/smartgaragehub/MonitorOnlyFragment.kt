/*
 * Shows a setup screen for the monitor-only case. It has a help link chosen by hub type and an OK
 * button that continues to naming the device. The TransmitterLearnViewModel is scoped to the
 * hosting activity. Its deviceId is the value that SelectBrandFragment, using the same
 * activity-scoped model, writes in its onViewCreated. This fragment only reads that value when OK
 * is tapped.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import com.veldetro.myq.features.setup.NameDeviceFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class MonitorOnlyFragment : SetupBaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_MONITOR_ONLY

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * The model is created on first access, which happens in onClick. Because it is scoped to
     * baseActivity rather than to this fragment, it shares its state with the other setup screens
     * of that activity.
     */
    private val viewModel: TransmitterLearnViewModel by lazy {
        ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setTitleResource(R.string.MonitorOnlyFlag)
        setHomeUpButtonVisible(false)

        // The content and the link are set up on the view from super.onCreateView, before that
        // view is returned to the framework.
        setupContent(view, R.string.monitor_door_message, R.drawable.car_in_garage, R.string.OK)

        setupLinkText(view, R.string.see_compatibility_list)

        return view
    }

    override fun onClick(v: View?) {
        // The view is nullable here. A null view has a null id, which matches no branch, so
        // nothing happens.
        when (v?.id) {
            R.id.text_setup_link -> {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.SEE_COMPATIBILITY_LIST
                )

                // The device type comes from the first component of MyQTools.state. "hub" or
                // "smarthub" opens openAHubMonitorOnly, "chub" opens openCHubMonitorOnly, and any
                // other value, including an unknown type, falls back to the general compatibility
                // page.
                val hubType = MyQUtils.getDeviceType(MyQTools.state.first)
                when (hubType) {
                    "hub", "smarthub" -> HelpLinks.openAHubMonitorOnly(baseActivity)
                    "chub" -> HelpLinks.openCHubMonitorOnly(baseActivity)
                    else -> HelpLinks.openCompatibility(baseActivity)
                }

            }

            R.id.button_setup_next -> {
                // The serial is set on the new fragment before it is shown. It is read from the
                // shared model at tap time, so it reflects whatever the brand screen last stored.
                val fragment = NameDeviceFragment()
                fragment.setDeviceSerial(viewModel.deviceId)
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.OK
                )
                changeFragment(fragment, "setup_register_device")
            }
        }
    }

    companion object

}
