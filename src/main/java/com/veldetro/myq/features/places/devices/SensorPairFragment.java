/*
 * Setup step that tells the user to pair a sensor with the hub and starts learn mode through
 * SensorLearnViewModel when its button is tapped. The view model is taken from the
 * AddDeviceActivity in onCreate, and its four LiveData streams are observed from onCreateView, so
 * onCreate must run first. Loading state toggles a progress message. No-VGDO and gateway-not-ready
 * events raise error dialogs. A finished learn either moves to SensorPairingFragment or shows a
 * preparation error.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.places.devices.sensor_communicating.SensorPairingFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.other.HubTracker;

public class SensorPairFragment extends SetupBaseFragment {

    /**
     * Host cast in onCreate; the handlers and onCreateView use it without a null check.
     */
    private AddDeviceActivity activity;

    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    private SensorLearnViewModel viewModel;

    /**
     * Null counts as false, so an unset value calls dismissAllDialogs rather than showing the
     * loading message.
     */
    private void onLoadingChanged(Boolean show) {
        if (show != null && show) {
            activity.getMessageHelper().showMessageRes(0, R.string.loading);
        } else {
            activity.getMessageHelper().dismissAllDialogs();
        }
    }

    /**
     * The Void payload only signals the event; the same error code goes to both the hub setup
     * tracker and the view model.
     */
    private void onUnableToPairSensor(Void value) {
        DialogHelper.getInstance().showError(activity, R.string.NoVgdosAvailableAlertMessage);
        ApiRegistry.trackerApi.getHubSetupTracker().reportError(HubTracker.HubError.UNABLE_TO_PAIR_SENSOR.getValue());
        viewModel.reportError(HubTracker.HubError.UNABLE_TO_PAIR_SENSOR.getValue());
    }

    private void onIncorrectSetupError(Void value) {
        DialogHelper.getInstance().showError(activity, R.string.device_incorrect_setup_error);
    }

    /**
     * Only an explicit true advances; false or null keeps the user here with an error dialog.
     */
    private void onSensorPrepared(Boolean value) {
        if (value != null && value) {
            // The tag string names the new step for changeFragment.
            changeFragment(new SensorPairingFragment(), "sensor_communicating");
        } else {
            activity.getMessageHelper().showDialogWithListener(getString(R.string.ErrorPreparingSensor), null);
        }
    }

    private void observeViewModel() {
        // Observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed. Because the view model lives with the activity, a recreated view first
        // receives the latest value already held.
        viewModel.getLearningState().observe(getViewLifecycleOwner(), this::onLoadingChanged);
        viewModel.getNoVgdoFound().observe(getViewLifecycleOwner(), this::onUnableToPairSensor);
        viewModel.getGatewayNotReady().observe(getViewLifecycleOwner(), this::onIncorrectSetupError);
        viewModel.getLearnFinished().observe(getViewLifecycleOwner(), this::onSensorPrepared);
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_SENSOR;
    }

    @Override
    public void onClick(View view) {
        // Analytics is logged on every tap, before learn mode starts.
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.BEGIN_SENSOR_PAIR);

        viewModel.startLearnMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity
        activity = (AddDeviceActivity) getActivity();
        if (activity != null) {
            // With no activity attached, viewModel stays null.
            viewModel = ViewModelProviders.of(activity).get(SensorLearnViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleResource(R.string.Pair);

        // The up button hides only when both pro-dealer flags are true; with true and false it is
        // still shown.
        setHomeUpButtonVisible(!activity.isProDealerSetup() || !activity.isProDealerSetupOntech());
        int warning_text_resource_id;

        // Chub gateways get their own instruction, image and bright-light warning; every other
        // gateway uses the smart hub versions.
        if (DeviceTypes.isChubGateway()) {
            showStaticStepWithButton(rootView, R.string.pair_sensor_to_chub, R.drawable.chub_sensor_smart_hub_light, R.string.Next);
            warning_text_resource_id = R.string.chub_bright_light_warning;
        } else {
            showStaticStepWithButton(rootView, R.string.pair_sensor_to_smart_hub, R.drawable.sensor_smart_hub_light, R.string.Next);
            warning_text_resource_id = R.string.bright_light_hub_warning;
        }

        showWarning(rootView, warning_text_resource_id);

        // Observing here relies on viewModel having been obtained in onCreate.
        observeViewModel();
        return rootView;
    }
}
