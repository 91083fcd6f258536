/*
 * Shows the firmware-update-complete screen and, on Continue, hands setup to AddDeviceActivity at
 * the next step. The gateway id is read from the arguments in onCreate. The shared
 * WiFiSetupViewModel is bound in onViewCreated, so click handling relies on the view already
 * existing. The target step depends on whether any gateway devices are registered and whether the
 * view model still holds a non-empty lastSsid. A pending lock is passed on and then cleared from
 * the view model.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SmartHubFirmwareUpdateCompleteFragment : SetupBaseFragment() {

    /**
     * Assigned in onViewCreated, and read by hasLockSerial and clearSetupFields; touching it
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var setupViewModel: WiFiSetupViewModel

    private var deviceId: String = ""

    override fun getAnalyticsScreen() =
        AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_FIRMWARE_UPDATE_COMPLETE

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Re-queried from the device API on every read, so each click sees the current gateway list.
     */
    private val hasHubs: Boolean get() = ApiRegistry.deviceApi.gatewayDevices.isNotEmpty()

    /**
     * Runs only after the values are copied into the intent, so the next pass through this screen
     * sees hasLockSerial as false.
     */
    private fun clearSetupFields() {
        setupViewModel.apply {
            passphrase = ""
            lastSsid = ""
        }
    }

    /**
     * Null and "" both count as no lock; any other lastSsid value is forwarded as the lock serial
     * number.
     */
    private val hasLockSerial: Boolean get() = !setupViewModel.lastSsid.isNullOrEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deviceId = arguments?.getString("device_id", "")?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)

        setTitleResource(R.string.update_complete)
        setHomeUpButtonVisible(false)

        showSetupContent(
            view,
            R.string.chub_device_firmware_update_complete_msg,
            R.drawable.check,
            R.string.continue_setup
        )
    }

    override fun onClick(v: View?) {
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.CONTINUE_SETUP
        )
        val intent = Intent(activity, AddDeviceActivity::class.java)

        // The branch order matters. With no gateways, the flow goes to door_sensor_start even if a
        // lock serial is pending; the lock branch is reached only when at least one gateway
        // exists.
        when {
            !hasHubs -> {
                intent.putExtra("target_fragment", "door_sensor_start")
                intent.putExtra("gateway_id", deviceId)
            }
            hasLockSerial -> {
                intent.putExtra("target_fragment", "bhub_lock_pairing")
                intent.putExtra("gateway_id", deviceId)
                intent.putExtra("lock_serial_number", setupViewModel.lastSsid)
                // The view model's passphrase is what travels as the lock id.
                intent.putExtra("lock_id", setupViewModel.passphrase)
                // The extras already hold the string values, so clearing the view model afterwards
                // does not empty them.
                clearSetupFields()
            }
            else -> {
                intent.putExtra("target_fragment", "add_lock_gdo")
                intent.putExtra("gateway_id", deviceId)
            }
        }
        startActivity(intent)
        // Applies the slide transition to the activity switch just started.
        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    companion object {
        @JvmStatic
        fun newInstance(gatewayId: String) =
            SmartHubFirmwareUpdateCompleteFragment().apply {
                arguments = bundleOf("device_id" to gatewayId)
            }
    }
}
