/*
 * Runs the four screens of a hub reset walk-through with one class, choosing the step by the
 * fragment's tag: sgh_reset_device, then sgh_reset_step_1 to 3. Each click logs an event and
 * replaces the fragment with a new instance tagged for the next step, carrying the wifi_setup flag
 * forward. The tag picks the analytics screen, text and button label. The shared Wi-Fi setup view
 * model's provisioning type picks a chub animation or, otherwise, a still image. The last step
 * returns to setup in a way that depends on the host activity and the view model's hub state.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SearchingWifiDeviceFragment;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.wifi.WiFiSetupViewModel;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class SmartHubResetFragment extends SetupBaseFragment {

    /**
     * Obtained in onCreate from SetupDeviceActivity.createSetupViewModel. The provisioning type,
     * hub state and retry count read and changed here all live in it.
     */
    private WiFiSetupViewModel setupDevice;
    /**
     * The fragment tag, copied in onCreate. Every switch in this class keys on it, so the fragment
     * must be added with one of the four step tags.
     */
    private String step;
    /**
     * Passed to each next step through newInstance. At the last step, outside SetupDeviceActivity,
     * it chooses between popping back and finishing the activity.
     */
    private boolean wifiSetup;

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    /**
     * The step is not an argument; it comes from the tag the caller gives to changeFragment2.
     */
    public static Fragment newInstance(boolean wifiSetup) {
        Fragment fragment = new SmartHubResetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wifi_setup", wifiSetup);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        switch (step) {
            case "sgh_reset_device":
                return AnalyticsScreen.SMARTHUB_SETUP_PREPARE_TO_RESET;
            case "sgh_reset_step_1":
                return AnalyticsScreen.SMARTHUB_SETUP_RESET_0;
            case "sgh_reset_step_2":
                return AnalyticsScreen.SMARTHUB_SETUP_RESET_1;
            case "sgh_reset_step_3":
                return AnalyticsScreen.SMARTHUB_SETUP_RESET_2;
            default:
                return super.getAnalyticsScreen();
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        Fragment fragment;
        String tag;

        // Example: a click on the step tagged sgh_reset_step_1 logs NEXT and shows a new instance
        // tagged sgh_reset_step_2, whose onCreate then reads that tag as its step.
        switch (step) {
            case "sgh_reset_device":
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.READY);
                fragment = newInstance(wifiSetup);
                tag = "sgh_reset_step_1";
                changeFragment2(fragment, tag);
                break;
            case "sgh_reset_step_1":
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.NEXT);
                fragment = newInstance(wifiSetup);
                tag = "sgh_reset_step_2";
                changeFragment2(fragment, tag);
                break;
            case "sgh_reset_step_2":
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.NEXT);
                fragment = newInstance(wifiSetup);
                tag = "sgh_reset_step_3";
                changeFragment2(fragment, tag);
                break;
            case "sgh_reset_step_3":
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.BACK_TO_SETUP);
                // The way back depends on which activity hosts the reset steps
                if (getActivity() instanceof SetupDeviceActivity) {

                    // getProvisioningType is compared with equals on its result, so the view model
                    // must hold a value. A chub setup, a reachable hub or a pending hub setup goes
                    // back to searching for the device. Any other case restarts the activity from
                    // the blue light check and changes no fragment.
                    if (setupDevice.getProvisioningType().equals("chub") || setupDevice.getHubReachable() || setupDevice.getHubSetupPending()) {
                        String provisioningType = setupDevice.getProvisioningType();
                        fragment = SearchingWifiDeviceFragment.create(provisioningType);
                        tag = "setup_searching_devices";
                    } else {
                        getSetupDeviceActivity().restartWithBlueLightCheck();
                        return;
                    }

                    changeFragment2(fragment, tag);
                } else {
                    // Other hosts: a non-Wi-Fi setup pops back to the entry tagged
                    // smart_hub_SetUp_Error, the error screen that starts this walk-through
                    // without arguments. A Wi-Fi setup closes the activity.
                    if (!wifiSetup) {
                        popFragment2("smart_hub_SetUp_Error", true);
                    } else {
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs before onCreateView, so step, setupDevice and wifiSetup are all ready when
     * showResetStep builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDevice = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
        step = getTag();

        if (getArguments() != null) {
            wifiSetup = getArguments().getBoolean("wifi_setup", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setActionBarVisible(true);
        setHomeUpButtonVisible(true);
        showResetStep(view);
        return view;
    }

    /**
     * Fills the step layout for the current tag and sets the title last. An unknown tag draws
     * nothing and sets a null title.
     */
    private void showResetStep(View view) {
        if (getActivity() == null) {
            return;
        }

        String title = null;
        int imageRes = 0;
        int buttonName = 0;
        int instructions = 0;
        List<Drawable> icons = new ArrayList<>();
        List<Character> replacements = new ArrayList<>();

        // The gear icon replaces '@' in the instruction text; only steps 1 and 2 apply it, through
        // setSetupMessage.
        icons.add(getResources().getDrawable(R.drawable.icon_gear));
        replacements.add('@');

        switch (step) {
            case "sgh_reset_device":
                // Counts a retry each time this first screen's view is created, not once per
                // fragment instance.
                setupDevice.incrementRetryCount();
                title = getString(R.string.Sorry);
                instructions = R.string.sgh_reset_message;
                buttonName = R.string.ready;

                if (setupDevice.getProvisioningType().equals("chub")) {
                    // For chub, the first screen uses the animated layout with no image resource.
                    imageRes = 0;
                    showAnimatedStepWithButton(view, instructions, imageRes, buttonName);
                } else {
                    showStaticStepWithButton(view, instructions, 0, buttonName);
                }

                break;
            case "sgh_reset_step_1":
                title = getString(R.string.step_1);
                instructions = R.string.Smart_Garage_Reset_Step_One_Msg;
                buttonName = R.string.Next;

                if (setupDevice.getProvisioningType().equals("chub")) {
                    imageRes = R.drawable.chub_reset_animation;
                    showAnimatedStepWithButton(view, instructions, imageRes, buttonName);
                    setSetupMessage(view, instructions, icons, replacements);
                } else {
                    imageRes = R.drawable.smart_garage_reset_step_1;
                    showStaticStepWithButton(view, instructions, imageRes, buttonName);
                    setSetupMessage(view, instructions, icons, replacements);
                }

                break;
            case "sgh_reset_step_2":
                title = getString(R.string.step_2);
                instructions = R.string.sgh_reset_step_two_msg;
                buttonName = R.string.Next;

                if (setupDevice.getProvisioningType().equals("chub")) {
                    imageRes = R.drawable.chub_reset_beep_animation;
                    showAnimatedStepWithButton(view, instructions, imageRes, buttonName);
                    setSetupMessage(view, instructions, icons, replacements);
                } else {
                    imageRes = R.drawable.smart_garage_reset_step_2;
                    showStaticStepWithButton(view, instructions, imageRes, buttonName);
                    setSetupMessage(view, instructions, icons, replacements);
                }

                break;
            case "sgh_reset_step_3":
                title = getString(R.string.step_3);
                instructions = R.string.Smart_Garage_Reset_Step_Three_Msg;
                buttonName = R.string.back_to_setup;

                // The last step does not call setSetupMessage, so its text gets no gear icon.
                if (setupDevice.getProvisioningType().equals("chub")) {
                    imageRes = R.drawable.chub_power_up_animation;
                    showAnimatedStepWithButton(view, instructions, imageRes, buttonName);

                } else {
                    imageRes = R.drawable.smart_garage_reset_step_3;
                    showStaticStepWithButton(view, instructions, imageRes, buttonName);
                }

                break;
            default:
                break;
        }

        setCustomTitle(title);
    }
}
