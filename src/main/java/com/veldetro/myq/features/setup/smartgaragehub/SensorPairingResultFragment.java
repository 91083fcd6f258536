/*
 * Shows the result of pairing a door sensor to a hub, chosen by a boolean passed through
 * newInstance. onCreateView reads the flag and picks the title and picture for a chub gateway or a
 * smart hub. It then reports success or failure to both the hub setup tracker and the device
 * analytics tracker. A tap on the success screen opens the sensor install video. A tap on the
 * failure screen restarts pairing, through SensorPairFragment in pro-dealer setups and
 * SmartHubTestSensorFragment otherwise. The host must be an AddDeviceActivity, since onClick casts
 * to it.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.devices.SensorPairFragment;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceAnalyticsDto;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker.DeviceErrorAnalyticsDto;
import myq.sdk.internal.api.tracker.other.HubTracker.HubError;

public class SensorPairingResultFragment extends SetupBaseFragment {

    /**
     * False until onCreateView reads the argument. It decides the analytics screen, the layout and
     * what a click does.
     */
    private boolean sensorPaired;

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    /**
     * Obtained once when the fragment is constructed and shared by both report methods.
     */
    private DeviceAnalyticsTracker tracker = analytics.getDeviceAnalyticsTracker();

    public static Fragment newInstance(boolean sensorPairingSuccessful) {
        Fragment frag = new SensorPairingResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("sensor_pairing_successful", sensorPairingSuccessful);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * hubError is the label of HubError.UNABLE_TO_PAIR_SENSOR, sent with the fixed device name
     * Door Sensor.
     */
    private void reportPairingFailure(String hubError) {
        DeviceErrorAnalyticsDto dto = new DeviceErrorAnalyticsDto("Door Sensor", hubError);
        tracker.trackDeviceError(dto);
    }

    /**
     * The device id is the second value of MyQTools.getState(); the third DTO argument is passed
     * as null.
     */
    private void reportPairingSuccess() {
        String deviceId = MyQTools.getState().getSecond();
        DeviceAnalyticsDto dto = new DeviceAnalyticsDto("Door Sensor", deviceId, null);
        tracker.trackDeviceUpdated(dto);
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        // Relies on sensorPaired already having been read. Before onCreateView runs it is false,
        // so the failure screen is reported.
        if (sensorPaired) {
            return AnalyticsScreen.SMARTHUB_SETUP_SENSOR_PAIRED;
        } else {
            return AnalyticsScreen.SMARTHUB_SETUP_UNABLE_TO_PAIR_SENSOR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Missing arguments leave sensorPaired false, which shows the failure screen.
        if (getArguments() != null) {
            sensorPaired = getArguments().getBoolean("sensor_pairing_successful", false);
        }

        if (sensorPaired) {
            setTitleResource(R.string.paired);
            int title;
            int image;

            if (DeviceTypes.isChubGateway()) {
                title = R.string.sensor_paired_to_chub_success;
                image = R.drawable.chub_sensor_pairing_success;
            } else {
                title = R.string.sensor_paired_to_smart_hub_success;
                image = R.drawable.pair_to_smart_hub_sensor_success;
            }

            showStaticStep(view, title, image);
            // Success is reported twice: once to the hub setup tracker and once as a device update
            // through reportPairingSuccess.
            ApiRegistry.analyticsApi.getHubSetupTracker().trackSensorPairedShown();
            reportPairingSuccess();
        } else {
            setTitleResource(R.string.Oops_title);
            int title = R.string.sensor_unable_to_pair;

            int image;

            if (DeviceTypes.isChubGateway()) {
                image = R.drawable.chub_sensor_pairing_fail;
            } else {
                image = R.drawable.pair_to_smart_hub_sensor_fail;
            }

            int buttonText = R.string.TryAgain;
            showStaticStepWithButton(view, title, image, buttonText);
            // The same HubError label goes to both the hub setup tracker and the device error
            // report.
            String analyticsLabel = HubError.UNABLE_TO_PAIR_SENSOR.getValue();
            ApiRegistry.analyticsApi.getHubSetupTracker().reportError(analyticsLabel);
            reportPairingFailure(analyticsLabel);
        }

        setHomeUpButtonVisible(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment ignores taps, which also keeps the AddDeviceActivity casts below
        // from seeing null.
        if (getActivity() == null) {
            return;
        }

        if (sensorPaired) {
            analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_SMART_HUB);
            ((AddDeviceActivity) getActivity()).openInstallSensorVideo();
        } else {
            analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.TRY_AGAIN);

            SetupBaseFragment fragment;
            String tag;

            // Both pro-dealer variants retry with the sensor pair screen. The other flow returns
            // to the sensor test step, which itself leads on to SensorPairFragment.
            if (((AddDeviceActivity) getActivity()).isProDealerSetup() || ((AddDeviceActivity) getActivity()).isProDealerSetupOntech()) {
                fragment = new SensorPairFragment();
                tag = "door_sensor_pair";
            } else {
                fragment = new SmartHubTestSensorFragment();
                tag = "sgh_test_door_sensor";
            }

            changeFragment2(fragment, tag);
        }
    }
}
