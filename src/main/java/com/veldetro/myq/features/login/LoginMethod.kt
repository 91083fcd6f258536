/*
 * Defines the closed set of login methods, each an object carrying a label, grouped into secure
 * methods and auto-login variants. `LoginTracker` maps these methods to analytics types.
 */
package com.veldetro.myq.features.login

sealed class LoginMethod(private val label: String) {
  sealed class SecureLoginMethod(label: String) : LoginMethod(label) {
    object PasscodeMethod : SecureLoginMethod("Passcode")
    object BiometricMethod : SecureLoginMethod("Biometric")
    object EmailMethod : SecureLoginMethod("Email")
  }

  /**
   * Both variants share the label "Auto-Login", and `LoginTracker` reports either one as
   * AUTO_LOGIN.
   */
  sealed class AutoLoginMethod : LoginMethod("Auto-Login") {
    object AutoLoginAlternate : AutoLoginMethod()
    object AutoLoginDefault : AutoLoginMethod()
  }

  object ConfirmationMethod : LoginMethod("Confirmation")
  object WelcomeMethod : LoginMethod("Welcome")
}
