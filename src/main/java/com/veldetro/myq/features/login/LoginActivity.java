/*
 * Runs the sign-in screen. In onCreate it routes the intent's requested page to an SSO login or a
 * browser page and subscribes to view-model events that open pages, show progress or errors, start
 * the biometric prompt or passcode fragment, or finish. On each onResume, handleResumeState first
 * checks for an SSO redirect URI, then for a return from a browser this activity opened, and may
 * restart the login process. Account-linking and email-change requests come from the app launch
 * info once the account-created event fires. The email change runs credential verification, then a
 * credential update, then stores the new username, clears the passcode and opens the home tabs.
 */
package com.veldetro.myq.features.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.android.liftmaster.myq.TextUtilsKt;
import com.veldetro.communication.NoNetworkReceiver;
import com.veldetro.infrastructure.ViewExtensionsKt;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.firebase.firestore.outage.MyQOutageFeature;
import com.veldetro.myq.features.firebase.firestore.outage.MyQStatus;
import com.veldetro.myq.features.firebase.firestore.outage.OutageActivity;
import com.veldetro.myq.model.DeepLinkParams;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.myq.view.ViewUtilsKt;

import java.util.concurrent.Executor;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.onetrust.OneTrustDisplayType;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.external.api.auth.model.AuthToken;
import myq.sdk.external.api.credentials.model.EmailConfirmResult;
import myq.sdk.external.api.credentials.model.CredentialsError;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.internal.api.tracker.analytics.EmailTracker;

/**
 * Gets passcode results from PasscodeLoginFragment and outage results from MyQOutageFeature
 * through the two listener interfaces.
 */
public class LoginActivity extends BaseActivity implements PasscodeLoginFragment.PasscodeLoginListener, MyQOutageFeature.Listener {

    /**
     * Set to true only when no known page was requested. While true, every onResume calls
     * startLoginProcess(true).
     */
    private boolean loginShown;

    /**
     * Set by the task that openBrowser posts. handleResumeState reads it and clears it.
     */
    private boolean launchedBrowser;

    /** Launch info used for account linking and email change. */
    private DeepLinkParams account;

    /**
     * Username and password taken from the launch info, used again after the email change succeeds.
     */
    private String pendingUsername, pendingPassword;

    /**
     * Created in onCreate before any observer or route uses it. Every other method here expects it
     * to be set.
     */
    private LoginViewModel viewModel;

    @NonNull
    private final AnalyticsApi api = ApiRegistry.trackerApi;

    @NonNull
    private final AccountApi authApi = ApiRegistry.accountApi;

    /**
     * Set by a back press with no fragment or on finish_account_setup. finish() reads it to choose
     * the reverse slide animation.
     */
    private boolean accountSetupFinished = false;

    /**
     * Guards unregisterConnectivityReceiver, because unregisterReceiver throws for a receiver that
     * is not registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Starts as an empty bundle so openHomeTabs never gets null. onCreate replaces it with the
     * intent's extras when there are any.
     */
    private Bundle launchExtras = new Bundle();

    /**
     * Built from app-wide tools and APIs when the activity is constructed. In this code it is only
     * passed on to analyticsTracker.
     */
    @NonNull
    private final AmazonKeyEligibility loginHelper = new AmazonKeyEligibility(MyQTools.getApplication(), MyQTools.getNetworkClient(), authApi,
            api, MyQTools.getTealiumCDPTool(), ApiRegistry.generalApi);

    /**
     * Receives the start and end events that trackAnalyticsStartInternal and
     * trackAnalyticsEndInternal send.
     */
    @NonNull
    private final LoginTracker analyticsTracker = new LoginTracker(authApi, MyQTools.getCrashlytics(), loginHelper, api);

