/*
 * One fragment class drives several steps of a setup walk-through, and the tag it was shown with
 * selects the step. The tag is captured in onAttach. populateContent sets the instructions, image
 * and button label for that step, and getAnalyticsScreen maps the same tag to a screen. onClick
 * picks the next fragment and tag from the current tag, the showLedStatus argument, and whether
 * the setup view model reports the hub as connected. An unknown tag gives a null button label, the
 * parent's analytics screen, and a click that only logs.
 */
package com.veldetro.myq.features.setup.wifirjo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.SetupWifiModeFragment;
import com.veldetro.myq.features.setup.smartgaragehub.LedColorStatusFragment;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

@SuppressWarnings("WeakerAccess, unused")
public class RjoSetupFragment extends SetupBaseFragment {
    /**
     * Bundle key for the flag that sends the lift-open step straight to the LED color screen.
     */
    private static final String ARG_SHOW_LED_COLOR = "show_led_color_status";
    /**
     * Set to an empty string when there is no tag, because a switch on a null String throws.
     */
    private String screenTag;
    private WiFiSetupViewModel deviceSetup;
    private boolean showLedStatus;
    private final AnalyticsApi api = ApiRegistry.trackerApi;

    public RjoSetupFragment() {
    }

    /**
     * Only the flag is stored; the caller's showFragment tag decides which step the new fragment
     * shows.
     */
    public static Fragment newInstance(final boolean showLedColor) {
        Fragment fragment = new RjoSetupFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_LED_COLOR, showLedColor);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void populateContent(View view) {

        final Context context = getActivity();
        if (context == null) {
            return;
        }

        // Stays null for an unmatched tag, so the button text is then set to null.
        String actionTitle = null;

        switch (screenTag) {
            case "setup_rjo_device_power":
                actionTitle = getString(R.string.device_power);
                setInstructions(view, R.string.unplug_gdo_device, R.drawable.rjo_power);
                break;

            case "setup_rjo_lift_open":
                actionTitle = getString(R.string.Lift_Open);
                setInstructions(view, R.string.Pull_and_lift_casing, R.drawable.rjo_open_casing);
                break;

            case "setup_rjo_grab_ladder":
                // The connected state picks the ladder wording; the climbing warning is shown in
                // both cases.
                if (deviceSetup.getHubConnected()) {
                    actionTitle = getString(R.string.ladder);
                    setInstructions(view, R.string.ladder_msg, R.drawable.ladder_large);
                } else {
                    actionTitle = getString(R.string.Okay);
                    setInstructions(view, R.string.try_grab_ladder_msg, R.drawable.ladder_large);
                }
                setWarningText(view, R.string.climb_ladder_warning);
                break;
        }

        ((Button) view.findViewById(R.id.button_setup_next)).setText(actionTitle);
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        switch (screenTag) {
            case "setup_rjo_device_power":
                return AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_DEVICE_POWER;
            case "setup_rjo_lift_open":
                return AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_LIFT_OPEN;
            case "setup_rjo_grab_ladder":
                return AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_GRAB_A_LADDER;
            default:
                return super.getAnalyticsScreen();
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Read in onAttach so the tag is set before onCreate and onCreateView use it.
        screenTag = getTag() == null ? "" : getTag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showLedStatus = getArguments().getBoolean(ARG_SHOW_LED_COLOR, false);
        }

        // The view model is built from the base activity; getHubConnected is read both when the
        // screen is drawn and on each click.
        deviceSetup = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
    }

    //
    // Event handlers
    //

    @Override
    public void onClick(View v) {
        // Logged on every click, even for a tag with no case.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT);

        switch (screenTag) {
            case "setup_rjo_device_power": {
                // Created without arguments, so on the lift-open step showLedStatus reads false.
                RjoSetupFragment setupFragment = new RjoSetupFragment();
                showFragment(setupFragment, "setup_rjo_lift_open");
                break;
            }
            case "setup_rjo_lift_open": {
                Fragment nextFragment;
                String nextTag;

                // Go straight to the LED status screen when requested.
                if (showLedStatus) {
                    // The LED flag takes priority over the hub's connected state.
                    nextFragment = LedColorStatusFragment.newInstance("wifirjo");
                    nextTag = "hub_led_color_status";

                } else if (deviceSetup.getHubConnected()) {
                    // Both branches open SetupWifiModeFragment; only the tag differs.
                    nextFragment = new SetupWifiModeFragment();
                    nextTag = "setup_rjo_reset_wifi";

                } else {
                    nextFragment = new SetupWifiModeFragment();
                    nextTag = "setup_rjo_wifi_mode";
                }
                showFragment(nextFragment, nextTag);
                break;
            }
            case "setup_rjo_grab_ladder": {
                Fragment ledStatusFragment;

                if (deviceSetup.getHubConnected()) {
                    // When the hub is connected, the flag is carried to the lift-open step.
                    ledStatusFragment = newInstance(showLedStatus);
                    showFragment(ledStatusFragment, "setup_rjo_lift_open");

                } else {
                    ledStatusFragment = newInstance(showLedStatus);
                    // When the hub is not connected, a set flag goes to lift-open; otherwise the
                    // walk-through restarts at device power.
                    String nextTag = showLedStatus ? "setup_rjo_lift_open" : "setup_rjo_device_power";

                    showFragment(ledStatusFragment, nextTag);
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setActionBarVisible(true);
        // Makes the next button visible on every step.
        view.findViewById(R.id.button_setup_next).setVisibility(View.VISIBLE);

        populateContent(view);

        return view;
    }
}
