/*
 * Shows the five brand buttons of the compatibility flow and forwards a tap on any of them to the
 * host activity through CompatibilityListener. The listener is bound in onAttach and the buttons
 * in onCreateView, so a tap reaches the host only after both have run. CompatibilityActivity
 * stores the tapped button's id as the chosen brand, so these view ids also serve as brand keys
 * for the later screens.
 */
package com.veldetro.myq.features.startup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;

public class CompatibilitySelectionFragment extends Fragment implements View.OnClickListener {

    // The class variables names reflect the actual button names
    private Button veldetroButton;
    private Button liftMasterButton;
    private Button craftsmanButton;
    private Button otherButton;
    private Button merlinButton;
    private CompatibilityListener listener;
    private BaseActivity hostActivity;

    // interface
    public interface CompatibilityListener {
        void onVeldetroSelected();

        void onLiftMasterSelected();

        void onCraftsmanSelected();

        void onOtherSelected();

        void onMerlinSelected();
    }

    // region Lifecycle ---------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // make sure host activity implements listener.
            listener = (CompatibilityListener) context;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the context, so a host that does not
            // implement the interface fails as soon as the fragment is attached rather than on the
            // first tap.
            throw new ClassCastException(context + " must implement CompatibilityListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // update action bar
        hostActivity.showActionBar(true);
        hostActivity.setCustomTitle(getString(R.string.Compatibility));

        // inflating compatibility layout
        View layout = inflater.inflate(R.layout.fragment_compatibility, container, false);

        // find views
        veldetroButton = layout.findViewById(R.id.button_compatibility_veldetro_logo);
        veldetroButton.setOnClickListener(this);

        // WiFiLogoFragment, GetStartedFragment and BuyNowFragment compare the stored brand against
        // these button ids, so renaming or replacing an id changes how those screens behave.
        liftMasterButton = layout.findViewById(R.id.button_compatibility_liftmaster_logo);
        liftMasterButton.setOnClickListener(this);

        merlinButton = (Button) layout.findViewById(R.id.button_compatibility_merlin_logo);
        merlinButton.setOnClickListener(this);

        craftsmanButton = (Button) layout.findViewById(R.id.button_compatibility_craftsman_logo);
        craftsmanButton.setOnClickListener(this);

        otherButton = (Button) layout.findViewById(R.id.button_compatibility_other);
        otherButton.setOnClickListener(this);

        return layout;
    }
    // endregion -----------------------------------------------------------------------------------

    // region OnClick Listener --------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // check for view to perform actions.
        if (v == veldetroButton) {
            // Views are matched by identity against the fields set in onCreateView. A view that is
            // none of the five buttons is ignored.
            listener.onVeldetroSelected();
        } else if (v == liftMasterButton) {
            listener.onLiftMasterSelected();
        } else if (v == merlinButton) {
            listener.onMerlinSelected();
        } else if (v == craftsmanButton) {
            listener.onCraftsmanSelected();
        } else if (v == otherButton) {
            listener.onOtherSelected();
        }
    }
    // endregion -----------------------------------------------------------------------------------
}
