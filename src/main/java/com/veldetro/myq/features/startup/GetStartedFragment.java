/*
 * Shows the last screen of the compatibility flow, picks a brand image from the brandSelectedId
 * argument, and reports the Get Started tap to the host through GetStartedListener. onAttach binds
 * the listener and onCreate caches the host activity. onCreateView then sets up the action bar,
 * inflates the layout and only afterwards applies the brand, so the brand step can overwrite the
 * default title. In CompatibilityActivity, the callback finishes the activity and opens the
 * welcome screen, and the exit menu item finishes it.
 */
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

/**
 * Reached directly for Merlin and after a Wi-Fi "yes" for Veldetro, LiftMaster and Craftsman.
 * Other never arrives here.
 */
public class GetStartedFragment extends Fragment implements View.OnClickListener {

    // UI variables
    private ImageView brandImage;
    private TextView titleText;
    private TextView subText;

    private Button getStartedButton;

    private GetStartedListener listener;
    private BaseActivity hostActivity;


    // interface
    public interface GetStartedListener {
        /**
         * Triggered when get started button is clicked.
         */
        void onGetStartedClicked();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context itself is the listener. If it does not implement
            // GetStartedListener, the rethrown exception names the context.
            listener = (GetStartedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GetStartedListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        hostActivity.setCustomTitle(getString(R.string.Get_Started));
        // Without this call onCreateOptionsMenu is not invoked, so the exit item from menu_exit
        // would not appear.
        setHasOptionsMenu(true);

        View layout = inflater.inflate(R.layout.fragment_compatibility_get_started, container, false);
        titleText = layout.findViewById(R.id.text_compatibility_get_started);
        brandImage = layout.findViewById(R.id.image_compatibility_get_started);
        subText = layout.findViewById(R.id.text_compatibility_get_started_sub_text);
        getStartedButton = (Button) layout.findViewById(R.id.button_compatibility_get_started);
        getStartedButton.setOnClickListener(this);

        // determine what logo to display based on brand id argument value
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent. Since 0 matches no case in showBrandImage,
            // the image from the layout stays.
            int brandId = getArguments().getInt("brandSelectedId");
            showBrandImage(brandId);
        }
        return layout;
    }

    // region Helper method -----------------------------------------------------------------------
    /**
     * displays the correct brand image based on parameter values
     *
     * @param brandSelected brand id that is selected by user to display corrected resource drawable
     */
    private void showBrandImage(int brandSelected) {
        switch (brandSelected) {
            case R.id.button_compatibility_veldetro_logo:
                brandImage.setImageResource(R.drawable.veldetro_get_started);
                break;
            case R.id.button_compatibility_liftmaster_logo:
                brandImage.setImageResource(R.drawable.liftmaster_get_started);
                break;
            case R.id.button_compatibility_craftsman_logo:
                // display craftsman gdo image.
                brandImage.setImageResource(R.drawable.craftsman_gdo);
                break;
            case R.id.button_compatibility_merlin_logo:
                // This overrides the Get_Started title set in onCreateView. It works only because
                // showBrandImage is called after that line.
                hostActivity.setCustomTitle(getString(R.string.Merlin));
                titleText.setText(R.string.Get_Started_Merlin_Msg);

                // merlin get started image and sub text display.
                brandImage.setImageResource(R.drawable.merlin_get_started);
                // The sub text is made visible only in the Merlin case; no other case changes its
                // visibility.
                subText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    // endregion -----------------------------------------------------------------------------------

    // region OnClickListener --------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (v == getStartedButton) {
            // The Get Started button is the only view that registers this fragment as its click
            // listener.
            listener.onGetStartedClicked();
        }
    }
    // endregion -----------------------------------------------------------------------------------
}
