/*
 * Explains that consent is required. It fills the shared layout through GdprConsentViews on path
 * 2, which sets the requirement headers and binds no checkboxes, then appends the requirement
 * bullet list. Its return button sends a back press to the host, which GDPRConsentActivity passes
 * on for this fragment's tag.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.view.RoundedButton;

public class RequiresConsentFragment extends Fragment {
    private BaseActivity host;

    /**
     * Goes through the activity's onBackPressed so that the host's tag-based back handling
     * applies.
     */
    private void onReturnClick(View v) {
        host.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup mainContainer, Bundle savedInstanceState) {
        View consentView = inflater.inflate(R.layout.view_requires_consent_signup, mainContainer, false);

        LinearLayout consentContainer = consentView.findViewById(R.id.container_consent_signup);
        // Kept local because path 2 binds no checkboxes and nothing here reads consent later.
        GdprConsentViews consentViews = new GdprConsentViews(host, consentContainer);
        consentViews.setupForPath(2);

        host.setTitle(R.string.gdpr_existingusers_consent_request_title);

        RoundedButton returnButton = consentView.findViewById(R.id.button_requires_consent_return);
        returnButton.applyBrandedBackground(true);
        returnButton.setAllCaps(false);
        returnButton.setOnClickListener(this::onReturnClick);

        consentViews.addBulletItems(consentView, inflater, getResources().getStringArray(R.array.gdpr_requirements_bullet_list_new));
        return consentView;
    }

}