    private void openBrowser(@NonNull String url) {
        // The flag is set once this launch has run its course, so the next onResume knows the
        // user is coming back from the browser: posted, it is still unset at this activity's own
        // first onResume when the launch comes from onCreate or onStart. If no browser can handle
        // the URL, the activity ends with RESULT_CANCELED and a "no_browser" extra.
        ContextCompat.getMainExecutor(this).execute(() -> launchedBrowser = true);
        try {
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("no_browser", true));
            finish();
        }
    }

    /**
     * Applies the transition after super.finish(). The reverse slide (in from the left, out to the
     * right) is used only when the current fragment is finish_account_setup and a back press set
     * accountSetupFinished; every other case, including a null tag, uses the forward slide.
     */
    @Override
    public void finish() {
        super.finish();

        final int start, end;
        final String tag = getCurrentFragmentTag();
        if (tag != null && tag.equals("finish_account_setup") && accountSetupFinished) {
            start = R.anim.slide_in_left;
            end = R.anim.slide_out_right;
        } else {
            start = R.anim.slide_in_right;
            end = R.anim.slide_out_left;
        }

        overridePendingTransition(start, end);
    }

    /**
     * A passcode lockout and a forgotten PIN both send the user back to the login page through the
     * view model.
     */
    @Override
    public void onPinLockedOut() {
        viewModel.showLoginPage();
    }

    @Override
    public void onForgotPin() {
        viewModel.showLoginPage();
    }

    @Override
    public void onPinSuccess() {
        viewModel.loginWithPasscode();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * With required_login set, back does nothing at all and the activity cannot be left this way.
     */
    @Override
    public void onBackPressed() {
        // Back is disabled when login is required
        if (getIntent().getBooleanExtra("required_login", false)) {
            return;
        }

        final String tag = getCurrentFragmentTag();
        // With no fragment or on the account-setup fragment, back signs out instead of popping.
        // The flag is set first so that a finish() while that fragment is current uses the reverse
        // slide.
        if (tag == null || tag.equals("finish_account_setup")) {
            accountSetupFinished = true;
            viewModel.signOut();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the view model must exist before observers and routing, and the views
        // must be bound before observers call showError or showProgress. The launch info must be
        // read before any account-created event can reach checkAccountLinking.
        super.onCreate(savedInstanceState);

        showActionBar(false);
        setStatusBarColor(R.color.brand_color);

        final LoginViewModelFactory factory = new LoginViewModelFactory(getApplication());
        viewModel = androidx.lifecycle.ViewModelProviders.of(this, factory).get(LoginViewModel.class);

        bindViews();
        observeViewModel();
        // The launch info is kept for checkAccountLinking, which uses it without a null check.
        account = AppState.getAppLaunchInfo();
        routeRequestedFragment();

        // The extras are copied only after routing, so an intent without extras leaves the empty
        // default bundle in place.
        if (getIntent().getExtras() != null) {
            launchExtras = getIntent().getExtras();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the onResume that follows read the new data URI and extras,
        // for example an SSO redirect delivered to this running activity.
        setIntent(intent);
    }

    @Override
    public void onOutage(@NonNull MyQStatus status) {
        // The outage screen opens on top of this activity, which stays in place.
        Intent intent = new Intent(this, OutageActivity.class);
        intent.putExtra("outage_myq_status", status);
        startActivity(intent);
    }

    @Override
    public void onServerError(@NonNull String message) {
        // Passes the message to the view model instead of calling showError directly.
        viewModel.showError(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume state is handled before the receiver is registered. Registration happens on
        // every resume and is undone in onStop.
        handleResumeState();
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterConnectivityReceiver();
    }

    @Override
    protected AnalyticsScreen analyticsScreenName() {
        return AnalyticsScreen.POST_LAUNCH;
    }

    /**
     * In passcode or email states the error form is not used and the message appears as a toast.
     * Otherwise the progress bar turns invisible but keeps its layout space.
     */
    private void showError(@NonNull String message) {
        if (isInErrorState()) {
            getMessageHelper().showToast(message);
            return;
        }

        errorMessageText.setText(message);
        ViewUtils.setVisible(errorFormContainer, true);
        ViewUtils.setVisible(errorGroup, true);
        ViewUtilsKt.setVisibleOrInvisible(progressBar, false);
        ViewUtils.setVisible(errorFormContainer, true);
    }

    /**
     * In passcode or email states, loading goes to the message helper. Otherwise the error group
     * and sign-out link are hidden while the progress bar is toggled.
     */
    private void showProgress(boolean visible) {
        if (isInErrorState()) {
            getMessageHelper().setLoadingVisible(visible);
            return;
        }

        ViewUtils.setVisible(errorFormContainer, true);
        ViewUtils.setVisible(errorGroup, false);
        ViewUtils.setVisible(signOutText, false);
        ViewUtilsKt.setVisibleOrInvisible(progressBar, visible);
    }

    /**
     * The navigate_to_change_email flag is added to the same bundle that is handed to
     * openHomeTabs, after this activity has finished.
     */
    public void finishAfterEmailChange() {
        finish();
        launchExtras.putBoolean("navigate_to_change_email", true);
        AppState.getApplication().openHomeTabs(launchExtras);
    }

    /**
     * Used for the not-connected and onboarding events. The launch extras are forwarded unchanged.
     */
    public void finishAndNavigate() {
        finish();
        AppState.getApplication().openHomeTabs(launchExtras);
    }

    // region Navigation

    private void openLoginPage() {
        // Each call creates an auth API instance to get the login URL.
        openBrowser(ApiRegistry.createAuthApi().getLoginUrl());
    }

    private void showPasscodeFragment() {
        // The error form is hidden so it does not cover the passcode fragment.
        ViewUtils.setVisible(errorFormContainer, false);
        replaceFragment(new PasscodeLoginFragment(), "fragment_passcode");
    }

    /**
     * Reads requested_fragment. A known tag clears loginShown and returns early; a missing or
     * unknown tag falls through, sets loginShown and may show the password-reset dialog.
     * handleResumeState calls this again after a browser return, so the browser can be reopened.
     */
    private void routeRequestedFragment() {
        final String tag = getIntent().getStringExtra("requested_fragment");
        if (tag != null) {
            loginShown = false;
            switch (tag) {
                case "fragment_login":
                    // Example: fragment_login with no login_type defaults to 1 and starts SSO
                    // login, while login_type 4 opens the browser login page. The same default of
                    // 1 is used in getAnalyticsLoginType.
                    final int loginType = getIntent().getIntExtra("login_type", 1);
                    if (loginType == 1 || loginType == 2 || loginType == 3) {
                        // Start sign in
                        viewModel.startSsoLogin();
                    } else {
                        openLoginPage();
                    }
                    return;
                case "fragment_signup":
                    openSignUpPage();
                    return;
                case "environment_picker_login_attempt":
                    openLoginPage();
                    return;

            }
        }
        // No specific fragment was requested
        loginShown = true;
        showPasswordResetDialog();

        LogKt.log(2, "oauth", "LoginView - login shown");
    }

    private void checkOutage2(String message) {
        // A new feature instance is made for each check. This activity is the listener, so the
        // result arrives at onOutage or onServerError.
        new MyQOutageFeature().checkOutage(this, message);
    }

    private void openSignUpPage() {
        openBrowser(ApiRegistry.createAuthApi().getSignUpUrl());
    }

    // endregion

    // region Helper dialogs, etc.

    private void showPasswordResetDialog() {
        final String email = getIntent().getStringExtra("Email");
        // The dialog appears only when an Email extra is present.
        if (email != null) {
            final String replace = getString(R.string.dual_account_owner_reset_password_confirm);
            // The email is HTML-encoded before it replaces every %s, so a character such as & or <
            // in it shows as text after Html.fromHtml rather than being read as markup.
            final String msg = replace.replace("%s", TextUtils.htmlEncode(email));
            getMessageHelper().showSpannedPositive(getString(R.string.dual_account_owner_reset_password_title),
                    Html.fromHtml(msg), R.string.OK, (dialogInterface, id) -> dialogInterface.dismiss());
        }
    }

    private void unregisterConnectivityReceiver() {
        if (receiverRegistered) {
            // The flag is reset after unregistering, so a second onStop does nothing.
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * The dialog cannot be cancelled, and its Cancel button closes this activity. The positive
     * button is built with a null listener so that onShow can attach a click handler that keeps
     * the dialog open when input is invalid.
     */
    private void showChangeEmailDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.confirm_change_email, null, false);
        final EditText emailAddressText = view.findViewById(R.id.current_email_address);
        final EditText passwordText = view.findViewById(R.id.current_password);
        final TextView errorText = view.findViewById(R.id.error_invalid_entry);

        final AlertDialog dialog = DialogHelper2.createDialogBuilder(this)
                .setTitle(R.string.confirm_change_email)
                .setMessage(getString(R.string.confirm_change_email_message))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.SubmitButtonLabel, null)
                .setNegativeButton(R.string.Cancel, (dialogInterface, id) -> closeAndFinish(dialogInterface, id)
                ).create();

        // getButton returns the button only once the dialog is showing, so the handler is attached
        // in the show listener.
        dialog.setOnShowListener(dialogInterface ->
                setupSubmitButton(dialog, emailAddressText, passwordText, errorText, dialogInterface)
        );

        dialog.show();
        // Any focus change in either field hides the error text again.
        emailAddressText.setOnFocusChangeListener((Focus, focusEnter) ->
                hideEmailError(errorText, Focus, focusEnter)
        );
        passwordText.setOnFocusChangeListener((Focus, focusEnter) ->
                hidePasswordError(errorText, Focus, focusEnter)
        );
    }

    // endregion

    // region Handle onResume

    @Nullable
    private AnalyticsCategory getAnalyticsLoginType() {
        // Maps login_type 1, 2 and 3 to categories. Any other value gives null, and both tracking
        // helpers then skip the event.
        final int loginType = getIntent().getIntExtra("login_type", 1);
        switch (loginType) {
            case 1:
                return AnalyticsCategory.AUTO_LOGIN;
            case 2:
                return AnalyticsCategory.ACCOUNT_VIEW_ACCESS;
            case 3:
                return AnalyticsCategory.GDO_OPEN;
            default:
                return null;
        }
    }

    private void handleResumeState() {
        final Uri returnUri = getIntent().getData();
        // The data URI is cleared before handling, so a later resume on the same intent does not
        // process the redirect twice. The stored-account login starts before the redirect reaches
        // the auth API, and returning early skips the browser and loginShown checks.
        if (viewModel.isSsoRedirect(returnUri)) {
            getIntent().setData(null);
            viewModel.loginWithStoredAccount();
            ApiRegistry.createAuthApi().handleAuthRedirect(null, returnUri.toString());
            return;
        }

        // Returning from a browser we launched, so decide whether to route again or close.
        if (launchedBrowser) {
            // Decision table: SSO with a secure login state other than email routes again, and SSO
            // with email finishes. Without SSO, Confirmation shows the welcome screen and
            // finishes, Welcome or Email finishes, and any other state routes again.
            final boolean ssoLogin = viewModel.isSsoLogin();
            final LoginMethod state = viewModel.getState();
            final LoginMethod.SecureLoginMethod login = viewModel.getLoginState_();
            if (ssoLogin) {
                if (login != LoginMethod.SecureLoginMethod.EmailMethod.INSTANCE) {
                    routeRequestedFragment();
                } else {
                    finish();
                }
            } else if (state != LoginMethod.WelcomeMethod.INSTANCE && state != LoginMethod.SecureLoginMethod.EmailMethod.INSTANCE) {
                if (state == LoginMethod.ConfirmationMethod.INSTANCE) {
                    showWelcomeScreen(false);
                    finish();
                } else {
                    routeRequestedFragment();
                }
            } else {
                finish();
            }

            // Cleared after the decision. If routeRequestedFragment reopened the browser,
            // openBrowser's posted task runs after this method returns and sets the flag again for
            // the next return.
            launchedBrowser = false;
        }

        if (loginShown) {
            // This also runs after the browser branch, when routeRequestedFragment fell through
            // and set loginShown.
            viewModel.startLoginProcess(true);
        }
    }

    /**
     * Handles account linking and email change requests from the launch info.
     */
    private void checkAccountLinking() {
        // The credentials are captured before the launch info is cleared. Account linking shows a
        // message, whose OK goes on with the stored-session sign-in. Email change continues only
        // when both values are non-empty. A pending action with neither flag set only stores the
        // credentials.
        if (account.hasPendingAction() || account.isAccountLinking() || account.isEmailChange()) {
            pendingUsername = account.getUsername();
            pendingPassword = account.getPassword();

            if (account.isAccountLinking()) {
                getMessageHelper().showDialogWithListener(getString(R.string.Account_Linking_Login),
                        (dialog, which) -> viewModel.startLoginProcess(false));
                // The launch info is cleared once the dialog is shown. The dialog's OK button only
                // uses the view model.
                account.clear();
            } else {
                if (account.isEmailChange()) {
                    account.clear();

                    if (!TextUtils.isEmpty(pendingUsername) && !TextUtils.isEmpty(pendingPassword)) {
                        if (ApiRegistry.createAuthApi().isOAuthEnabled()) {
                            // With OAuth enabled, verification is called with empty strings
                            // instead of dialog input. On success the pending credentials from the
                            // launch info go to startLogin.
                            startEmailChange("", "");
                        } else {
                            showChangeEmailDialog();
                        }
                    }
                }
            }
        }
    }

    // endregion

    // region Helper classes and utility methods

    private boolean isInErrorState() {
        // True for any instance of the passcode or email method. showError and showProgress then
        // send output to the message helper instead of the error form.
        final LoginMethod state = viewModel.getState();
        return (state instanceof LoginMethod.SecureLoginMethod.PasscodeMethod
                || state instanceof LoginMethod.SecureLoginMethod.EmailMethod);
    }

    /**
     * All observers are tied to this activity's lifecycle, so events arrive only while it is
     * active.
     */
    private void observeViewModel() {
        viewModel.getLoginPageEvent().observe(this, (x) -> openLoginPage());
        viewModel.getWelcomeScreenEventLive().observe(this, (x) -> showWelcomeScreen(true));
        viewModel.getAccountCreatedEvent().observe(this, (x) -> checkAccountLinking());
        viewModel.getNotConnectedEventLive().observe(this, (x) -> finishAndNavigate());
        viewModel.getOnboardingEvent().observe(this, (x) -> finishAndNavigate());
        viewModel.getConsentBannerEvent().observe(this, (x) -> MyQTools.oneTrustManager
                .showConsentUi(this, OneTrustDisplayType.BANNER, true));

        // True finishes with RESULT_OK through the extension; false calls finish() with whatever
        // result was already set.
        viewModel.getShowPostLoginFlagLive().observe(this, this::onFinishRequested);
        viewModel.getLoading().observe(this, this::onProgressChanged);
        // General and MFA errors take the same display path.
        viewModel.getErrorMessage().observe(this, this::showMessage);
        viewModel.getMfaErrorMessage().observe(this, this::showMessage);

        viewModel.getBiometricPromptEvent().observe(this, (x) -> showBiometricPrompt());
        viewModel.getPasscodeEvent().observe(this, (x) -> showPasscodeFragment());
        viewModel.getErrorFlagLive().observe(this, this::setSignOutVisible);
        // SSO errors are not shown directly. They start an outage check with the message.
        viewModel.getSsoErrorMessage().observe(this, this::onOutageMessage);
    }

    private void showMessage(String message) {
        showError(message);
    }

    private void onOutageMessage(String message) {
        checkOutage2(message);
    }

    private void setSignOutVisible(Boolean visible) {
        ViewUtils.setVisible(signOutText, visible);
    }

    private void onFinishRequested(Boolean aBoolean) {
        // The Boolean is unboxed here.
        if (aBoolean) {
            ViewExtensionsKt.finishWithResult(this, RESULT_OK);
        } else {
            finish();
        }
    }

    private void onProgressChanged(Boolean visible) {
        showProgress(visible);
    }

    // endregion

    // region Change email

    private void closeAndFinish(DialogInterface dialogInterface, int id) {
        // Cancel on the email dialog shows the welcome screen with false and then ends this
        // activity.
        dialogInterface.dismiss();
        showWelcomeScreen(false);
        this.finish();
    }

    private void onEmailChangeDismissed(DialogInterface iDialog) {
        // Closing the credentials error dialog opens the browser login page.
        this.openLoginPage();
    }

    private void onChangeEmailSuccess(@NonNull AuthToken response) {
        // The token is not used. The pending launch-info credentials are sent to the credential
        // update.
        startLogin(pendingUsername, pendingPassword);
    }

    private void onChangeEmailError(@NonNull AuthOutcome outcome) {
        final DialogHelper dialogHelper = DialogHelper.getInstance();
        // UnknownError shows the no-network error, RetryableError starts an outage check with its
        // message, and any other outcome shows its own message.
        if (outcome instanceof AuthOutcome.UnknownError) {
            // Show a generic, "no network connection" error.
            dialogHelper.showError(this, R.string.NoNetworkError);
        } else if (outcome instanceof AuthOutcome.RetryableError) {
            // Try to follow up with an outage check
            checkOutage2(outcome.getMessage());
        } else {
            // Show the message
            dialogHelper.showErrorMessage(this, outcome.getMessage());
        }
    }

    private void onChangeEmailResult(@NonNull ApiResult<AuthOutcome, AuthToken> result) {
        // Hides the loading indicator that startEmailChange showed, before either branch runs.
        mMessageHelper.setLoadingVisible(false);
        result.dispatch(this::onChangeEmailSuccess, this::onChangeEmailError);
    }

    private void onCredentialsUpdated(String newUsername, EmailConfirmResult credentials) {
        final String oldUsername = MyQTools.getPreferenceHelper().getUsername();
        // A null stored username becomes an empty string, so the analytics record always has both
        // values.
        final EmailTracker.ChangeEmailAnalyticsDto analyticsDto = new EmailTracker.ChangeEmailAnalyticsDto(oldUsername != null ? oldUsername : "", newUsername);

        api.getEmailChangeTracker().trackEmailChange(analyticsDto);
        api.getUserProfileTracker().onDeviceError(newUsername);

        // The new username is stored and the passcode is cleared before the success toast and
        // navigation.
        MyQTools.getPreferenceHelper().setUsername(newUsername);

        MyQTools.getPreferenceHelper().clearPasscode();

        getMessageHelper().showContextToastDuration(this, getString(R.string.ChangeEmail_Successful) + "  " + newUsername, 1);
        finishAfterEmailChange();
    }

    /**
     * Clears the session's tokens. Dismissing the error dialog opens the browser login page.
     */
    private void onCredentialsError(CredentialsError error) {
        MyQTools.getNetworkFramework().refresh();

        // Only the message and the dismiss handler are given; the other dialog arguments are null.
        DialogHelper.getInstance().showDialog(this, error.getMessage(), null, null,
                this::onEmailChangeDismissed, null, null);
    }

    private void onCredentialsResult(String newUsername, ApiResult<CredentialsError, EmailConfirmResult> result) {
        // newUsername is captured so the success branch can store it and report it.
        result.dispatch(
                (credentials) -> onCredentialsUpdated(newUsername, credentials),
                (credentialsError) -> onCredentialsError(credentialsError)
        );
    }

    private void onChangeEmailSubmit(@NonNull EditText emailAddressText,
                                     @NonNull EditText passwordText,
                                     @NonNull TextView errorText,
                                     @NonNull AlertDialog dialog,
                                     View view) {
        // Clear focus and dismiss the keyboard
        emailAddressText.clearFocus();
        passwordText.clearFocus();
        ViewUtils.hideKeyboard(this, view);

        // Check email
        final String email = emailAddressText.getText().toString().trim();
        final String password = passwordText.getText().toString().trim();

        // Update email if email is valid
        if (email.isEmpty()
                || password.isEmpty()
                || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            // The dialog is dismissed only after a valid submission has started the change.
            startEmailChange(email, password);
            dialog.dismiss();
        }
    }

    private void setupSubmitButton(@NonNull AlertDialog dialog,
                                   @NonNull EditText emailAddressText,
                                   @NonNull EditText passwordText,
                                   @NonNull TextView errorText,
                                   DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Replacing its listener bypasses the default
        // auto-dismiss.
        dialog.getButton(-1).setOnClickListener(view ->
                onChangeEmailSubmit(emailAddressText, passwordText, errorText, dialog, view));
    }

    /**
     * Both focus handlers ignore their arguments and just hide the shared error text.
     */
    private static void hideEmailError(TextView errorText, View focus, boolean focusEnter) {
        errorText.setVisibility(View.INVISIBLE);
    }

    private static void hidePasswordError(TextView errorText, View focus, boolean focusEnter) {
        errorText.setVisibility(View.INVISIBLE);
    }

    // endregion

    // region Log in and outage

    private void showBiometricPrompt() {
        // The error form is made visible first, so errors from the prompt have a place to appear.
        // Nothing happens if the base context is null.
        ViewUtils.setVisible(errorFormContainer, true);
        final Context context = getBaseContext();
        if (context != null) {
            final Executor executor = ContextCompat.getMainExecutor(context);
            final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    // Cancels log an end event, while missing enrollment and lockouts log a start
                    // event. The negative button (view email and password) opens the login page,
                    // and any other code shows the system text without tracking.
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_CANCELED:
                        case BiometricPrompt.ERROR_USER_CANCELED:
                            viewModel.showError(getString(R.string.biometric_error_message_user_canceled));
                            trackAnalyticsEndInternal(AnalyticsAction.CANCEL_BIOMETRIC);
                            break;
                        case BiometricPrompt.ERROR_NO_BIOMETRICS:
                        case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                            viewModel.showError(getString(R.string.biometric_error_message_no_biometrics));
                            trackAnalyticsStartInternal(AnalyticsAction.NOT_ENROLLED_BIOMETRIC);
                            break;
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                            viewModel.showLoginPage();
                            trackAnalyticsEndInternal(AnalyticsAction.ENTER_PASSWORD_BIOMETRIC);
                            break;
                        case BiometricPrompt.ERROR_LOCKOUT:
                            viewModel.showError(getString(R.string.biometrics_error_message_lockout));
                            trackAnalyticsStartInternal(AnalyticsAction.LOCKOUT_BIOMETRIC);
                            break;
                        case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                            viewModel.showError(getString(R.string.biometrics_error_message_permanent_lockout));
                            trackAnalyticsStartInternal(AnalyticsAction.LOCKOUT_BIOMETRIC);
                            break;
                        default:
                            viewModel.showError(errString.toString());
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    viewModel.loginWithBiometrics();
                }
            });

            // A negative button text is required when device credentials are not allowed.
            // Confirmation-required asks for an explicit tap after a passive biometric match.
            final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.please_authenticate))
                    .setNegativeButtonText(getString(R.string.View_Email_Password))
                    .setConfirmationRequired(true)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        }
    }

    private void trackAnalyticsStartInternal(AnalyticsAction action) {
        // Nothing is sent when login_type is not 1, 2 or 3.
        final AnalyticsCategory category = getAnalyticsLoginType();
        if (category != null) {
            analyticsTracker.trackStart(category, action);
        }
    }

    private void trackAnalyticsEndInternal(AnalyticsAction action) {
        final AnalyticsCategory category = getAnalyticsLoginType();
        if (category != null) {
            analyticsTracker.trackEvent(category, action);
        }
    }

    private void onTryAgainClicked(View view) {
        viewModel.retryLogin();
        // The retry is requested before the biometric event is logged.
        retryBiometricIfNeeded();
    }

    private void retryBiometricIfNeeded() {
        final LoginMethod method = viewModel.getState();
        final LoginMethod.SecureLoginMethod biometric = LoginMethod.SecureLoginMethod.BiometricMethod.INSTANCE;
        // Compares identity with the singleton and checks both the current state and the secure
        // login state.
        if (method == biometric || viewModel.getLoginState_() == biometric) {
            trackAnalyticsEndInternal(AnalyticsAction.TRY_AGAIN_BIOMETRIC);
        }
    }

    private void onSignOutClicked(View view) {
        viewModel.signOut();
    }

    private void startEmailChange(String newUsername, String password) {
        // This loading indicator is hidden in onChangeEmailResult. nullToEmpty turns null
        // arguments into empty strings before verification.
        mMessageHelper.showLoading();

        api.getEmailChangeTracker().trackEmailChangeStarted();
        final String u = TextUtilsKt.nullToEmpty(newUsername);
        final String p = TextUtilsKt.nullToEmpty(password);
        ApiRegistry.createAuthApi().verifyCredentials(u, p, this::onChangeEmailResult);
    }

    private void startLogin(String username, String password) {
        // Sends the credential update and hands its result to onCredentialsResult with the
        // username kept. The keyboard is dismissed without waiting for the result.
        ApiRegistry.credentialsApi.updateCredential(username, password, result -> onCredentialsResult(username, result));
        dismissKeyboard();
    }

    // region Connectivity

    private void registerConnectivityReceiver() {
        // The receiver is registered only when no-network detection is enabled, and the flag
        // records it so onStop unregisters it once.
        if (MyQTools.getFeatures().isNoNetworkDetectionEnabled()) {
            registerReceiver(connectivityReceiver, connectivityFilter);
            receiverRegistered = true;
        }
    }

    // endregion

    private View noNetworkView;
    private Group errorGroup;
    private TextView errorMessageText;
    private Button tryAgainButton;
    private TextView signOutText;
    private ProgressBar progressBar;
    private ConstraintLayout errorFormContainer;
    private CardView outageMessageView;
    /**
     * Matches the system connectivity-change broadcast that the receiver listens to.
     */
    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private NoNetworkReceiver connectivityReceiver;

    /**
     * Runs in onCreate, so connectivityReceiver exists before the first onResume registers it. The
     * click handlers call the view model only when tapped.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.splash_progress);
        errorGroup = findViewById(R.id.splash_group_error);
        errorMessageText = findViewById(R.id.splash_txt_error_message);
        tryAgainButton = findViewById(R.id.splash_btn_try_again);
        signOutText = findViewById(R.id.splash_txt_sign_out);
        errorFormContainer = findViewById(R.id.error_form_container);
        outageMessageView = findViewById(R.id.view_outagemessage);
        noNetworkView = findViewById(R.id.login_view_no_network_connection);
        connectivityReceiver = new NoNetworkReceiver(noNetworkView);

        tryAgainButton.setOnClickListener(this::onTryAgainClicked);
        signOutText.setOnClickListener(this::onSignOutClicked);
    }
    // endregion
}
