/*
 * Shows the device-online screen during setup, and its Next button moves on to
 * WifiProvisionDeviceFragment. If the BLE model's serial number identifies a chub device, the
 * screen shows the hub image and records an UNABLE_TO_REGISTER_HUB failure, both through the setup
 * model and as a property on hubSetupTracker. Any other device shows the door opener image and
 * records nothing. The BLE model is fetched in onCreate and read in onCreateView.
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
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen.CHUB_SETUP_ACCOUNT_ADD_ERROR
import myq.sdk.internal.api.tracker.other.HubTracker.HubError.UNABLE_TO_REGISTER_HUB
import myq.sdk.internal.api.tracker.other.HubTracker.HubNetworkError.ACCOUNT_ADD_ERROR

class DeviceOnlineFragment : SetupBaseFragment() {

    override fun onClick(view: View)  {
        // Replaces this screen with the provisioning step under the "setup_provision_device" tag.
        changeFragment2(WifiProvisionDeviceFragment(), "setup_provision_device")
    }
    private lateinit var bleSetupViewModel: SetupViewModel2

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // The same screen constant is returned whether or not the device is a chub.
        return CHUB_SETUP_ACCOUNT_ADD_ERROR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        setTitleResource(R.string.device_online)
        setHomeUpButtonVisible(true)

        val serialNumber = bleSetupViewModel.serialNumber
        // Only the chub branch records a failure, so opening this screen for other devices reports
        // no error.
        if (MyQUtils.isChubDevice(serialNumber)) {
            showContentWithImage(v, 0,
                R.drawable.wifi_chub,
                R.string.Next,
                R.string.device_online_meesage)

            val error = UNABLE_TO_REGISTER_HUB
            val deviceType = bleSetupViewModel.deviceType
            // Passes the model's own device type together with the hub error value.
            bleSetupViewModel.trackConnectionFailure(deviceType, error.value)

            // This failure goes through hubSetupTracker, while ProvisionErrorFragment reports through
            // wgdoSetupTracker.
            ApiRegistry.analytics.hubSetupTracker.addProperty(error.value, ACCOUNT_ADD_ERROR.value)

        } else {
            showContentWithImage(v, 0,
                R.drawable.gdo_beep,
                R.string.Next,
                R.string.device_online_meesage)

        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
