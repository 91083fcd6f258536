/*
 * Hosts the WiFi setup screens around a view model obtained through SetupDeviceActivity. onCreate
 * registers the view model's WiFi receiver, copies the device type and SSID extras into it, and
 * opens the network selection fragment. onDestroy unregisters the receiver.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;

import com.veldetro.myq.features.setup.SetupBaseActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

public class WiFiSetupActivity extends SetupBaseActivity {
    private WiFiSetupViewModel viewModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = SetupDeviceActivity.viewModelFor(this);
        viewModel.registerWifiReceiver();

        if (getIntent() != null) {
            viewModel.setDeviceType(getIntent().getStringExtra("device_type"));
            // The device_ssid extra is stored as the device name.
            viewModel.setDeviceName(getIntent().getStringExtra("device_ssid"));
        }
        showInitialStep();
        final SelectNetworkFragment fragment = new SelectNetworkFragment();
        showFragment(fragment, "wifi_select_network");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is released when the activity
        // is destroyed.
        viewModel.unregisterWifiReceiver();
    }
}
