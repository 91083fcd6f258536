/*
 * Collects login analytics and error reporting behind one class built from an account API, a crash
 * callback, an eligibility helper and an analytics API. Most methods forward one event to the
 * analytics API. Login methods are turned into consent types, and methods with no direct mapping
 * fall back to the account's current identity provider. Credential validation sends a described
 * error to the crash callback for each missing value and never throws.
 */
package com.veldetro.myq.features.login

import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.data.model.UserProfile.IdentityProvider
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductResult
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi

/**
 * Classy class for logging login analytics/errors
 */
class LoginTracker(
  private val accountApi: AccountApi,
  private val crashlytics: ResponseCallback,
  private val mcdpTracker: AmazonKeyEligibility,
  private val trackerApi: AnalyticsApi) {

  /**
   * Only delegates, so any effects come from `applyAccountSettings`.
   */
  fun trackMcdp() = mcdpTracker.applyAccountSettings()

  /**
   * Logs through `logEndEvent`, while `trackStart` sends the same category and action pair through
   * `logStartEvent`.
   */
  fun trackEvent(category: AnalyticsCategory, item: AnalyticsAction) {
    trackerApi.logEndEvent(category, item)
  }

  fun trackStart(category: AnalyticsCategory, item: AnalyticsAction) {
    trackerApi.logStartEvent(category, item)
  }

  fun trackUserAction(category: AnalyticsCategory, item: AnalyticsAction) {
    trackerApi.logSimpleEvent(category, item)
  }

  fun trackLoginError(action: AnalyticsAction, loginMethod: LoginMethod) {
    trackerApi.logCustomEvent(AnalyticsCategory.LOGIN_ERROR, action, loginMethod.toAnalyticsMethod())
  }

  fun trackLoginSuccess(loginMethod: LoginMethod) {
    // The production-user property is set before the login event is logged.
    trackerApi.setUserProperty(ProductEvent.PROD_USER,
        if (MyQUtils.isProductionRelease()) ProductResult.TRUE else ProductResult.FALSE)
    trackerApi.logLogin(loginMethod.toAnalyticsMethod(), true)
  }

  fun trackAccountIdentity() {
    // Reads the user profile from the account API on each line, so it sees whatever profile the
    // API holds at call time.
    trackerApi.setTrackingId(accountApi.userProfile.analyticsId)
    trackerApi.identityProviderTracker.onResult(accountApi.userProfile.currentIdentityProvider)
  }

  fun trackLoginView() {
    trackerApi.logSimpleEvent(AnalyticsCategory.LOGIN, AnalyticsAction.VIEW_LOGIN)
  }

  /**
   * Logs registration complete for the account's provider. Any provider other than Amazon,
   * Google or Apple, including null, counts as EMAIL.
   */
  fun setLoginMethod() {
    trackerApi.logRegistrationComplete(getAnalyticsLoginType())
  }

  private fun getAnalyticsLoginType(): AnalyticsEvents.ConsentType {
    return when (accountApi.userProfile.currentIdentityProvider) {
      IdentityProvider.AMAZON -> AnalyticsEvents.ConsentType.AMAZON
      IdentityProvider.GOOGLE -> AnalyticsEvents.ConsentType.GOOGLE
      IdentityProvider.APPLE -> AnalyticsEvents.ConsentType.APPLE
      else -> AnalyticsEvents.ConsentType.EMAIL
    }
  }

  /**
   * Email, Confirmation and Welcome fall to `else` and report the account's provider instead. For
   * example, EmailMethod with a GOOGLE provider logs GOOGLE, and with a null provider logs EMAIL.
   */
  private fun LoginMethod.toAnalyticsMethod(): AnalyticsEvents.ConsentType {
    return when (this) {
      is LoginMethod.AutoLoginMethod -> AnalyticsEvents.ConsentType.AUTO_LOGIN
      is LoginMethod.SecureLoginMethod.BiometricMethod -> AnalyticsEvents.ConsentType.BIOMETRIC
      is LoginMethod.SecureLoginMethod.PasscodeMethod -> AnalyticsEvents.ConsentType.PASSCODE
      else -> getAnalyticsLoginType()
    }
  }

  /**
   * The two checks are independent, so a null username and an empty password produce two reports.
   * For example, the prefix "Login" with an empty username gives "Login - Username is empty".
   */
  fun validateCredentials(username: String?, password: String?, errorMessagePrefix: String) {
    if (username == null || username.isEmpty()) {
      reportError(errorMessagePrefix, "Username is ${describeMissing(username)}")
    }
    if (password == null || password.isEmpty()) {
      reportError(errorMessagePrefix, "Password is ${describeMissing(password)}")
    }
  }

  private fun reportError(errorMessagePrefix: String, errorMessage: String) {
    // The Throwable is only passed to the callback and is never thrown, so the caller carries on.
    crashlytics.onException(Throwable("$errorMessagePrefix - $errorMessage"))
  }

  private fun describeMissing(statement: String?): String {
    return if (statement == null) {
      "null"
    } else "empty"
  }
}
