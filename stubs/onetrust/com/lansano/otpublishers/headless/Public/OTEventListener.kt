// Stand-in for the consent SDK's OTEventListener (com.lansano.otpublishers.headless.Public), which
// no registry serves: what the consent UI tells the app (shown, hidden, choices made).
package com.lansano.otpublishers.headless.Public

abstract class OTEventListener {
    abstract fun onShowBanner()

    abstract fun onHideBanner()

    abstract fun onBannerClickedAcceptAll()

    abstract fun onBannerClickedRejectAll()

    abstract fun onShowPreferenceCenter()

    abstract fun onHidePreferenceCenter()

    abstract fun onPreferenceCenterAcceptAll()

    abstract fun onPreferenceCenterRejectAll()

    abstract fun onPreferenceCenterConfirmChoices()

    abstract fun onPreferenceCenterPurposeConsentChanged(purposeId: String, consentStatus: Int)

    abstract fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, consentStatus: Int)

    abstract fun onShowVendorList()

    abstract fun onHideVendorList()

    abstract fun onVendorConfirmChoices()

    abstract fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int)

    abstract fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, consentStatus: Int)

    abstract fun allSDKViewsDismissed(message: String)
}
