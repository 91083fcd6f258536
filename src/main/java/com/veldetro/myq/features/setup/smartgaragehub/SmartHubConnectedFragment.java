/*
 * Shows the hub-connected screen and decides where setup goes next. onCreate reads the hub device
 * ID and two flags from the arguments, gets the shared Wi-Fi setup view model and starts the hub
 * setup tracker. onCreateView chooses the title, image and message from whether the device type is
 * "chub", the update flag and any pending lock pairing. onClick uses the same inputs to open the
 * firmware update screen, or to start AddDeviceActivity at a chosen target fragment.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.internal.api.tracker.other.SetupEventTracker;

/**
 * Fragment that tells the user that the SmartHub is now connected and triggers continuing along
 * the setup flow.
 */
public class SmartHubConnectedFragment extends SetupBaseFragment {
    private BaseActivity hostActivity;
    private String deviceId;
    private WiFiSetupViewModel lockPairing;
    private boolean bleHub = false;
    private boolean mandatoryUpdateRequired = false;

    /**
     * True when the device API reports any device at all. For a BLE chub, onClick uses it to
     * choose between adding a lock or opener and starting with the door sensor.
     */
    private boolean hasGatewayDevices() {
        return !ApiRegistry.getDeviceApi().getAllDevices().isEmpty();
    }

    /**
     * Empties both stored values, so hasLockPairing reports false afterwards and the same lock is
     * not passed on twice.
     */
    private void clearLockPairing() {
        lockPairing.setPassphrase("");
        lockPairing.setLastSsid("");
    }

    private boolean isChub() {
        return MyQUtils.getDeviceType(deviceId).equals("chub");
    }

    private boolean hasLockPairing() {
        // Pairing counts as pending only when the view model exists and its last SSID is non-empty.
        return lockPairing != null && lockPairing.getLastSsid() != null && !lockPairing.getLastSsid().isEmpty();
    }

    public static Fragment newInstance(String hubDeviceId, boolean isBleHub, boolean isUpdateRequired) {
        Fragment fragment = new SmartHubConnectedFragment();
        Bundle args = new Bundle();

        // Attaching the bundle before filling it still works, because the fragment holds that same
        // Bundle object when onCreate reads it.
        fragment.setArguments(args);
        args.putString("device_id", hubDeviceId);
        args.putBoolean("is_blehub", isBleHub);
        args.putBoolean("is_mandatory_update_required", isUpdateRequired);

        return fragment;
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_SMARTHUB_CONNECTED;
    }

    @Override
    public void onClick(View source) {
        // Built before the branches; the firmware update branch returns without using it.
        Intent result = new Intent(hostActivity, AddDeviceActivity.class);

        if (bleHub) {
            // Worked cases: a BLE chub needing a mandatory update, with the feature enabled, goes
            // to firmware update. A BLE chub with no devices goes to door_sensor_start, and one
            // with devices and a pending lock SSID goes to bhub_lock_pairing. A BLE non-chub goes
            // to add_lock_gdo, and any non-BLE hub goes to door_sensor_start.
            if (isChub() && mandatoryUpdateRequired && MyQTools.getFeatures().isBigfootFirmwareUpdateFlowEnabled()) {
                changeFragment2(FirmwareUpdateFragment.newInstance(deviceId), "setup_firmware_update");
                return;
            } else {
                if (!isChub() || hasGatewayDevices()) {
                    if (isChub() && hasLockPairing()) {
                        result.putExtra("target_fragment", "bhub_lock_pairing");
                        result.putExtra("gateway_id", deviceId);
                        // The serial number comes from the stored last SSID and the lock ID from
                        // the stored passphrase. Both are read before clearLockPairing empties
                        // them.
                        result.putExtra("lock_serial_number", lockPairing.getLastSsid());
                        result.putExtra("lock_id", lockPairing.getPassphrase());
                        clearLockPairing();
                    } else {
                        result.putExtra("target_fragment", "add_lock_gdo");
                        result.putExtra("gateway_id", deviceId);
                    }
                } else {
                    result.putExtra("target_fragment", "door_sensor_start");
                    result.putExtra("gateway_id", deviceId);
                }
            }
        } else {
            result.putExtra("target_fragment", "door_sensor_start");
            result.putExtra("gateway_id", deviceId);
        }
        startActivity(result);
        getBaseActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getBaseActivity();
        Bundle args = getArguments();

        if (args != null) {
            deviceId = args.getString("device_id");
            bleHub = args.getBoolean("is_blehub");
            mandatoryUpdateRequired = args.getBoolean("is_mandatory_update_required");
        }

        lockPairing = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
        SetupEventTracker tracker = ApiRegistry.trackerApi.getHubSetupTracker();
        // The tracker takes the hub device ID as its serial number and is started on every
        // onCreate, including after recreation.
        tracker.setSerialNumber2(deviceId);
        tracker.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);

        int description;
        int image;

        setTitleResource(R.string.Added_To_WiFi);
        setHomeUpButtonVisible(false);

        if (isChub()) {
            setTitleResource(R.string.connected_title);
            image = R.drawable.chub_green_light;

            // Same precedence as onClick: a required update comes first, then a pending lock
            // pairing, then the plain connected message.
            if (mandatoryUpdateRequired && MyQTools.getFeatures().isBigfootFirmwareUpdateFlowEnabled()) {
                description = R.string.chub_device_connected_firmware_update_required_msg;
            } else if (hasLockPairing()) {
                description = R.string.chub_device_connected_pair_lock_msg;
            } else {
                description = R.string.chub_device_connected_msg;
            }
        } else {
            image = R.drawable.smart_garage_green_light;
            // For a non-chub hub, BLE hubs get the plain connected message and the others get the
            // Add_Garage variant.
            description = bleHub ? R.string.Device_Connected_Msg : R.string.Device_Connected_Add_Garage_Msg;
        }

        showStaticStep(content, description, image);
        setHasOptionsMenu(true);

        return content;
    }

}
