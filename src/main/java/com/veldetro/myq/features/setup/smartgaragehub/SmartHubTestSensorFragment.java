/*
 * Shows the door sensor test step, which asks the user to push and release the test button, with
 * text and picture chosen for a chub gateway or a smart hub. The Next button goes on to
 * SensorPairFragment tagged door_sensor_pair. The link for a missing red light goes to
 * SmartHubCheckDebrisFragment tagged sgh_check_tab. Both taps log an analytics event before
 * navigating.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.devices.SensorPairFragment;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.setup.SetupBaseFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class SmartHubTestSensorFragment extends SetupBaseFragment {

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsScreen.SMARTHUB_SETUP_TEST_SENSOR;
    }

    /**
     * Taps on any other view return before changeFragment2, so only the two known ids navigate.
     */
    @Override
    public void onClick(View v) {
        SetupBaseFragment fragment;
        String tag;

        if (v.getId() == R.id.text_setup_link) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.DONT_SEE_RED_LIGHT);
            fragment = new SmartHubCheckDebrisFragment();
            tag = "sgh_check_tab";
        } else if (v.getId() == R.id.button_setup_next) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NEXT);
            fragment = new SensorPairFragment();
            tag = "door_sensor_pair";
        } else {
            return;
        }

        changeFragment2(fragment, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleResource(R.string.test_door_sensor);
        setHomeUpButtonVisible(true);
        int title;
        int image;

        // DeviceTypes.isChubGateway is checked each time the view is built, so the title and
        // picture follow the gateway kind it reports then.
        if (DeviceTypes.isChubGateway()) {
            title = R.string.chub_push_and_release_test_button;
            image = R.drawable.chub_test_button_sensor;
        } else {
            title = R.string.push_and_release_test_button;
            image = R.drawable.test_button_sensor;
        }

        showStaticStepWithButton(view, title, image, R.string.Next);
        showSetupLink(view, R.string.dont_see_red_light);
        return view;
    }
}
