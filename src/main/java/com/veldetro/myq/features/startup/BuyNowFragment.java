package com.veldetro.myq.features.startup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.view.ViewUtils;

/**
 * Last screen of the flow. It shows either Home Bridge or Smart Garage Hub content, depending on
 * "shouldDisplayHomeBridge" and the brand id in the arguments.
 */
public class BuyNowFragment extends Fragment implements View.OnClickListener {

    // interface
    public interface BuyNowListener {
        /**
         * Triggered when user clicked Compatible Guide
         */
        void onCompatibilityGuideRequested();
    }

    // class member variables
    private BuyNowListener listener;
    private BaseActivity hostActivity;
    private ImageView deviceImage;
    private TextView deviceDescription;
    private Button buyNowButton;
    private int brandId;
    private String buyNowUrl;
    private TextView compatibleGuideLink;

    // region Lifecycle Methods ------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement BuyNowListener, otherwise attaching fails here.
            listener = (BuyNowListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BuyNowListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity. onCreateView uses this reference and relies on onCreate
        // having run first.
        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_exit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity.showActionBar(true);
        setHasOptionsMenu(true);

        // inflating
        View layout = inflater.inflate(R.layout.fragment_compatibility_buy_now, container, false);

        // find views
        deviceImage = layout.findViewById(R.id.image_compatibility_buy_device);
        deviceDescription = layout.findViewById(R.id.text_compatibility_device_description);

        compatibleGuideLink = layout.findViewById(R.id.text_compatibility_buy_now_compatible_guide);
        // The link is only made visible in updateContent for the Other brand. Otherwise it keeps
        // the layout's visibility, but clicks are still handled.
        compatibleGuideLink.setText(ViewUtils.capitalizeWords(requireActivity(), R.string.Full_Compatibility_Guide));
        compatibleGuideLink.setOnClickListener(this);

        // update view content based on brand and device id values supplied.
        if (getArguments() != null) {
            // Bundle.getBoolean returns false when the key is missing, so a missing flag shows the
            // Smart Garage content.
            boolean shouldHaveHomeBridge = getArguments().getBoolean("shouldDisplayHomeBridge");
            brandId = getArguments().getInt("brandSelectedId");

            // updateContent writes to the image, the description and the guide link, so those
            // views must be found above this call. With no arguments, brandId stays 0 and nothing
            // is updated.
            updateContent(brandId, shouldHaveHomeBridge);
        }

        buyNowButton = layout.findViewById(R.id.button_compatibility_buy_now);
        buyNowButton.setOnClickListener(this);

        return layout;
    }
    // endregion -----------------------------------------------------------------------------------

    // region Helper methods ---------------------------------------------------------------------
    /**
     * updates view content with value received from the supplied parameter values.
     *
     * @param brandId        brand id which type of device to display
     * @param isHomeBridge display and update view as Home Bridge screen
     */
    private void updateContent(int brandId, boolean isHomeBridge) {

        // Only LiftMaster gets its own image. Veldetro, Craftsman and Other all use the
        // Veldetro image.
        if (isHomeBridge) {
            hostActivity.setCustomTitle(getString(R.string.home_bridge));
            deviceDescription.setText(R.string.Home_Bridge_Description);
            buyNowUrl = getString(R.string.HomeBridgeBuyNowUrl);

            // check if it's liftmaster
            if (brandId == R.id.button_compatibility_liftmaster_logo) {
                deviceImage.setImageResource(R.drawable.home_bridge_lm);
            } else {
                // otherwise use the Veldetro image
                deviceImage.setImageResource(R.drawable.home_bridge_ch);
            }
        } else {
            hostActivity.setCustomTitle(getString(R.string.smart_garage_hub));

            // check if brand selected is other
            if (brandId == R.id.button_compatibility_other) {
                deviceDescription.setText(R.string.Smart_Garage_Description_Other);
                compatibleGuideLink.setVisibility(View.VISIBLE);   // enable here
            } else {
                deviceDescription.setText(R.string.Smart_Garage_Description);
            }

            buyNowUrl = getString(R.string.SmartGarageBuyNowUrl);

            // check if it's liftmaster
            if (brandId == R.id.button_compatibility_liftmaster_logo) {
                deviceImage.setImageResource(R.drawable.smart_garage_lm);
            } else {
                // otherwise use the Veldetro image
                deviceImage.setImageResource(R.drawable.smart_garage_ch);
            }
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region OnClickListener --------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // check for view to determine actions.
        if (v == buyNowButton) {

            // The brand string is "liftmaster" only for LiftMaster and "veldetro" for every
            // other brand.
            if (brandId == R.id.button_compatibility_liftmaster_logo) {
                HelpLinks.openUrlInWebView(hostActivity, buyNowUrl, "liftmaster");
            } else {
                HelpLinks.openUrlInWebView(hostActivity, buyNowUrl, "veldetro");
            }
        } else if (v == compatibleGuideLink) {
            listener.onCompatibilityGuideRequested();
        }
    }
    // endregion -----------------------------------------------------------------------------------
}
