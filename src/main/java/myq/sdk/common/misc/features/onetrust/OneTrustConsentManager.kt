/*
 * Wraps the OneTrust headless SDK. initialize registers the event handler, applies the stored
 * targeting-cookie consent and starts the SDK. showConsentUi starts the SDK if needed and then
 * shows the banner or the preference center. Starting goes through ensureStarted, which reports
 * success at once after a start has succeeded, and otherwise asks the starter to run startSDK and
 * records the outcome in the initialized flag. initialize and ensureStarted are both synchronized
 * on the instance.
 */
package myq.sdk.common.misc.features.onetrust

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.veldetro.utility.helpers.Logger
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.onetrust.OneTrustDisplayType.BANNER
import myq.sdk.common.misc.features.onetrust.OneTrustDisplayType.PREFERENCE_CENTER
import myq.sdk.common.misc.features.onetrust.OneTrustResult.FAILURE
import myq.sdk.common.misc.features.onetrust.OneTrustResult.SUCCESS
import myq.sdk.res.SdkResources.SdkStrings

internal class OneTrustConsentManager(
    private var sdk: OTPublishersHeadlessSDK,
    private val sdkEnabler: ConsentActions,
    private val oneTrustStarter: OneTrustSdkCallbacks,
    private val eventHandler: OneTrustEventHandler
) : OneTrustManager {

    override fun getDomainId(): String {
        // Returns the domain data's button text when present and not blank, else the SDK's default
        // menu title string.
        return sdk.getDomainGroupData()
            .optString("CookieSettingButtonText")
            .takeIf(String::isNotBlank)
            ?: MyQTools.application.getString(SdkStrings.defaultMenuItemTitle())
    }

    override fun showConsentUi(activity: FragmentActivity, uiType: OneTrustDisplayType, onlyWhenNeeded: Boolean) {
        // Failure is checked first. After that, onlyWhenNeeded lets the SDK decide through
        // setupUI, and otherwise the requested type is shown directly.
        ensureStarted { status ->
            when {
                status == FAILURE ->
                    Logger.errorObject(this, "startSDK failed")

                onlyWhenNeeded ->
                    sdk.setupUI(activity, uiType.value)

                uiType == PREFERENCE_CENTER ->
                    sdk.showPreferenceCenterUI(activity)

                uiType == BANNER ->
                    sdk.showBannerUI(activity)
            }
        }
    }

    override fun isInitialized(): Boolean {
        return sdk.shouldShowBanner()
    }

    override fun setCallback(listener: OneTrustCallback) {
        eventHandler.setConsentListener(listener)
    }

    @Synchronized
    override fun initialize(application: Application) {
        sdk.addEventListener(eventHandler)
        // A status of 0 counts as no consent, and any other status enables targeting.
        val isTargetingEnabled = sdk.getConsentStatusForGroupId(CookieGroup.ALLOW_TARGETING_COOKIES.groupId) != 0
        sdkEnabler.setTargetingCookies(isTargetingEnabled)
        ensureStarted { }
    }

    private var initialized = false

    fun setInitialized(value: Boolean) {
        initialized = value
    }

    @Synchronized
    fun ensureStarted(callback: (OneTrustResult) -> Unit) {
        // While not initialized, every call starts another startSDK, including calls made while an
        // earlier start is still pending. A failure clears the flag so that the next call retries.
        if (initialized) {
            callback(SUCCESS)
        } else {
            oneTrustStarter.registerCallback(object : OTCallback {
                override fun onSuccess(otResponse: OTResponse) {
                    setInitialized(true)
                    callback(SUCCESS)
                }

                override fun onFailure(otResponse: OTResponse) {
                    setInitialized(false)
                    callback(FAILURE)
                }
            })
        }
    }
}
