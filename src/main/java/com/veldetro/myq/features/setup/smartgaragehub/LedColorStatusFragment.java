/*
 * Shows one button per LED state of a hub or gateway so the user can pick the light they see, then
 * opens the matching help page. The device type arrives in the fragment arguments and is read in
 * onCreateView. It selects the adjustment or plain image set, the help-key table and the analytics
 * screen. Each LED button's view id is set to its row index, and onClick uses that index both to
 * log an event and to look up the key for showLedHelp. Opening help sets a flag that onResume
 * checks to reveal the start-over button, which hands control to the pro-dealer setup flow.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AnalyticsApi;

public class LedColorStatusFragment extends SetupBaseFragment {

    /**
     * Help keys in LED order. Index i must match entry i of the hub_led_color_status string array
     * and of the image arrays in addLedColorButtons, because the button id is that index.
     */
    protected static final String[] ledUrlsSmartHub = {
            "SmartHubLedBlinkingBlueUrl",
            "SmartHubLedSolidBlueUrl",
            "SmartHubLedBlinkingGreenUrl",
            "SmartHubLedSolidGreenUrl",
            "SmartHubLedBlinkingBlueGreenUrl",
            "SmartHubLedNoLightUrl"};

    /**
     * The same six states in the same order as ledUrlsSmartHub, used for the adjustment devices.
     * onClick also reads this table to choose the analytics action, for every device type.
     */
    protected static final String[] ledUrlsWgdo = {
            "WGDOLedBlinkingBlueUrl",
            "WGDOLedSolidBlueUrl",
            "WGDOLedBlinkingGreenUrl",
            "WGDOLedSolidGreenUrl",
            "WGDOLedBlinkingBlueGreenUrl",
            "WGDOLedNoLightUrl"};

    /**
     * Read from the device_type argument in onCreateView and may stay null, so every caller of
     * isAdjustmentDevice checks it first.
     */
    private String deviceType;
    private Button startOverButton;
    /**
     * Set by showLedHelp and read in onResume; once any help link is opened it stays true for the
     * life of this instance.
     */
    private boolean helpOpened = false;

    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    /**
     * Exact, case-sensitive match on the two gateway types. It calls equals on deviceType, so it
     * must not run while deviceType is null.
     */
    private boolean isAdjustmentDevice() {
        return this.deviceType.equals("wifigdogateway") ||
                this.deviceType.equals("wifirjo");
    }

    /**
     * Stores the type under device_type so onCreateView can read it back; the framework keeps the
     * arguments bundle when it recreates the fragment.
     */
    public static Fragment newInstance(String type) {
        Fragment frag = new LedColorStatusFragment();
        Bundle args = new Bundle();
        args.putString("device_type", type);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Inflates one led_color_item per entry of the color string array into the container, pairing
     * label i with image i. The string array must have no more than six entries, because both
     * image arrays have six and are indexed by i.
     */
    private void addLedColorButtons(View view, LayoutInflater inflater) {
        LinearLayout ledInfo = view.findViewById(R.id.layout_led_color_container);
        String[] colors = getResources().getStringArray(R.array.hub_led_color_status);

        int[] imageIds;

        // Adjustment devices get a drawable for all six states, including the no-light state.
        if (deviceType != null && isAdjustmentDevice()) {
            imageIds = new int[]{
                    R.drawable.ic_blinking_blue_adjustment,
                    R.drawable.ic_solid_blue_adjustment,
                    R.drawable.ic_blinking_green_adjustment,
                    R.drawable.ic_solid_green_adjustment,
                    R.drawable.ic_blue_green_blinking_adjustment,
                    R.drawable.ic_no_light_adjustment
            };
        } else {
            // The final 0 marks the no-light state as having no drawable, so the loop hides the
            // image instead of loading resource 0.
            imageIds = new int[]{
                    R.drawable.ic_blinking_blue,
                    R.drawable.ic_solid_blue,
                    R.drawable.ic_blinking_green,
                    R.drawable.ic_solid_green,
                    R.drawable.ic_blue_green_blinking,
                    0
            };
        }

        for (int i = 0; i < colors.length; i++) {
            View item = inflater.inflate(R.layout.led_color_item, ledInfo, false);
            Button button = item.findViewById(R.id.button_led_status);
            // The item layout holds two image views. Only the one matching the device kind is made
            // visible and filled; the other keeps its layout visibility.
            ImageView imageView = item.findViewById(
                    deviceType != null && isAdjustmentDevice() ? R.id.image_led_adjustment_color : R.id.image_led_color);
            imageView.setVisibility(View.VISIBLE);
            button.setText(colors[i]);

            if (imageIds[i] != 0) {
                imageView.setImageResource(imageIds[i]);
            } else {
                // INVISIBLE keeps the image's space in the row, unlike GONE.
                imageView.setVisibility(View.INVISIBLE);
            }

            // The button id is the index of the LED status
            button.setId(i);
            // The fragment handles all six LED buttons itself. onClick tells them apart from the
            // start-over button by the 0–5 id range.
            button.setOnClickListener(this);
            ledInfo.addView(item);
        }
    }

    /**
     * ledStatus is a button index from 0 to 5. Its key is passed to HelpLinks.openInBrowser, and
     * the flag lets onResume show the start-over button when the user comes back.
     */
    private void showLedHelp(int ledStatus) {
        String url;

        if (deviceType != null && isAdjustmentDevice()) {
            url = ledUrlsWgdo[ledStatus];
        } else {
            url = ledUrlsSmartHub[ledStatus];
        }

        HelpLinks.openInBrowser(getBaseActivity(), url);
        helpOpened = true;
    }

    /**
     * Runs only for adjustment devices. The '@' in the message string is swapped for the
     * adjustment button icon, with icons and replacement characters matched by list position.
     */
    private void showLedMessage(View view) {
        TextView textView = view.findViewById(R.id.text_led_color_message);
        textView.setText(R.string.What_color_led_wgdo_rjo);

        List<Drawable> icons = new ArrayList<>();
        List<Character> replacements = new ArrayList<>();

        if (getActivity() != null) {
            icons.add(getActivity().getDrawable(R.drawable.adjustment_button_black_icon));
        }

        replacements.add('@');
        ViewUtils.insertIcons(textView, icons, replacements);
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        // Unlike isAdjustmentDevice, these checks ignore case and accept a null deviceType.
        // Unknown types fall back to the base screen.
        if ("smarthub".equalsIgnoreCase(deviceType)) {
            return AnalyticsScreen.SMARTHUB_SETUP_WHICH_LIGHT;
        } else if ("wifigdogateway".equalsIgnoreCase(deviceType)) {
            return AnalyticsScreen.WGDO_SETUP_WHICH_LIGHT;
        } else if ("wifirjo".equalsIgnoreCase(deviceType)) {
            return AnalyticsScreen.WRJO_SETUP_WHICH_LIGHT;
        }

        return super.getAnalyticsScreen();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids 0 to 5 are the LED buttons set in addLedColorButtons. For example, tapping the
        // fourth row gives id 3, which logs SOLID_GREEN_LIGHT through WGDOLedSolidGreenUrl and
        // then opens help for index 3.
        if (id >= 0 && id < ledUrlsSmartHub.length) {
            String url = ledUrlsWgdo[id];

            switch (url) {
                case "WGDOLedBlinkingBlueUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.BLINKING_BLUE_LIGHT);
                    break;
                case "WGDOLedSolidBlueUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.SOLID_BLUE_LIGHT);
                    break;
                case "WGDOLedBlinkingGreenUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.BLINKING_GREEN_LIGHT);
                    break;
                case "WGDOLedSolidGreenUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.SOLID_GREEN_LIGHT);
                    break;
                case "WGDOLedBlinkingBlueGreenUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.BLINKING_GREEN_AND_BLUE_LIGHT);
                    break;
                case "WGDOLedNoLightUrl":
                    analytics.logSimpleEvent(
                            AnalyticsCategory.DEVICE_SETUP,
                            AnalyticsAction.NO_LIGHT);
                    break;
            }

            showLedHelp(id);
        } else if (id == R.id.button_start_over) {
            if (deviceType != null && isAdjustmentDevice()) {
                analytics.logSimpleEvent(
                        AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsAction.START_OVER);
            } else {
                analytics.logSimpleEvent(
                        AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsAction.START_OVER);
            }

            // When getSetupActivity gives null, the tap only logs the event.
            if (getSetupActivity() != null) {
                getSetupActivity().openProDealerSetup();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments before anything that depends on deviceType, so the message and the
        // buttons see the right type. The start-over button is wired last, and its visibility is
        // left to the layout until onResume.
        View view = inflater.inflate(R.layout.setup_hub_led_color_status, container, false);
        setActionBarVisible(true);
        setTitleResource(R.string.Color);
        setHomeUpButtonVisible(false);

        if (getArguments() != null) {
            this.deviceType = getArguments().getString("device_type");
        }

        if (deviceType != null && isAdjustmentDevice()) {
            showLedMessage(view);
        }

        addLedColorButtons(view, inflater);
        startOverButton = view.findViewById(R.id.button_start_over);
        startOverButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume helpOpened is false. After a help page has opened in the browser and
        // the user returns, this shows the start-over button.
        if (helpOpened) {
            startOverButton.setVisibility(View.VISIBLE);
        }
    }
}
