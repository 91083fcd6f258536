/*
 * Starts the OneTrust SDK with a fixed domain and language, a full-height banner setting and the
 * app id from SdkSettings, passing the result to the given callback.
 */
package myq.sdk.common.misc.features.onetrust

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import myq.sdk.common.misc.SdkSettings

internal class OneTrustStarterImpl(
    private val sdk: OTPublishersHeadlessSDK
) : OneTrustSdkCallbacks {

    private val sdkParams = OTSdkParams
        .SdkParamsBuilder
        .newInstance()
        .setOtBannerHeightRatio("full")
        .build()

    override fun registerCallback(result: OTCallback) {
        val domainUrl = "cdn.cookielaw.org"
        val languageCode = "en"
        sdk.startSDK(domainUrl, oneTrustAppId, languageCode, sdkParams, result)
    }
    /**
     * Read from SdkSettings on every start rather than once at construction.
     */
    private val oneTrustAppId: String get() = SdkSettings.oneTrustAppId
}
