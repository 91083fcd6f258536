/*
 * Drives the login screen. syncState asks LoginStateResolver for the next LoginMethod and turns it
 * into a one-shot SingleLiveEvent (welcome, consent banner, login page, passcode, biometric
 * prompt, account created) or into a network login. Network paths run through AuthenticationApi
 * callbacks. Stored-account and verify-credential logins fetch scopes into handleAccountsResult,
 * which always ends in handleAuthResult. There, success routes to onLoginSuccess and each failure
 * goes to the general, SSO or MFA error stream by its AuthOutcome. The shared fields state and
 * ssoLoginInProgress decide which API call runs and where a failure is reported.
 */
package com.veldetro.myq.features.login

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.android.liftmaster.myq.orDefault
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.model.DeepLinkParams
import com.veldetro.network.framework.Session
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.biometrics.BiometricHelper
import myq.sdk.common.misc.features.onetrust.OneTrustCallback
import myq.sdk.common.misc.features.onetrust.OneTrustManager
import myq.sdk.common.misc.utils.ElapsedClockProvider
import myq.sdk.common.misc.utils.SystemElapsedClockProvider
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.AuthenticationApi
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

/**
 * Implements OneTrustCallback so that closing the consent banner leads to the welcome screen.
 * stopWatchFactory defaults to the system elapsed clock and is read only by
 * loginWithStoredAccount.
 */
