/*
 * Shows the Wi-Fi reset instructions for the video keypad gateway. A tap starts a chain of checks
 * in this order: location services, then Bluetooth being on, then Bluetooth permission. Only after
 * all three pass does it log RESET_WIFI, ask the BLE view model to connect to the hub id held by
 * the Wi-Fi view model, and move to ConnectingToDeviceFragment. Both view models come from
 * SetupDeviceActivity helpers in onCreate, and BLE listening starts there with device type
 * "vkpgateway".
 */
package com.veldetro.myq.features.setup.motorpairing

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class ResetWifiFragment : SetupBaseFragment() {

    /**
     * Both view models are lateinit and are set in onCreate, before any click or permission
     * callback can read them.
     */
    private lateinit var wifiSetupViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private fun onBluetoothPermissionResult(permissionResult: Int) {
        // A denied result does nothing; the user stays on this screen and can tap again to repeat
        // the whole chain.
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            trackerApi.logSimpleEvent(
                AnalyticsCategory.DEVICE_SETUP,
                AnalyticsAction.RESET_WIFI
            )
            val hubId = wifiSetupViewModel.hubId
            bleSetupViewModel.connectDeviceDelayed(hubId)

            changeFragment(
                ConnectingToDeviceFragment(),
                "setup_connecting_device"
            )

        }
    }

    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val trackerApi = ApiRegistry.trackerApi

    private fun checkBluetoothEnabled() {
        // When Bluetooth is already on, the enable dialog is skipped and the flow goes straight to
        // the permission check.
        if (bluetoothAdapter.isEnabled) {
            // Bluetooth is already on
            ensureBluetoothPermission()
        } else {
            // Ask device owner to turn on Bluetooth
            baseActivity.messageHelper
                .showPositiveDialogNotCancelable(
                    R.string.enable_bluetooth,
                    R.string.ble_must_be_turned_on,
                    R.string.Turn_On,
                    { di, i -> onEnableBluetoothConfirmed(di, i) })
        }
    }

    /**
     * The dialog and button arguments are ignored; confirming the dialog always requests the
     * Bluetooth service.
     */
    private fun onEnableBluetoothConfirmed(dialog: DialogInterface, whichButton: Int) {
        baseActivity.requestBluetoothService { onBluetoothServiceReady(it) }
    }

    /**
     * resultCode is ignored, and the chain restarts from the location check. For example, with
     * location on and Bluetooth off: Turn On leads to requestBluetoothService, which calls back
     * here. checkLocationEnabled then calls checkBluetoothEnabled; if Bluetooth is now on, it
     * moves to the permission check, and if not, the dialog appears again.
     */
    private fun onBluetoothServiceReady(resultCode: Int) {
        baseActivity.messageHelper.dismissAllDialogs()

        checkLocationEnabled()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.VKP_SETUP_RESET_WIFI
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models come from SetupDeviceActivity helpers given the base activity, so
        // onCreate needs an attached base activity.
        wifiSetupViewModel =
            SetupDeviceActivity.obtainViewModel(baseActivity)

        bleSetupViewModel =
            SetupDeviceActivity.obtainBLEViewModel(baseActivity)

        // Listening starts as soon as the fragment is created, before the user taps anything.
        bleSetupViewModel.startListening()
        bleSetupViewModel.deviceType = "vkpgateway"
    }
    private fun checkLocationEnabled() {
        // The listener does nothing. When isLocationServiceEnabled returns false, the chain stops
        // here until the next tap.
        val messageListener: (Int) -> Unit = { }
        val enabled =
            baseActivity.isLocationServiceEnabled(
                true,
                true,
                R.string.turn_on_location,
                R.string.location_for_add_device_message,
                R.string.Turn_On,
                messageListener
            )
        if (enabled) {
            checkBluetoothEnabled()
        }
    }

    /**
     * Enables Location Services if it's not already enabled.
     */
    override fun onClick(v: View?) {
        // Every click starts the chain, whatever the view id.
        checkLocationEnabled()
    }

    /**
     * Ensures that Bluetooth permission is granted by the device owner, asks them to authorize
     * access if not.
     */
    private fun ensureBluetoothPermission() {

        baseActivity
            .ensureBluetoothFullGranted { onBluetoothPermissionResult(it) }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The existing menu items are cleared, so only the exit menu remains on this screen.
        menu.clear()
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.vkp_wifi_reset_title)
        setupInstructions(
            view, R.string.vkp_wifi_reset_instruction,
                R.drawable.vkp_back_with_blue_circle, R.string.Next)

    }
}
