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

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;

/**
 * Asks whether the opener shows a Wi-Fi logo. Reached only from the Veldetro, LiftMaster and
 * Craftsman selections.
 */
public class WiFiLogoFragment extends Fragment implements View.OnClickListener {

    // class member variables
    private WiFiLogoListener listener;
    private BaseActivity hostActivity;

    private ImageView logoImage;
    private Button yesButton;
    private Button noButton;


    // interface
    public interface WiFiLogoListener {
        /**
         * triggered when wifi yes button is clicked.
         */
        void onWiFiYes();

        /**
         * triggered when wifi no button is clicked.
         */
        void onWiFiNo();

    }


    // region Lifecycle ---------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement WiFiLogoListener, otherwise attaching fails.
            listener = (WiFiLogoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement WiFiLogoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BaseActivity because onCreateView uses it for the action bar and the
        // title.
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
        hostActivity.setCustomTitle(getString(R.string.WiFi));
        // Together with onCreateOptionsMenu, this adds the exit item, which the host handles by
        // finishing the flow.
        setHasOptionsMenu(true);

        View layout = inflater.inflate(R.layout.fragment_compatibility_wifi_logo, container, false);

        //find views
        logoImage = layout.findViewById(R.id.image_compatibility_wifi_logo);

        // get argument to determine which logo to display
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is missing, and 0 matches no case in
            // showWiFiLogo.
            int brandSelected = getArguments().getInt("brandSelectedId");
            showWiFiLogo(brandSelected);
        }

        // The buttons are stored so onClick can compare the clicked view by identity.
        yesButton = (Button) layout.findViewById(R.id.button_compatibility_wifi_yes);
        yesButton.setOnClickListener(this);

        noButton = (Button) layout.findViewById(R.id.button_compatibility_wifi_no);
        noButton.setOnClickListener(this);

        return layout;
    }
    // endregion -----------------------------------------------------------------------------------

    // region Helper method ---------------------------------------------------------------------
    /**
     * Displays the correct logo based on the parameter value.
     *
     * @param brandSelected brand id which type of wifi symbol to display
     */
    private void showWiFiLogo(int brandSelected) {
        // Only the three brands that can reach this screen have a logo. Any other id keeps the
        // layout's default image.
        switch (brandSelected) {
            case R.id.button_compatibility_veldetro_logo:
                logoImage.setImageResource(R.drawable.veldetro_wifi);
                break;
            case R.id.button_compatibility_liftmaster_logo:
                logoImage.setImageResource(R.drawable.liftmaster_wifi);
                break;
            case R.id.button_compatibility_craftsman_logo:
                logoImage.setImageResource(R.drawable.craftsman_gdo_wifi);
                break;
            default:
                break;
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region OnClickListener --------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // check which view is triggered to action.
        if (v == yesButton) {
            listener.onWiFiYes();
        } else if (v == noButton) {
            // The host chooses the next screen by brand: the buy screen for Craftsman, the myQ
            // logo question for the others.
            listener.onWiFiNo();
        }
    }
    // endregion -----------------------------------------------------------------------------------
}
