/*
 * Runs the WiFi-reset step of device setup for hub and chub provisioning, using two view models
 * shared through the setup activity. onCreate obtains them and uses the gateway serial to decide
 * whether this is a BLE setup; if so, it starts BLE listening. A click first checks location
 * services, then checks Bluetooth on the BLE path only, and then starts the reset. The BLE path
 * connects and moves straight to ConnectingToDeviceFragment. The WiFi path asks to connect to the
 * network and moves on only when networkAvailableEvent fires. getAnalyticsScreen and onCreateView
 * read wifiSetupViewModel, so they need onCreate to have run.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

/**
 * Tells the user how to reset the WiFi.
 * Checks for location and bluetooth services before continuing
 */
class SetupResetWifiFragment : SetupBaseFragment() {

    private lateinit var bleSetupViewModel: SetupViewModel2
    private lateinit var wifiSetupViewModel: WiFiSetupViewModel
    /**
     * Read once when the fragment is constructed; ensureBluetoothEnabled checks it to see whether
     * Bluetooth is on.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * Set in onCreate from the gateway serial; it chooses the BLE branch in the click flow and in
     * startWifiReset.
     */
    private var mBleSetup = false

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // "smarthub" and "hub" share one screen. Any other type falls back to the base class's
        // screen.
        return when (wifiSetupViewModel.provisioningType) {
            "smarthub", "hub" -> AnalyticsScreen.SMARTHUB_SETUP_RESET_WIFI
            "chub" -> AnalyticsScreen.CHUB_SETUP_RESET_WIFI
            else -> super.getAnalyticsScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wifiSetupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)

        // This comes from the serial, not from provisioningType, so the content chosen in
        // onCreateView and the connection path can follow different values.
        mBleSetup = MyQUtils.isChubDevice(wifiSetupViewModel.gatewaySerial)

        if (mBleSetup) {
            // Listening begins as soon as the fragment is created, before the user taps Next.
            bleSetupViewModel.startListening()
            bleSetupViewModel.deviceType = wifiSetupViewModel.provisioningType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setTitleResource(R.string.wifi_reset)
        setActionBarVisible(true)
        setHasOptionsMenu(true)
        setHomeUpButtonVisible(true)

        // Only "chub" gets the chub layout. Every other provisioning type gets the hub step.
        if (wifiSetupViewModel.provisioningType == "chub") {
            setupChubStep(view, R.string.Smart_Garage_Reset_Step_One_Msg, R.drawable.chub_reset_animation, R.string.Next)
        } else {
            setupHubStep(view, R.string.smart_hub_reset_wifi_message, R.drawable.smart_hub_reset_wifi, R.string.Next)
        }

        // The gear drawable and the '@' character go in at the same index of two parallel lists
        // passed to ViewUtils.insertIcons for the setup message.
        val drawableList = ArrayList<Drawable>()
        val charList = ArrayList<Char>()

        drawableList.add(resources.getDrawable(R.drawable.icon_gear, context?.theme))
        charList.add('@')
        ViewUtils.insertIcons(view?.findViewById<TextView>(R.id.text_setup_message), drawableList, charList)

        // The observer is tied to the view's lifecycle, so no navigation is triggered after
        // onDestroyView.
        observeConnectionComplete()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every click handled by this fragment starts the location and Bluetooth checks.
     */
    override fun onClick(v: View?) {
        checkLocationAndBluetooth()
    }

    private fun checkLocationAndBluetooth() {
        // Only a true result moves on. The callback passed here is empty, so when the check fails
        // nothing else happens in this fragment.
        if (baseActivity.isLocationServiceEnabled(true, true, R.string.turn_on_location, R.string.location_for_add_device_message, R.string.Turn_On) { }) {
            if (mBleSetup) {
                ensureBluetoothEnabled()
            } else {
                startWifiReset()
            }
        }
    }

    private fun ensureBluetoothEnabled() {
        // When Bluetooth is off, the dialog asks for the Bluetooth service and then dismisses all
        // dialogs, but it never calls startWifiReset. The user has to tap again to continue.
        if (!bluetoothAdapter.isEnabled) {
            baseActivity.messageHelper.showPositiveDialogWithFormat(R.string.enable_bluetooth, R.string.ble_must_be_turned_on, R.string.Turn_On, DialogInterface.OnClickListener {
                _, _ ->
                baseActivity.requestBluetoothService {
                    baseActivity.messageHelper.dismissAllDialogs()
                }
            })
        } else {
            startWifiReset()
        }
    }

    private fun startWifiReset() {
        // The event is logged each time a reset starts, whichever path follows.
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.RESET_WIFI)

        if (mBleSetup) {
            baseActivity.ensureBluetoothFullGranted {
                // Only a result of 0 continues. Any other value leaves the user on this screen.
                if (it == 0) {
                    // Navigation happens right after the delayed connect is requested and does not
                    // wait for it to finish.
                    bleSetupViewModel.connectDeviceDelayed(wifiSetupViewModel.hubId)
                    changeFragment2(ConnectingToDeviceFragment(), "setup_connecting_device")
                }
            }
        } else {
            // No navigation happens here. The move to ConnectingToDeviceFragment waits for
            // networkAvailableEvent in observeConnectionComplete.
            wifiSetupViewModel.connectToNetwork(wifiSetupViewModel.hubId)
        }
    }

    private fun observeConnectionComplete() {
        wifiSetupViewModel.networkAvailableEvent.observe(
            viewLifecycleOwner,
            {
                changeFragment2(ConnectingToDeviceFragment(), "setup_connecting_device")
            }
        )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first means a repeated prepare call does not add the exit menu twice.
        menu.clear()
        MenuInflater(context).inflate(R.menu.menu_exit, menu)
    }
}
