/*
 * Listens to OneTrust UI events and turns them into consent actions. Accept-all and reject-all
 * choices go to the consent enabler. Dismissing all views re-reads targeting consent and notifies
 * the registered callback. Changes to one purpose feed the do-not-sell tracker. Other events are
 * ignored.
 */
package myq.sdk.common.misc.features.onetrust

import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import myq.sdk.external.api.AnalyticsApi

internal class OneTrustEventHandler(
    private val sdkEnabler: ConsentActions,
    private val oneTrustSDK: OTPublishersHeadlessSDK,
    private val tracker: AnalyticsApi
) : OTEventListener() {

    /**
     * Set through the consent manager's setCallback; while it is null, dismissals notify nobody.
     */
    private var consentListener: OneTrustCallback? = null

    private companion object {
        private const val WISHLIST_PURPOSE_ID = "SPD_BG"
    }


    override fun onHideBanner() {}
    override fun onHideVendorList() {}
    override fun onHidePreferenceCenter() {}
    override fun onShowBanner() {}
    override fun onShowVendorList() {}
    override fun onShowPreferenceCenter() {}
    override fun onVendorConfirmChoices() {}
    override fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int) {}
    override fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, consentStatus: Int) {}
    override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, consentStatus: Int) {}

    override fun allSDKViewsDismissed(message: String) {
        // Reapplies targeting from the SDK's stored status, with nonzero meaning enabled, so
        // choices made one by one in the preference center also take effect.
        val isTargetingEnabled = oneTrustSDK.getConsentStatusForGroupId(CookieGroup.ALLOW_TARGETING_COOKIES.groupId) != 0
        sdkEnabler.setTargetingCookies(isTargetingEnabled)
        consentListener?.onBannerClosed()
    }

    override fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consentStatus: Int) {
        if (WISHLIST_PURPOSE_ID == purposeId) {
            // A withheld consent (0) is reported as do_not_sell = true.
            tracker.doNotSellTracker.onToggleChanged(consentStatus == 0)
        }
    }

    override fun onBannerClickedRejectAll() {
        sdkEnabler.rejectAll()
    }

    override fun onBannerClickedAcceptAll() {
        sdkEnabler.acceptAll()
    }

    override fun onPreferenceCenterConfirmChoices() {
        // Marks the do-not-sell toggle sequence as done after the per-purpose changes above were
        // reported.
        tracker.doNotSellTracker.onToggleDone()
    }

    override fun onPreferenceCenterRejectAll() {
        sdkEnabler.rejectAll()
    }

    override fun onPreferenceCenterAcceptAll() {
        sdkEnabler.acceptAll()
    }

    fun setConsentListener(listener: OneTrustCallback) {
        consentListener = listener
    }
}
