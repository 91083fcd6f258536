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

/**
 * Asks whether the opener shows the myQ logo. The answer tells the host whether a Home Bridge
 * can be offered.
 */
public class CompatibilityMyQLogoFragment extends Fragment implements View.OnClickListener {

    private MyQLogoListener listener;
    private Button yesButton;
    private Button noButton;

    public interface MyQLogoListener {
        /**
         * triggered when the myQ logo yes button is clicked.
         */
        void onYesClicked();

        /**
         * triggered when the myQ logo no button is clicked.
         */
        void onNoClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement MyQLogoListener, otherwise attaching fails.
            listener = (MyQLogoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement MyQLogoListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BaseActivity hostActivity = (BaseActivity) getActivity();
        hostActivity.showActionBar(true);
        hostActivity.setCustomTitle(getString(R.string.MyQ));

        View layout = inflater.inflate(R.layout.fragment_compatibility_myq_logo, container, false);

        yesButton = layout.findViewById(R.id.button_compatibility_myq_yes);
        yesButton.setOnClickListener(this);

        noButton = layout.findViewById(R.id.button_compatibility_myq_no);
        noButton.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v == yesButton) {
            listener.onYesClicked();
        } else if (v == noButton) {
            listener.onNoClicked();
        }
    }
}