@Suppress("TooManyFunctions")
class LoginViewModel(
    app: Application,
    private val appLaunchInfo: DeepLinkParams,
    private val preferences: UserPreferences,
    private val auth: AuthenticationApi,
    private val biometricManager: BiometricHelper,
    private val accountApi: AccountApi,
    private val oneTrustManager: OneTrustManager,
    private val crashlytics: ResponseCallback,
    private val deepLinksHandler: AppLaunchRouter,
    private val loginAnalyticsTracker: LoginTracker,
    private val ssoLoginMethodHandler: LoginStateResolver,
    private val tracker: AnalyticsApi,
    private val stopWatchFactory: ElapsedClockProvider = SystemElapsedClockProvider.INSTANCE,
) : AndroidViewModel(app), OneTrustCallback {

    /**
     * Holds the coroutine launched by the latest startLoginProcess call.
     */
    private var loginJob: Job? = null
    /**
     * Set only by startSsoLogin and cleared by startLoginProcess. It decides between auth.login
     * and auth.authenticate, and whether a successful login shows the post-login flag.
     */
    private var ssoLoginInProgress = false

    /**
     * Last method acted on. runLoginRequest sets it, and loginWithStoredAccount sets it to
     * EmailMethod. syncState assigns it only after its handler has run, so anything that handler
     * reads synchronously still sees the previous method. handleAuthResult reads it to choose
     * between the general and MFA error streams.
     */
    private var state: LoginMethod = LoginMethod.WelcomeMethod
    /**
     * Secure method used for SSO: startSsoLogin replaces it from getLoginMode, and loginState_
     * exposes it read-only.
     */
    private var loginState: LoginMethod.SecureLoginMethod = LoginMethod.SecureLoginMethod.EmailMethod

    // Events
    private val loginPageEvent = SingleLiveEvent<Unit>()
    /**
     * Set true before an auth request and false in its callback, so observers can show progress
     * for the request's duration.
     */
    private val loading = SingleLiveEvent<Boolean>()
    private val biometricPromptEvent = SingleLiveEvent<Unit>()
    private val passcodeEvent = SingleLiveEvent<Unit>()
    private val welcomeScreenEvent = SingleLiveEvent<Unit>()
    private val consentBannerEvent = SingleLiveEvent<Unit>()
    private val notConnectedEvent = SingleLiveEvent<Unit>()

    /**
     * Set to true after an SSO login succeeds and to false when routeAppLaunch handles the launch;
     * nothing else sets it.
     */
    private val showPostLoginFlag = SingleLiveEvent<Boolean>()
    private val errorMessage = SingleLiveEvent<String>()
    private val onboardingEvent = SingleLiveEvent<Unit>()
    private val accountCreatedEvent = SingleLiveEvent<Unit>()
    /**
     * Goes with errorMessage and tells the UI whether to offer sign-out. It is false only for
     * UnknownError and true otherwise, including after a clearLocalData failure.
     */
    private val errorFlag = SingleLiveEvent<Boolean>()
    /**
     * Receives RetryableError text, while mfaErrorMessage receives MessageError text whenever
     * state is not an auto-login method.
     */
    private val ssoErrorMessage = SingleLiveEvent<String>()
    private val mfaErrorMessage = SingleLiveEvent<String>()

    init {
        // Registers this instance with OneTrust so that onBannerClosed can emit welcomeScreenEvent.
        oneTrustManager.setCallback(this)
    }

    /**
     * Dispatches on the resolver's method. For example, AutoLoginDefault reaches a network call
     * through runLoginRequest, while EmailMethod only emits loginPageEvent.
     */
    fun syncState() {
        val nextState = ssoLoginMethodHandler.getLoginState()

        when (nextState) {
            is LoginMethod.ConfirmationMethod -> emitAccountCreated()
            is LoginMethod.SecureLoginMethod -> handleLoginState(nextState)
            is LoginMethod.AutoLoginMethod -> handleAutoLoginState(nextState)
            is LoginMethod.WelcomeMethod -> handleWelcomeState()
        }
        state = nextState
    }

    fun getOnboardingEvent(): LiveData<Unit> = onboardingEvent

    fun getState(): LoginMethod = state

    val loginState_ : LoginMethod.SecureLoginMethod get() = loginState

    /**
     * AutoLoginAlternate skips credential checks and only reloads scopes. AutoLoginDefault goes
     * through runLoginRequest, which stores it in state, so a later MessageError is shown through
     * errorMessage rather than the MFA stream.
     */
    private fun handleAutoLoginState(nextState: LoginMethod.AutoLoginMethod) {
        when (nextState) {
            LoginMethod.AutoLoginMethod.AutoLoginAlternate -> refreshAuth()
            LoginMethod.AutoLoginMethod.AutoLoginDefault -> runLoginRequest(nextState)
        }
    }

    fun showError(message: String?) {
        handleLoginError(message)
    }

    /**
     * Reports the message to crashlytics as an exception, then publishes orDefault of it and the
     * NoNetworkError string. UnknownError passes showSignOut = false.
     */
    fun handleLoginError(message: String?, showSignOut: Boolean = true) {
        crashlytics.onException(Exception("LoginViewModel - handleLoginError. Error Message: $message"))

        errorMessage.value =
            orDefault(message, getApplication<Application>().getString(R.string.NoNetworkError))

        errorFlag.value = showSignOut
    }

    val notConnectedEventLive: LiveData<Unit>
        get() = notConnectedEvent

    /**
     * Also true when nothing is enrolled, so that case still shows the biometric prompt instead of
     * the email page.
     */
    private fun isBiometricAvailable(): Boolean {
        return biometricManager.canAuthenticate() || biometricManager.isNoneEnrolled()
    }

    // Helper Methods
    fun isSsoRedirect(uri: Uri?): Boolean {
        return "com.myqops" == uri?.scheme
                && "android" == uri?.host
                && uri?.getQueryParameter("code") != null
    }

    val isSsoLogin: Boolean
        get() = ssoLoginInProgress

    /**
     * Refreshes the token and then fetches scopes. If the token refresh fails, the result goes
     * straight to handleAuthResult and scopes are never fetched.
     */
    fun loginWithStoredAccount() {
        preferences.load()
        val currentProfileId = preferences.getProfileId()
        state = LoginMethod.SecureLoginMethod.EmailMethod
        loading.value = true

        // Started before the refresh, so the logged timing covers both the refresh and the scope
        // fetch; it is logged only when scopes succeed.
        val postLoginStopWatch = stopWatchFactory.clock

        auth.refreshToken { tokenResult ->
            if (tokenResult.isSuccess) {
                auth.fetchScopes { scopesResult ->
                    if (scopesResult.isSuccess) {
                        tracker.logTiming(postLoginStopWatch.elapsedMillis(), MyQTools.networkDiagnostics.getNetworkType())
                    }

                    // The profile id is read before the refresh. If the signed-in user differs
                    // from it, the local login settings are reset before the result is handled.
                    if (currentProfileId != accountApi.userId) {
                        clearLocalData()
                    }

                    handleAccountsResult(scopesResult)
                    // Cleared only after the result is handled, whereas refreshAuth clears it
                    // first.
                    loading.value = false
                }
            } else {
                loading.value = false
                handleAuthResult(tokenResult)
            }
        }
    }

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun getLoginPageEvent(): LiveData<Unit> = loginPageEvent

    fun getPasscodeEvent(): LiveData<Unit> = passcodeEvent

    // -------------------
    // Login flows
    // -------------------

    private fun runLoginRequest(nextMethod: LoginMethod) {
        state = nextMethod
        loading.value = true

        // SSO sessions send auth.login's result straight to handleAuthResult. Other methods verify
        // credentials first and then load scopes through refreshAuth.
        if (ssoLoginInProgress) {
            auth.login { result ->
                loading.value = false
                handleAuthResult(result)
            }
        } else {
            // The renewed token alone leaves the profile, accounts and roles unread: they load
            // as for a session whose token is still valid.
            auth.verifyCredentials { result ->
                if (result.isSuccess) {
                    refreshAuth()
                } else {
                    loading.value = false
                    handleAuthResult(result)
                }
            }
        }
    }

    /**
     * Used by signOut. It passes the HomeTabsActivity class to auth.launchLogin, and its callback
     * stops loading and shows the welcome screen.
     */
    private fun clearSessionAndLaunchHome() {
        loading.value = true
        auth.launchLogin(HomeTabsActivity::class.java) {
            loading.value = false
            welcomeScreenEvent.call()
        }
    }

    private fun refreshAuth() {
        loading.value = true
        auth.fetchScopes { scopesResult ->
            loading.value = false
            handleAccountsResult(scopesResult)
        }
    }

    private fun emitAccountCreated() {
        accountCreatedEvent.call()
    }

    /**
     * Routes in priority order. SSO sets the post-login flag to true. Otherwise, a launch accepted
     * by routeAppLaunch sets it to false. Otherwise, a pending setup triggers onboarding, and if
     * none of these apply, notConnectedEvent fires.
     */
    private fun onLoginSuccess() {
        preferences.load()
        loginAnalyticsTracker.trackMcdp()
        if (ssoLoginInProgress) {
            showPostLoginFlag.value = true
        } else if (deepLinksHandler.routeAppLaunch(appLaunchInfo)) {
            showPostLoginFlag.value = false
        } else if (accountApi.isSetupNeeded) { // profile still needs its address
            onboardingEvent.call()
        } else {
            notConnectedEvent.call()
        }
    }

    /**
     * Turns off fingerprint login and login flags 0 to 2, clears the passcode and resets the
     * device view to gallery. A RuntimeException skips the remaining steps and is reported, along
     * with a retry message and the sign-out flag.
     */
    private fun clearLocalData() {
        try {
            preferences.setFingerprintEnabled(false)
            preferences.setLoginFlag(0, false)
            preferences.setLoginFlag(1, false)
            preferences.setLoginFlag(2, false)
            preferences.clearPasscode()
            preferences.setDeviceView("gallery")
        } catch (e: RuntimeException) {
            crashlytics.onException(e)
            errorFlag.value = true
            errorMessage.value = getApplication<Application>().getString(R.string.sorry_try_again)
        }
    }

    private fun showBiometricPrompt() {
        loading.value = true
        biometricPromptEvent.call()
        loading.value = false
    }

    private fun emitLoginPage() {
        loginPageEvent.call()
    }

    private fun emitPasscode() {
        passcodeEvent.call()
    }


    // -------------------
    // State handling
    // -------------------
    private fun handleLoginState(secureState: LoginMethod.SecureLoginMethod) {
        when (secureState) {
            LoginMethod.SecureLoginMethod.BiometricMethod -> handleBiometricOrPassword()
            LoginMethod.SecureLoginMethod.PasscodeMethod -> emitPasscode()
            LoginMethod.SecureLoginMethod.EmailMethod -> emitLoginPage()
        }
    }

    /**
     * When OneTrust is initialized, the consent banner comes first and onBannerClosed emits the
     * welcome event later; otherwise the welcome event is emitted at once.
     */
    private fun handleWelcomeState() {
        if (oneTrustManager.isInitialized) {
            consentBannerEvent.call()
        } else {
            welcomeScreenEvent.call()
        }
    }


    /**
     * Every network login path ends here. trackLoginSuccess runs with the current state for
     * failures as well as successes.
     */
    private fun handleAuthResult(result: ApiResult<AuthOutcome,*>) {

        loginAnalyticsTracker.trackLoginSuccess(state)

        when (result) {
            is ApiResult.Success -> {
                loginAnalyticsTracker.trackAccountIdentity()
                onLoginSuccess()
            }
            is ApiResult.Failure -> {
                // Failures route as follows. UnknownError goes to the general error with sign-out
                // hidden, and RetryableError goes to the SSO stream. MessageError goes to the
                // general error during auto-login and to the MFA stream otherwise. Any other type
                // goes to the general error with its own message.
                when (result.errorType) {
                    is AuthOutcome.UnknownError ->
                        handleLoginError(
                            getApplication<Application>().getString(R.string.you_are_not_connected_to_the_internet_message),
                            false
                        )
                    is AuthOutcome.RetryableError ->
                        ssoErrorMessage.value = result.errorType.message
                    is AuthOutcome.MessageError -> {
                        // A refused token (code or stored session) carries no text of its own.
                        val message = result.errorType.message
                            .ifEmpty { getApplication<Application>().getString(R.string.sorry_try_again) }
                        // Holds only when runLoginRequest stored AutoLoginDefault or syncState
                        // stored an auto-login method.
                        if (state is LoginMethod.AutoLoginMethod) {
                            handleLoginError(message)
                        } else {
                            mfaErrorMessage.value = message
                        }
                    }
                    else ->
                        handleLoginError(result.errorType.message)
                }
            }
        }
    }

    /**
     * For each enabled FlagUpdate in a successful result, this records the login method, a Kochava
     * add-account event and the loaded profile, so several enabled flags repeat these calls. The
     * result is then passed to handleAuthResult whether it succeeded or not.
     */
    private fun handleAccountsResult(result: ApiResult<AuthOutcome,Set<AccountApi.AccountUpdate>>) {
        if (result is ApiResult.Success) {
            result.data.forEach { update ->
                if (update is AccountApi.AccountUpdate.FlagUpdate && update.enabled) {
                    loginAnalyticsTracker.setLoginMethod()
                    tracker.kochavaTracker.trackEventWithValue(
                        KochavaTracker.EventName.ADD_ACCOUNT.value,
                        KochavaTracker.EventName.ADD_ACCOUNT_INFO.value
                    )
                    tracker.userRegistrationTracker.onAccountLoaded(accountApi.userProfile)
                }
            }
        }
        handleAuthResult(result)
    }

    fun getLoading(): LiveData<Boolean> = loading

    /**
     * Registered in init; the consent banner path from handleWelcomeState continues here.
     */
    override fun onBannerClosed() {
        welcomeScreenEvent.call()
    }

    fun showLoginPage() {
        emitLoginPage()
    }

    /**
     * Logs SIGN_OUT as a login error with the current state before clearing the session.
     */
    fun signOut() {
        loginAnalyticsTracker.trackLoginError(AnalyticsEvents.AnalyticsAction.SIGN_OUT, state)
        clearSessionAndLaunchHome()
    }

    val errorFlagLive: LiveData<Boolean>
        get() = errorFlag

    /**
     * Leaves SSO mode first, so runLoginRequest will call verifyCredentials. syncState then runs
     * in viewModelScope. Only a retry waits 1000 ms, and retryLogin itself passes false.
     */
    fun startLoginProcess(isRetry: Boolean) {
        ssoLoginInProgress = false
        loginJob = viewModelScope.launch {
            if (isRetry) delay(1000L)
            syncState()
        }
    }

    /**
     * Repeats the active flow: SSO mode re-reads the login mode, and otherwise the state is synced
     * again without delay.
     */
    fun retryLogin() {
        loginAnalyticsTracker.trackLoginError(AnalyticsEvents.AnalyticsAction.TRY_AGAIN, state)
        if (ssoLoginInProgress) {
            startSsoLogin()
        } else {
            startLoginProcess(false)
        }
    }

    companion object{
         fun Session.hasValue(): Boolean = userId.length > 0
    }

    fun getWelcomeScreenEventLive(): LiveData<Unit> = welcomeScreenEvent

    fun getConsentBannerEvent(): LiveData<Unit> = consentBannerEvent

    fun getBiometricPromptEvent(): LiveData<Unit> = biometricPromptEvent

    fun getSsoErrorMessage(): LiveData<String> = ssoErrorMessage

    fun getMfaErrorMessage(): LiveData<String> = mfaErrorMessage

    val showPostLoginFlagLive: LiveData<Boolean>
        get() = showPostLoginFlag

    /**
     * Unlike loginWithPasscode, this tracks no login view before the request.
     */
    fun loginWithBiometrics() {
        runLoginRequest(LoginMethod.SecureLoginMethod.BiometricMethod)
    }

    fun loginWithPasscode() {
        loginAnalyticsTracker.trackLoginView()
        runLoginRequest(LoginMethod.SecureLoginMethod.PasscodeMethod)
    }

    fun getAccountCreatedEvent(): LiveData<Unit> = accountCreatedEvent

    /**
     * Sets SSO mode before dispatching, so any later runLoginRequest uses auth.login. getLoginMode
     * then chooses the biometric, passcode or email path.
     */
    fun startSsoLogin() {
        ssoLoginInProgress = true
        loginState = ssoLoginMethodHandler.getLoginMode()
        handleLoginState(loginState)
    }

    /**
     * Without usable biometrics, fingerprint login is turned off in preferences and the email page
     * is shown instead.
     */
    private fun handleBiometricOrPassword() {
        if (isBiometricAvailable()) {
            showBiometricPrompt()
        } else {
            preferences.setFingerprintEnabled(false)
            emitLoginPage()
        }
    }
}
