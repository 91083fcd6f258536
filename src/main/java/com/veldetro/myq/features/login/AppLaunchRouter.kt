/*
 * Routes an app launch by testing the deep-link parameters against a fixed series of path checks,
 * in order. The first check that matches hands the parameters to one screen-opening method on the
 * injected navigator, and `routeAppLaunch` returns true. When nothing matches, a launch that still
 * carries an encoded path is logged to analytics as an OTHER deep link, and the method returns
 * false.
 */
package com.veldetro.myq.features.login

import com.veldetro.android.liftmaster.myq.DeepLinkNavigator
import com.veldetro.myq.model.DeepLinkParams
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents

class AppLaunchRouter(private val deepLinkingPartnersManager: DeepLinkNavigator) {

  /**
   * Taken from the registry when the router is built, and used only to log launches that no check
   * matches.
   */
  private val tracker = ApiRegistry.trackerApi

  /**
   * Returns true when the navigator was asked to open something, and false otherwise. The `when`
   * stops at the first true check, so the order of branches decides priority. For example,
   * parameters that pass both `isPartnersPath` and `isHomePath` go only to `handleDeepLink`.
   */
  fun routeAppLaunch(appLaunchInfo: DeepLinkParams): Boolean {
    return when {
      appLaunchInfo.isPartnersPath() -> {
        deepLinkingPartnersManager.handleDeepLink(appLaunchInfo)
        true
      }
      appLaunchInfo.isNavigateToGuestsPath() -> {
        deepLinkingPartnersManager.openGuests(appLaunchInfo)
        true
      }
      appLaunchInfo.isWhatsNewPath() -> {
        deepLinkingPartnersManager.openWhatsNew(appLaunchInfo)
        true
      }
      appLaunchInfo.isWorksWithPath() -> {
        deepLinkingPartnersManager.openWorksWith(appLaunchInfo)
        true
      }
      appLaunchInfo.isVidStoragePath() -> {
        deepLinkingPartnersManager.openVideoStorage(appLaunchInfo)
        true
      }
      appLaunchInfo.isNotificationSettingsPath() -> {
        deepLinkingPartnersManager.openNotificationSettings(appLaunchInfo)
        true
      }
      appLaunchInfo.isVidStoragePath() -> {
        deepLinkingPartnersManager.openVideoStorage(appLaunchInfo)
        true
      }
      appLaunchInfo.isMyDealerPath() -> {
        deepLinkingPartnersManager.openMyDealerPage(appLaunchInfo)
        true
      }
      appLaunchInfo.isAddUserPath() -> {
        deepLinkingPartnersManager.openAddUser(appLaunchInfo)
        true
      }
      appLaunchInfo.isAddSchedulePath() -> {
        deepLinkingPartnersManager.openAddSchedule(appLaunchInfo)
        true
      }
      appLaunchInfo.isAddNotificationPath() -> {
        deepLinkingPartnersManager.openAddAlert(appLaunchInfo)
        true
      }
      appLaunchInfo.isDealerLearnMorePath() -> {
        deepLinkingPartnersManager.openDealerLearnMore(appLaunchInfo)
        true
      }
      appLaunchInfo.isVidHistoryPath() -> {
        deepLinkingPartnersManager.openHistoryMotion(appLaunchInfo)
        true
      }
      appLaunchInfo.isHeprocamPath() -> {
        deepLinkingPartnersManager.openHawkeyeProvisioning(appLaunchInfo)
        true
      }
      appLaunchInfo.isHomePath() -> {
        deepLinkingPartnersManager.openHome(appLaunchInfo)
        true
      }
      appLaunchInfo.isChubProvPath() -> {
        deepLinkingPartnersManager.openChubProvisioning(appLaunchInfo)
        true
      }
      else -> {
        // A launch with no encoded path and no matching check returns false without logging
        // anything.
        if (appLaunchInfo.hasPath()) {
          // The `hasPath` test just above is what keeps this non-null assertion from throwing.
          tracker.logDeepLink(AnalyticsEvents.DeepLinkType.OTHER, appLaunchInfo.encodedPath!!)
        }
        false
      }
    }
  }

  /**
   * Counts any non-null encoded path, including an empty one, as a path.
   */
  private fun DeepLinkParams.hasPath() = this.encodedPath != null
}
