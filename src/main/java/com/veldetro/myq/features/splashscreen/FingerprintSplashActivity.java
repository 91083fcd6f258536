/*
 * Shows a one-time fingerprint choice with two mutually exclusive image toggles and a done button.
 * fingerprintEnabled holds the choice and starts as enabled. The toggles swap their checked and
 * unchecked images only when the choice actually changes. Done applies the choice to the session,
 * logs it, marks onboarding shown, saves and closes. Back presses are ignored, so done is the only
 * exit here.
 */
package com.veldetro.myq.features.splashscreen;

import android.os.Bundle;
import android.widget.ImageView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.base.BaseActivity2;
import com.veldetro.myq.features.analytics.AnalyticsTracker;

import java.util.Locale;

public class FingerprintSplashActivity extends BaseActivity2 {
    private boolean fingerprintEnabled = true;
    private ImageView enableButton;
    private ImageView disableButton;
    @Override
    public void onBackPressed() {}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().d();
        setContentView(R.layout.splash_fingerprint);

        enableButton = (ImageView) findViewById(R.id.fingerprint_enable);
        disableButton = (ImageView) findViewById(R.id.fingerprint_disable);

        enableButton.setOnClickListener(v -> {
            // Clicking the option that is already selected does nothing, so the images change only
            // on a real switch.
            if (!fingerprintEnabled) {
                enableButton.setImageResource(R.drawable.fingerprint_checked);
                disableButton.setImageResource(R.drawable.fingerprint_unchecked);
                fingerprintEnabled = true;
            }
        });

        disableButton.setOnClickListener(v -> {
            if (fingerprintEnabled) {
                enableButton.setImageResource(R.drawable.fingerprint_unchecked);
                disableButton.setImageResource(R.drawable.fingerprint_checked);
                fingerprintEnabled = false;
            }
        });

        ImageView doneButton = (ImageView) findViewById(R.id.button_done);
        doneButton.setOnClickListener(v -> {
            // Becomes "fingerprint_onboarding_yes" or "fingerprint_onboarding_no" after
            // lower-casing. Locale.US keeps that result the same under any device locale.
            String trackingName = "Fingerprint_Onboarding";
            if (fingerprintEnabled) {
                trackingName += "_yes";
                AppServices.getSession().setFingerprintEnabled(true);
                AppServices.getSession().setFingerprintPromptPending(false);
                // Session settings change only for a yes; a no leaves them as they were.
                AppServices.getSession().setSecurityOption(0, true);
            } else {
                trackingName += "_no";
            }
            AnalyticsTracker.getInstance().trackEvent("Fingerprint_Onboarding", trackingName.toLowerCase(Locale.US));

            // Saving after all the setters writes the fingerprint settings and the onboarding flag
            // together.
            AppServices.getSession().markOnboardingShown();
            AppServices.getSession().save();

            FingerprintSplashActivity.this.finish();
        });
    }
}
