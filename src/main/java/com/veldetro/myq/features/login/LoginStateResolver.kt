/*
 * Decides which login screen the app opens with, using the launch deep link parameters, saved
 * preferences and two authentication sources. getLoginState checks its cases in a fixed order. A
 * launch link carrying email data wins over saved credentials, and saved credentials win over an
 * existing authenticated session. The public getLoginMode picks the secure method used for a
 * saved-credentials launch.
 */
package com.veldetro.myq.features.login

import com.veldetro.myq.features.login.LoginMethod.AutoLoginMethod.AutoLoginAlternate
import com.veldetro.myq.features.login.LoginMethod.AutoLoginMethod.AutoLoginDefault
import com.veldetro.myq.features.login.LoginMethod.ConfirmationMethod
import com.veldetro.myq.features.login.LoginMethod.SecureLoginMethod
import com.veldetro.myq.features.login.LoginMethod.SecureLoginMethod.BiometricMethod
import com.veldetro.myq.features.login.LoginMethod.SecureLoginMethod.EmailMethod
import com.veldetro.myq.features.login.LoginMethod.SecureLoginMethod.PasscodeMethod
import com.veldetro.myq.features.login.LoginMethod.WelcomeMethod
import com.veldetro.myq.features.login.LoginViewModel.Companion.hasValue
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
  private fun isLoggedIn() = auth.isAuthenticated || oAuthManager.hasValue()

  fun getLoginState(): LoginMethod = when {
    requiresUpdateOrSetup() -> ConfirmationMethod
    // A passcode result is kept only while preferences still allow another passcode try, otherwise
    // the welcome screen is used; biometric and email results pass through unchanged.
    hasSavedCredentials() -> getLoginMode().takeIf { it != PasscodeMethod || preferences.canRetryPasscodeLogin() } ?: WelcomeMethod
    isLoggedIn() -> resolveUnauthenticatedState()
    else -> WelcomeMethod
  }

  private fun resolveUnauthenticatedState(): LoginMethod {
    // auth is checked before the session, so when both report a login the alternate auto-login is
    // chosen.
    return if (auth.isAuthenticated) {
      AutoLoginAlternate
    } else if (oAuthManager.hasValue()) {
      AutoLoginDefault
    } else WelcomeMethod
  }

  /**
   * Fingerprint is tried before passcode, with email as the fallback; both checks receive the
   * session's hasValue result.
   */
  fun getLoginMode(): SecureLoginMethod = when {
    preferences.canUseFingerprint(oAuthManager.hasValue()) -> BiometricMethod
    preferences.canLoginWithPasscode(oAuthManager.hasValue()) -> PasscodeMethod
    else -> EmailMethod
  }
}
