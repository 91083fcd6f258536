/*
 * Hosts help screens: it opens on serial number help, and its public methods swap in
 * device-specific help or compatible-device help through changeFragment.
 */
package com.veldetro.myq.features.places;

import android.os.Bundle;

import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.places.devices.DeviceSpecificHelpFragment;
import com.veldetro.myq.features.places.devices.MyQCompatibleHelpFragment;
import com.veldetro.myq.features.places.devices.SerialNumberHelpFragment;

import myq.sdk.common.misc.MyQTools;

public class SerialNumHelpActivity extends SessionActivity {

    private void showDeviceHelp() {
        SerialNumberHelpFragment fragment = new SerialNumberHelpFragment();
        super.setInitialFragment(fragment, "fragment_device_help");
    }

    /**
     * A null name is ignored, so no fragment with an empty title is shown.
     */
    public void showDeviceSpecificHelp(String deviceName) {
        if (deviceName != null) {
            DeviceSpecificHelpFragment fragment = new DeviceSpecificHelpFragment();
            fragment.setTitle(deviceName);
            super.changeFragment(fragment, "fragment_device_specific_help");
        }
    }

    public void showCompatibleDeviceHelp() {
        MyQCompatibleHelpFragment fragment = new MyQCompatibleHelpFragment();
        super.changeFragment(fragment, "fragment_myq_compatible_device_help");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the action bar setup and the first help fragment
        // below still run.
        if (!MyQTools.isApplicationSet()) {
            finish();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showDeviceHelp();
    }
}
