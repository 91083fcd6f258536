/*
 * Asks whether the hub shows a solid green light. Confirming logs an event and goes to serial
 * number registration for "smarthub". The "don't see" link logs an event, reports an invalid hub
 * state to the hub setup tracker and goes to the hub reset screen.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceSerialNumberFragment;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.other.HubTracker;

/**
 * Fragment that asks if the user sees a green light on the SmartHub.
 */
public class GreenLightFragment extends SetupBaseFragment {
    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_GREEN_LIGHT;
    }

    @Override
    public void onClick(View source) {
        // Both start as null, so a click from any other view leaves them unset and the guarded
        // call below skips navigation.
        BaseFragment nextFragment = null;
        String nextTag = null;

        switch (source.getId()) {
            case R.id.button_setup_next:
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CONFIRM_GREEN_LIGHT);
                nextFragment = SetupDeviceSerialNumberFragment.newInstance("smarthub");
                nextTag = "setup_register_device";
                break;

            case R.id.text_setup_link:
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NO_GREEN_LIGHT);
                // Besides the analytics event, the hub setup tracker records that the hub is in an
                // invalid state, using the value of that HubError constant, before the user is
                // sent to reset the hub.
                ApiRegistry.trackerApi.getHubSetupTracker().reportError(HubTracker.HubError.HUB_IN_INVALID_STATE.getValue());
                nextFragment = new SmartHubResetFragment();
                nextTag = "sgh_reset_device";
                break;
        }

        // Navigation happens once, after the switch, so each case only has to choose the
        // destination and its tag.
        if (nextFragment != null && nextTag != null) {
            changeFragment2(nextFragment, nextTag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);

        setCustomTitle(getString(R.string.Green_Light_Title));

        // The Yes button and the link both route back to onClick, which tells them apart by view
        // ID.
        showMessageImageAndButton(content, R.string.Solid_Green_Light_Msg, R.drawable.smart_garage_green_light, R.string.Yes);
        showLink(content, R.string.Dont_See_Green_Light_Msg);

        return content;
    }
}
