/*
 * Hosts the gateway-management screens and picks the first one from the "requested_fragment"
 * extra, reading any other extras that screen needs from the same intent. Most cases build a
 * fragment and register it under their own tag, then return. The camera info, gateway name and
 * serial-number cases instead fall through to one shared setInitialFragment call. The offline case
 * may skip the fragment entirely and hand off to device details. openAddDevice and openChangeName
 * let hosted fragments move on to AddDeviceActivity, and onBackPressed records the back arrow for
 * the two offline screens.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.places.devices.CameraMotionDetectionFragment;
import com.veldetro.myq.features.places.devices.CameraSettingsFragment;
import com.veldetro.myq.features.places.devices.GatewaySerialNumberFragment;
import com.veldetro.myq.features.wifi.NetworkSelectFragment;
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.DeviceApi;

/**
 * Activity for gateway management and configuration.
 *
 * The initial fragment is chosen by the "requested_fragment" extra passed to the activity.
 */
public class GatewayActivity extends SessionActivity {

    /**
     * Both are read from ApiRegistry once, when the activity object is created, and are shared by
     * onCreate and onBackPressed.
     */
    private final AnalyticsApi tracker = ApiRegistry.trackerApi;
    private final DeviceApi deviceApi = ApiRegistry.getDeviceApi();

    //display the add device screen
    public void openAddDevice(){
        // Same target activity as openChangeName; only the "target_fragment" extra tells
        // AddDeviceActivity which screen to open. The slide animation must be set right after
        // startActivity to apply to this transition.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "add_device");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //display the edit gateway screen
    public void openChangeName(){
        // Called by GatewayInfoFragment when a non-lock device row is tapped, after that fragment
        // has stored the row's label through MyQTools state.
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("target_fragment", "change_name");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {

        // Only the two offline screens log the BACK_ARROW analytics event; every tag still reaches
        // super.onBackPressed and goes back normally.
        final String tag = getCurrentFragmentTag();
            switch (tag){
                case "lock_hub_offline":
                case "device_offline":
                    tracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                            AnalyticsEvents.AnalyticsAction.BACK_ARROW);
                    break;
                default:
            }
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is absent the whole switch is skipped and no initial fragment is set.
        String startingFragment = getIntent().getStringExtra("requested_fragment");
        BaseHeaderFragment firstFragment;
        BaseFragment fragment;

        if(startingFragment != null) {
            switch (startingFragment) {
                case "gdo_camera_info":
                case "bluetooth_camera_info": {
                    // The camera extras have defaults when absent: the device-list flag falls back
                    // to false and the co-owner flag to true.
                    Intent cameraInfoIntent = getIntent();
                    TendDeviceInfo deviceInfo = cameraInfoIntent.getParcelableExtra("camera_device_info");
                    boolean shouldGoToDeviceList = cameraInfoIntent.getBooleanExtra("should_go_to_devices_list", false);
                    boolean isCoOwner = cameraInfoIntent.getBooleanExtra("active_account_is_co_owner", true);
                    String cameraId = cameraInfoIntent.getStringExtra("camera_id");
                    firstFragment = CameraSettingsFragment.newInstance(cameraId, deviceInfo, shouldGoToDeviceList, isCoOwner);
                    break;
                }

                case "change_gw_name":
                    firstFragment = new EditGatewayNameFragment();
                    break;

                case "camera_info":
                    firstFragment = new GatewaySerialNumberFragment();
                    break;
                case "device_offline":{
                    // The "gateway_id" extra is treated as a serial number for the lookup. A
                    // missing device is reported to Crashlytics as a non-fatal exception, and the
                    // flow then continues.
                    String deviceId = getIntent().getStringExtra("gateway_id");
                    Device2 device = deviceApi.findDeviceBySerial(deviceId);
                    if (device == null) {
                        String message = "Expected device with deviceId=" + deviceId + " but was null";
                        MyQTools.getCrashlytics().onException(new Exception(message));
                    }

                    // Tend camera devices never get the offline screen: this activity closes and
                    // the application opens that camera's device details instead.
                    if (device != null && DeviceProperties.isCameraTend(device)) {
                        finish();
                        AppState.getApplication().openDeviceDetails(device.getSerialNumber());
                    } else {
                        if (deviceId != null) {
                            fragment = DeviceOfflineFragment.newInstance(deviceId);
                            setInitialFragment(fragment, startingFragment);
                        } else {
                            // With no id at all there is nothing to show, so only the toast
                            // appears and no fragment is set.
                            Toast.makeText(this, R.string.something_went_wrong_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
                case "gateway_info": {
                    final String gatewayId = getIntent().getStringExtra("gateway_id");
                    // The id has to be set before setInitialFragment, because GatewayInfoFragment
                    // reads it in onViewCreated and onStart.
                    GatewayInfoFragment infoFragment = new GatewayInfoFragment();
                    infoFragment.setDeviceId(gatewayId);
                    setInitialFragment(infoFragment, "gateway_info");
                    return;
                }
                case "device_close_error": {
                    fragment = new DeviceCloseErrorFragment();
                    setInitialFragment(fragment, startingFragment);
                    return;
                }
                case "lock_hub_offline": {
                    String gatewayId = getIntent().getStringExtra("gateway_id");
                    fragment = HubOfflineFragment.newInstance2(gatewayId);
                    setInitialFragment(fragment, startingFragment);
                    return;
                }
                case "register_gateway":
                    setInitialFragment(new RegisterGatewayFragment(), "register_gateway");
                    return;
                case "wifi_setup":
                    setInitialFragment(new NetworkSelectFragment(), "wifi_setup");

                    return;

                case "lock_hub_connection_error": {
                    Intent intent = getIntent();
                    String lockType = intent.getStringExtra("lock_type");
                    String lockModel = intent.getStringExtra("lock_model");
                    String gatewayId = intent.getStringExtra("gateway_id");
                    fragment = LockHubConnectionFailedFragment.newInstance(lockType, lockModel, gatewayId);
                    setInitialFragment(fragment, startingFragment);
                    return;
                }
                case "announcement_motion_detection": {
                    Intent intent = getIntent();
                    String deviceId = intent.getStringExtra("camera_id");
                    Device2 device = deviceApi.findDeviceBySerial(deviceId);
                    // The name is looked up before the null check. With no matching device the
                    // method returns and no fragment is shown.
                    String deviceName = deviceApi.getPropertyValue(deviceId);
                    if (device == null) {
                        return;
                    }
                    CameraMotionDetectionFragment motionFragment = CameraMotionDetectionFragment.newInstance(deviceId, device.getDeviceType2(), deviceName, true);
                    // Registered under its own tag rather than the case label.
                    setInitialFragment(motionFragment, "tag_motion_detection_from_announcement");
                    return;
                }
                case "vkp_hard_reset_on_delete": {
                    fragment = new com.veldetro.myq.features.setup.motorpairing.VkpResetInstructionsFragment();
                    setInitialFragment(fragment, startingFragment);

                    return;
                }
                default:
                    // Unknown screen names are logged and leave the activity without a fragment.
                    Logger.errorMessage("Unexpected requestTag");
                    return;
            }
            // Only the camera info, "change_gw_name" and "camera_info" cases break out of the
            // switch, so all three are registered here under the tag "change_gw_name".
            setInitialFragment(firstFragment, "change_gw_name");
        }
    }
}
