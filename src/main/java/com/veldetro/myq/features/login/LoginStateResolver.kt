package com.veldetro.myq.features.login

import com.veldetro.myq.features.login.LoginMethod.AutoLogin.AutoLoginAlternate
import com.veldetro.myq.features.login.LoginMethod.AutoLogin.AutoLoginDefault
import com.veldetro.myq.features.login.LoginMethod.ConfirmationMethod
import com.veldetro.myq.features.login.LoginMethod.LoginMode
import com.veldetro.myq.features.login.LoginMethod.LoginMode.BiometricMethod
import com.veldetro.myq.features.login.LoginMethod.LoginMode.EmailMethod
import com.veldetro.myq.features.login.LoginMethod.LoginMode.PasscodeMethod
import com.veldetro.myq.features.login.LoginMethod.WelcomeMethod
import com.veldetro.myq.model.DeepLinkParams
import com.veldetro.network.framework.Session
import myq.sdk.common.misc.UserPreferences
import myq.sdk.external.api.AuthenticationApi

class LoginStateResolver(
  private val appLaunchInfo: DeepLinkParams,
  private val preferences: UserPreferences,
  private val oAuthManager: Session,
  private val auth: AuthenticationApi
) {

  private fun hasSavedCredentials() = preferences.isLoginLaunch
  private fun requiresUpdateOrSetup() = appLaunchInfo.hasEmailAndRegCode() || appLaunchInfo.hasEmailAndConfirmation() || appLaunchInfo.hasEmailAndInvitation()
  private fun isLoggedIn() = auth.isAuthenticated || LoginSessionHelper.hasSession(oAuthManager)

  /**
   * Order matters: a launch link carrying email plus a registration code, confirmation or
   * invitation beats saved credentials, and saved credentials beat an existing session.
   */
  fun getLoginState(): LoginMethod = when {
    requiresUpdateOrSetup() -> ConfirmationMethod
    // Passcode mode falls back to WelcomeMethod when canRetryPasscodeLogin is false. Biometric and
    // email modes pass through unchanged.
    hasSavedCredentials() -> getLoginMode().takeIf { it != PasscodeMethod || preferences.canRetryPasscodeLogin } ?: WelcomeMethod
    isLoggedIn() -> resolveUnauthenticatedState()
    else -> WelcomeMethod
  }

  /**
   * The auth check comes before the session check. WelcomeMethod cannot be reached from
   * getLoginState, because isLoggedIn already required one of the two.
   */
  private fun resolveUnauthenticatedState(): LoginMethod {
    return if (auth.isAuthenticated) {
      AutoLoginAlternate
    } else if (LoginSessionHelper.hasSession(oAuthManager)) {
      AutoLoginDefault
    } else WelcomeMethod
  }

  /**
   * Biometric is preferred over passcode, and passcode over email. Both checks get the current
   * session state.
   */
  fun getLoginMode(): LoginMode = when {
    preferences.canUseFingerprint(LoginSessionHelper.hasSession(oAuthManager)) -> BiometricMethod
    preferences.canLoginWithPasscode(LoginSessionHelper.hasSession(oAuthManager)) -> PasscodeMethod
    else -> EmailMethod
  }
}
