/*
 * Lets the user either start camera setup or skip it after WiFi provisioning. The setup button
 * starts SetupCameraActivity with the selected network's details from the shared
 * WiFiSetupViewModel, a camera type, and, when one is found, a device serial. The skip text and
 * the Exit menu item both lead to ProvisionSuccessFragment. One click listener serves both
 * controls and tells them apart by comparing the clicked view with views looked up in the
 * fragment's layout.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.cameras.SetupCameraActivity
import com.veldetro.myq.features.wifi.ProvisionSuccessFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import myq.sdk.ApiRegistry

class WgdoCameraFragment: BaseFragment(), View.OnClickListener {

    /**
     * Set in onCreate from the hosting activity, so the `?.` calls below only yield null if no
     * network was selected.
     */
    private var wifiSetupViewModel: WiFiSetupViewModel? = null

    override fun onClick(v: View?) {
        // View equality is instance identity, so this matches only the button inflated in
        // onCreateView.
        if (v == view?.findViewById<Button>(ViewIds.button_setup_camera)) {
            val intent = Intent(baseActivity, SetupCameraActivity::class.java)
            // getSelectedNetwork is called again for each extra, and any extra whose value comes
            // out null is still put on the intent as null.
            intent.putExtra("wifi_ssid", wifiSetupViewModel?.getSelectedNetwork()?.ssid)
            intent.putExtra("wifi_password", wifiSetupViewModel?.getSelectedNetwork()?.password)
            intent.putExtra("wifi_strength", wifiSetupViewModel?.getSelectedNetwork()?.strength)
            intent.putExtra("wifi_security", wifiSetupViewModel?.getSelectedNetwork()?.securityVal)
            intent.putExtra("wifi_rssi", wifiSetupViewModel?.getSelectedNetwork()?.rssi)
            intent.putExtra("camera_type", 2)
            // device_id is added only when a gateway serial exists and filterDevicesByType returns
            // a non-empty list; the first entry's serial is used, so with two matches the second
            // is ignored.
            wifiSetupViewModel?.gatewaySerial?.let {
                val hawkeyeList = ApiRegistry.getDeviceApi().filterDevicesByType(it)
                if (!hawkeyeList.isNullOrEmpty()) {
                    val hawkeye = hawkeyeList?.get(0)
                    intent.putExtra("device_id", hawkeye?.serialNumber)
                }
            }

            startActivity(intent)
        } else if (v == view?.findViewById<TextView>(ViewIds.text_skip_camera_setup)){
            changeFragment(ProvisionSuccessFragment(), "wgdo_w_camera_provision_success")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true)
        setCustomTitle(getString(R.string.camera_setup))
        // The up button is hidden, which leaves skip and Exit as the ways out of this screen.
        setHomeUpButtonVisible(false)
        val view = inflater.inflate(R.layout.fragment_setup_wgdo_camera, container, false)
        view.findViewById<Button>(ViewIds.button_setup_camera).setOnClickListener(this)
        view.findViewById<TextView>(ViewIds.text_skip_camera_setup).setOnClickListener(this)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wifiSetupViewModel = SetupDeviceActivity.createSetupViewModel(baseActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items already added to the menu so that only the exit menu is shown here.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.exit -> {
                // Exit leads to the same success screen, with the same tag, as the skip text.
                changeFragment(ProvisionSuccessFragment(), "wgdo_w_camera_provision_success")
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object
}
