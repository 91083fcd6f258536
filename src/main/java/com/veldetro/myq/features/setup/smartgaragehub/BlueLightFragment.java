/*
 * Asks whether the hub shows a blue light and routes the setup flow on the answer, logging an
 * analytics event for each choice. "Yes" moves to the Wi-Fi device search for "smarthub". The
 * "don't see" link goes to serial number registration if the setup state says the hub is already
 * connected, and otherwise to the green light question.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SearchingWifiDeviceFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceSerialNumberFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

/**
 * Fragment that tells the user to look for a blue light.
 */
public class BlueLightFragment extends SetupBaseFragment {
    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    private void continueFromBlueLight() {
        // Returns before reading the setup state when no setup activity is attached; by then the
        // link's analytics event has already been logged.
        if (getSetupActivity() == null) {
            return;
        }

        if (getSetupState().getHubConnected()) {
            changeFragment2(SetupDeviceSerialNumberFragment.newInstance("smarthub"), "setup_register_device");
        } else {
            changeFragment2(new GreenLightFragment(), "sgh_green_light_shown");
        }
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_BLUE_LIGHT;
    }

    @Override
    public void onClick(View source) {
        // Clicks from any other view match no case and do nothing, not even logging.
        switch (source.getId()) {
            case R.id.text_setup_link:
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NO_BLUE_LIGHT);
                continueFromBlueLight();
                break;

            case R.id.button_setup_next:
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CONFIRM_BLUE_LIGHT);
                changeFragment2(SearchingWifiDeviceFragment.create("smarthub"), "setup_searching_devices");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts from the base class view; the helpers below fill in its message, image, Yes
        // button and link.
        View content = super.onCreateView(inflater, container, savedInstanceState);

        setActionBarVisible(true);
        setCustomTitle(getString(R.string.Blue_Light));

        showMessageImageAndButton(content, R.string.Do_you_see_blue_light, R.drawable.smart_hub_blue_light, R.string.Yes);
        showLink(content, R.string.Dont_see_blue_light);

        return content;
    }
}
