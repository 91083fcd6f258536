/*
 * Holds the splash screen's launch logic: it parses deep links into DeepLinkParams, records the
 * terms-consent version, and decides whether consent must be asked again. The preferences, deep
 * link params and version source all come in through the constructor.
 */
package com.veldetro.myq.features.splashscreen;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;

import com.veldetro.myq.model.DeepLinkParams;

import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.communication.CloudEndpoints;

public class SplashViewModel extends AndroidViewModel {
    private final UserPreferences sessionManager;
    private final DeepLinkParams appSettings;
    private final CloudEndpoints.Environment2 versionProvider;

    public SplashViewModel(
            Application application,
            UserPreferences sessionManager,
            DeepLinkParams appSettings,
            CloudEndpoints.Environment2 versionProvider) {
        super(application);
        this.sessionManager = sessionManager;
        this.appSettings = appSettings;
        this.versionProvider = versionProvider;
    }


    /*
     Replaces the stored deep link params with the ones parsed from the URI.
     A link carrying an email and a registration code resets the session.
   */
    public void handleDeeplink(Uri processIntentUri) {
        // Cleared first so that values from an earlier link do not survive a partial parse.
        appSettings.clear();
        appSettings.parseUri(processIntentUri);

        if (appSettings.hasEmailAndRegCode())
            sessionManager.reset(true);
    }

    void recordVersion() {
        // Stores the running version name. Once that is at least 5.190, isUpdateRequired then
        // returns false.
        sessionManager.setConsentToTermsVersion(versionProvider.getVersionName());
    }

    boolean isUpdateRequired() {
        double currentVersion = MyQUtils.parseVersion(versionProvider.getVersionName());
        // A running version below 5.190 never asks for consent.
        double firstMandatoryUpdate = MyQUtils.parseVersion("5.190");

        boolean isMandatoryConsentSupported = currentVersion >= firstMandatoryUpdate;

        if (isMandatoryConsentSupported) {
            String consentVersion = sessionManager.getConsentToTermsVersion();
            // Consent is needed when none is stored, or when the stored version parses below
            // 5.190. A stored "5.190" passes the check.
            return consentVersion == null || MyQUtils.parseVersion(consentVersion) < firstMandatoryUpdate;
        }

        return false;
    }
}
