package com.veldetro.myq.features.startup;

import android.os.Bundle;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.help.HelpLinks;

/**
 * Asks for consent to the current terms of use and privacy statement before the app goes on.
 * Agreeing finishes with result 31, which the launch screen takes as consent for this version;
 * going back leaves the app, since nothing may run before consent is given.
 */
public class ConsentToTermsActivity extends BaseActivity {

    private static final int RESULT_TERMS_ACCEPTED = 31;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consent_to_terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);

        findViewById(R.id.consent_terms_link).setOnClickListener(v -> HelpLinks.openLicenseAndTerms(this));
        findViewById(R.id.consent_privacy_link).setOnClickListener(v -> HelpLinks.openPrivacyStatement(this));
        findViewById(R.id.consent_agree_button).setOnClickListener(v -> onAgreeClicked());
    }

    private void onAgreeClicked() {
        setResult(RESULT_TERMS_ACCEPTED);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
