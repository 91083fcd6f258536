/*
 * Policy-update screen for existing users: it builds a GdprConsentViews on path 3, adds the
 * consent bullet list and wires the accept and remind-later buttons. Accept with both boxes ticked
 * sends the consent request; success closes the host activity and failure shows a network toast.
 * Accept without both ticks swaps in RequiresConsentFragment. Remind later stores the dismissal
 * time that isConsentReminderDue measures from, then closes the activity.
 */
package com.veldetro.myq.features.gdpr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.view.RoundedButton;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public class PolicyUpdateFragment extends Fragment {
    /**
     * Set in onCreate, which runs before onCreateView hands it to GdprConsentViews.
     */
    private BaseActivity host;
    private GdprConsentViews consentViews;

    private void onAcceptClick(View v) {
        if (consentViews.isConsentChecked()) {
            requestConsentUpdate();
        } else {
            host.changeFragment(new RequiresConsentFragment(), "GDPRRequiresConsentSignupFragment");
        }
    }

    private void onRemindLaterClick(View v) {
        saveConsentTimestamp();
        host.finish();
    }

    /**
     * Returns null to satisfy the Kotlin Unit-typed callback; the Boolean is not checked, so true
     * and false both close the activity.
     */
    private Unit onConsentSaved(Boolean success) {
        host.finish();
        return null;
    }

    private Unit onConsentRequestFailed(ApiError apiError) {
        host.getMessageHelper().showContextToastRes(getContext(), R.string.NoNetworkError);
        return null;
    }

    private void onConsentResponse(ApiResult<ApiError, Boolean> consentResponse) {
        consentResponse.onSuccess(this::onConsentSaved);
        consentResponse.onError(this::onConsentRequestFailed);
    }

    /**
     * Stores the current epoch millis as the last dismissal; isConsentReminderDue waits 24 hours
     * from this value.
     */
    private void saveConsentTimestamp() {
        MyQTools.getPreferenceHelper().setGdprLastDismissed(System.currentTimeMillis());
    }

    private void requestConsentUpdate() {
        ApiRegistry.privacyApi.setConsent(this::onConsentResponse);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupForPath(3) binds the checkboxes that onAcceptClick later reads through
        // isConsentChecked, and the views object must exist before addBulletItems runs.
        View consentView = inflater.inflate(R.layout.fragment_policy_update_existingusers, container, false);

        LinearLayout consentContainer = consentView.findViewById(R.id.container_policy_update);
        consentViews = new GdprConsentViews(host, consentContainer);
        consentViews.setupForPath(3);

        host.setTitle(R.string.gdpr_existingusers_consent_request_title);
        setMenuVisibility(true);

        String[] bullets = getResources().getStringArray(R.array.gdpr_consent_info_bullet_list_new);
        consentViews.addBulletItems(consentView, inflater, bullets);

        RoundedButton acceptButton = consentView.findViewById(R.id.button_gdpr_give_consent);
        acceptButton.applyBrandedBackground(true);
        acceptButton.setAllCaps(false);
        acceptButton.setText(R.string.gdpr_signup_button_accept);
        acceptButton.setOnClickListener(this::onAcceptClick);

        TextView remindMeLater = consentView.findViewById(R.id.button_gdpr_consent_remind_me_later);
        remindMeLater.setText(R.string.Remind_me_later);
        remindMeLater.setOnClickListener(this::onRemindLaterClick);

        return consentView;
    }
}
