/*
 * First screen of device setup. onCreate gets the shared WiFiSetupViewModel, registers its Wi-Fi
 * receiver, resets it, and shows SetupGetStartedFragment. When an intent is present, the device
 * name comes from its "device_type" extra and local setup is marked to be skipped. onDestroy
 * unregisters the receiver, so registration and unregistration stay paired over the activity's
 * life.
 */
package com.veldetro.myq.features.setup;

import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.wifi.WiFiSetupListener;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class SetupGetStartedActivity extends SetupBaseActivity implements WiFiSetupListener.Callbacks {
    private WiFiSetupViewModel viewModel;

    @Override
    public void showSerialMismatchDialog() {
        // A serial-number mismatch can only be acknowledged, and OK ends setup through
        // finishSetup.
        getDialogHelper().showAlert(getString(R.string.Serial_Number_Mismatch_Title),
                getString(R.string.Serial_Number_Mismatch_Msg),
                R.string.OK,
                (dialog, which) -> finishSetup());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on these three screens, and every other tag uses the default behaviour.
        switch (getCurrentTag()) {
            case "setup_name_device":
            case "device_provision_success":
            case "setup_added_to_wifi":
                break;

            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = SetupDeviceActivity.getViewModel(this);
        viewModel.registerWifiReceiver();
        viewModel.reset();

        setupToolbar();

        if (getIntent() != null) {
            viewModel.setDeviceName(getIntent().getStringExtra("device_type"));
            viewModel.setSkipLocalSetup(true);
        }

        replaceFragment(new SetupGetStartedFragment(), "setup_get_started");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.unregisterWifiReceiver();
    }
}
