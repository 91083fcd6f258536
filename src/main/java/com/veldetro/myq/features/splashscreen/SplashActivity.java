/*
 * Launch screen that routes the app. onStart gives the launch URL, or an empty string, to the
 * Kochava tracker, and its callback stores the destinations that pass the path allow-list in the
 * app launch info. onResume first sends a user whose terms consent is out of date to
 * ConsentToTermsActivity with request 30. A result code of 31 records the current version, and the
 * following onResume then routes on. Any other result leaves the version as it was, so consent
 * opens again. Routing hands the intent's data to the view model and makes LoginActivity the root
 * of a new task.
 */
package com.veldetro.myq.features.splashscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.login.LoginActivity;
import com.veldetro.myq.features.startup.ConsentToTermsActivity;
import com.veldetro.utility.helpers.Logger;
import com.kochava.base.Deeplink;
import com.kochava.base.DeeplinkProcessedListener;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;

public class SplashActivity extends BaseActivity implements DeeplinkProcessedListener {

    private SplashViewModel viewModel;
    private final AnalyticsApi analytics = ApiRegistry.trackerApi;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
        setStatusBarColor(R.color.transparent);
        setContentView(R.layout.splash);

        setImmersiveMode();

        // Sets the app version as a user property on each creation.
        analytics.setUserProperty(AnalyticsEvents.ProductEvent.APP_VERSION, AnalyticsEvents.ProductResult.VERSION_NAME);

        // The factory supplies the view model's dependencies; the instance lasts across
        // configuration changes.
        viewModel = ViewModelProviders.of(
                this,
                new SplashViewModelFactory(getApplication()))
                .get(SplashViewModel.class);
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen analyticsScreenName() {
        return AnalyticsEvents.AnalyticsScreen.LAUNCH;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent receiverIntent = getIntent();
        String receiverUrlstring = null;
        if (receiverIntent != null) {
            receiverUrlstring = receiverIntent.getDataString();
        }
        // Only a non-empty data string counts as a deep link.
        if (receiverUrlstring != null && !receiverUrlstring.isEmpty()) {
            // If the activity is launched through a deep link, record the referrer.
            ApiRegistry.trackerApi.getKochavaTracker().processDeeplink(receiverUrlstring, 10.0, this);
        } else {
            // If the activity is not launched through a deep link, the Referrer strings should be set to an empty string.
            ApiRegistry.trackerApi.getKochavaTracker().processDeeplink("", 15.0, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 31) {
            viewModel.recordVersion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Old version of the app will have a different/null terms of use version code
        if (viewModel.isUpdateRequired()) {
            // The return keeps routing from running until consent is done.
            startActivityForResult(new Intent(this, ConsentToTermsActivity.class), 30);
            return;
        }

        routeLaunch();
    }


    private void routeLaunch() {
        // Package and route the deep link.
        Intent launchIntent = getIntent();
        Uri processIntentUri = launchIntent.getData();
        if (processIntentUri != null) {
            Logger.verboseObject(this, "Launch Uri: " + processIntentUri);
            viewModel.handleDeeplink(processIntentUri);
        }
        // Login opens whether or not there was a link, and the splash intent's extras are passed
        // along.
        openScreen(LoginActivity.class);
        overridePendingTransition(0, 0);
    }

    /**
     * Each check is a substring match anywhere in the path, so "/a/home/b" and "/homepage" both
     * pass because of "/home".
     */
    private boolean isAllowedDeeplinkPath(String encodedDeeplinkPath) {
        return encodedDeeplinkPath.contains("/partners/promo") ||
                encodedDeeplinkPath.contains("/partners/deviceSetup") ||
                encodedDeeplinkPath.contains("/navigateToGuests") ||
                encodedDeeplinkPath.contains("/navigateToNotificationSettings") ||
                encodedDeeplinkPath.contains("/worksWith") ||
                encodedDeeplinkPath.contains("/whatsNew") ||
                encodedDeeplinkPath.contains("/myDealer") ||
                encodedDeeplinkPath.contains("/addUser") ||
                encodedDeeplinkPath.contains("/addSchedule") ||
                encodedDeeplinkPath.contains("/addNotification") ||
                encodedDeeplinkPath.contains("/dealerLearnMore") ||
                encodedDeeplinkPath.contains("/partners/walmart/promo") ||
                encodedDeeplinkPath.contains("/heprocam") ||
                encodedDeeplinkPath.contains("/home") ||
                encodedDeeplinkPath.contains("/vidhistorymo") ||
                encodedDeeplinkPath.contains("/chubprov");
    }

    private void openScreen(Class<? extends BaseActivity> act) {
        openScreenWithExtras(act, true);
    }

    private void openScreenWithExtras(Class<? extends BaseActivity> act, boolean passIntentData) {
        Intent i = new Intent(this, act);
        // Clearing the task and starting a new one makes the target the root; finish also ends
        // this activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (passIntentData) {
            // Extras are copied only when the launch intent has any.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i.putExtras(getIntent().getExtras());
            }
        }

        startActivity(i);
        finish();
    }

    @Override
    public void onDeeplinkProcessed(Deeplink deeplink) {
        String deeplinkMetaString = deeplink.destination;
        // An empty destination leaves the launch info untouched.
        if (!deeplinkMetaString.isEmpty()) {
            Uri deeplinkMetaUri = Uri.parse(deeplinkMetaString);
            String encondedPath = deeplinkMetaUri.getEncodedPath();
            // Only destinations whose encoded path passes the allow-list are parsed into the
            // launch info.
            if (encondedPath != null && isAllowedDeeplinkPath(encondedPath)) {
                AppState.getAppLaunchInfo().parseUri(deeplinkMetaUri);
            }
        }
    }
}
