/*
 * Runs the camera setup wizard as a sequence of fragments inside one activity. onCreate picks the
 * first screen from the Wi-Fi enabled flag of the setup view model returned by
 * SetupDeviceActivity. After that, an activity-scoped SetupCameraInstructionsViewModel drives each
 * later step: observers replace the current fragment when a network name is set, when a device
 * state arrives, or when a navigation tag is posted. One tag leaves the wizard and opens device
 * management instead.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.logging.AppLogger;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

public class CameraSetUpActivity extends BaseActivity2 {

    private void observeViewModel( SetupCameraInstructionsViewModel viewModel){
        // Any non-empty network name moves to the connection screen; null or empty values are
        // ignored.
        viewModel.getNetworkName().observe(this, networkName -> {
            if (!TextUtils.isEmpty(networkName)) {
                replaceFragment(new CameraSetUpConnectionFragment(), "CameraSetUpConnectionFragment");
            }
        });

        viewModel.getDeviceState().observe(this, deviceState -> {
            Fragment setupFrag;
            String tag;
            // Only a security value exactly equal to "open" (case-sensitive) leads to the QR
            // instructions; null, empty or any other value, such as "Open" or "wpa2", goes to the
            // password page.
            if (!TextUtils.isEmpty(deviceState.getSecurity()) && deviceState.getSecurity().equals("open")) {
                setupFrag = new CameraSetUpQRInstructionsFragment();
                tag = "CameraSetUpQRInstructions";
            } else {
                // Navigate to password page
                setupFrag = new CameraSetUpWifiPasswordFragment();
                tag = "CameraSetUpWifiPasswordFragment";
            }

            replaceFragment(setupFrag, tag);
        });

        viewModel.getNavigationTag().observe(this, tag -> {
            Fragment frag;
            // Each case label is reused as the tag of the fragment it creates, so a screen's tag
            // and its navigation string are the same text.
            switch (tag) {
                case "CameraSetUpPlugInNetworkSelection":
                    frag = new CameraSetUpPlugInNetworkSelectionFragment();
                    break;
                case "CameraSetUpWifiPasswordFragment":
                    frag = new CameraSetUpWifiPasswordFragment();
                    break;
                case "CameraSetUpPlugInScanQRFragment":
                    frag = new CameraSetUpPlugInScanQRFragment();
                    break;
                case "CameraSetUpIntroduction":
                    frag = new CameraSetUpIntroductionFragment();
                    break;
                case "CameraSetUpOtherWifiFragment":
                    frag = new CameraSetUpOtherWifiFragment();
                    break;
                case "CameraSetUpPROGRESS":
                    frag = new CameraSetUpProgressFragment();
                    break;
                case "CameraSetUpQRInstructions":
                    frag = new CameraSetUpQRInstructionsFragment();
                    break;
                case "CameraSetUpQrAngledInstructions":
                    frag = new CameraSetUpQrAngledInstructionsFragment();
                    break;
                case "CameraSetUpFinalScreen":
                    frag = new CameraSetUpFinalScreenFragment();
                    break;
                case "CameraSetUpDeviceManagement":
                    // CLEAR_TOP brings an existing HomeTabsActivity forward and clears activities
                    // above it, and the extra requests the "manage_devices" screen; no fragment is
                    // replaced in this case.
                    Intent intent = new Intent(getApplicationContext(), HomeTabsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("requested_fragment", "manage_devices");
                    startActivity(intent);
                    return;
                case "CameraSetUpDeviceProvisioningFailure":
                    frag = new CameraSetUpDeviceProvisioningFailureFragment();
                    break;
                default:
                    // Unrecognised tags are logged and otherwise ignored, so the current screen
                    // stays in place.
                    AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected tag");
                    return;
            }
            replaceFragment(frag, tag);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WiFiSetupViewModel setupViewModel = SetupDeviceActivity.getWiFiSetupViewModel(this);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(getString(R.string.camera_set_up));

        // Scoped to this activity, so the same instance survives configuration changes and is
        // handed to any caller that asks for it with this activity.
        SetupCameraInstructionsViewModel viewModel = android.arch.lifecycle.ViewModelProviders.of(this).get(SetupCameraInstructionsViewModel.class);

        observeViewModel(viewModel);

        Fragment frag;
        String tag;
        // The cast unboxes the LiveData's current value, so the Wi-Fi flag must already be set
        // before this screen opens.
        if ((Boolean) setupViewModel.getWifiEnabled().getValue()) {
            frag = new CameraSetUpIntroductionFragment();
            tag = "CameraSetUpIntroduction";
        } else {
            // Show plug in fragment
            frag = new CameraSetUpPlugInInstructionsFragment();
            tag = "CameraSetUpPlugInInstructionsFragment";
        }

        addFragment(frag, tag);

    }
}
