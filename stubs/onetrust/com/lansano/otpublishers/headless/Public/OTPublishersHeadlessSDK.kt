// Stand-in for the consent SDK's OTPublishersHeadlessSDK (com.lansano.otpublishers.headless.Public),
// which no registry serves. The consent CDN cannot be reached from here, so startSDK sets the SDK
// up with no domain data (no groups are published); the banner and the preference center are
// plain dialogs whose choices (all accepted, all rejected) are kept in SharedPreferences and give
// each cookie group's consent status: 1 given, 0 withheld, -1 before any choice.
package com.lansano.otpublishers.headless.Public

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class OTPublishersHeadlessSDK(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val listeners = CopyOnWriteArrayList<OTEventListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var started = false

    fun startSDK(domainUrl: String, domainIdentifier: String, languageCode: String, params: OTSdkParams?, callback: OTCallback) {
        mainHandler.post {
            if (domainUrl.isBlank() || domainIdentifier.isBlank() || languageCode.isBlank()) {
                started = false
                callback.onFailure(OTResponse(RESPONSE_TYPE, 400, "domain URL, identifier and language are needed", null))
            } else {
                started = true
                callback.onSuccess(OTResponse(RESPONSE_TYPE, 200, "Consent data set up for $domainIdentifier", null))
            }
        }
    }

    /** The domain's published data; none can be downloaded here. */
    fun getDomainGroupData(): JSONObject = JSONObject()

    /** True once started while the user has not yet chosen. */
    fun shouldShowBanner(): Boolean = started && !preferences.getBoolean(KEY_CHOSEN, false)

    /** The user's choice holds for every group the app asks about. */
    fun getConsentStatusForGroupId(groupId: String): Int = preferences.getInt(KEY_ALL_GROUPS, NOT_CHOSEN)

    fun addEventListener(listener: OTEventListener) {
        listeners.addIfAbsent(listener)
    }

    /** Shows the preference center, or the banner when the user has not chosen yet. */
    fun setupUI(activity: FragmentActivity, uiType: Int) {
        when {
            uiType == UI_TYPE_PREFERENCE_CENTER -> showPreferenceCenterUI(activity)
            shouldShowBanner() -> showBannerUI(activity)
        }
    }

    fun showBannerUI(activity: FragmentActivity) {
        listeners.forEach { it.onShowBanner() }
        AlertDialog.Builder(activity)
            .setTitle("Your privacy choices")
            .setMessage("We use cookies and similar technologies for analytics and marketing.")
            .setPositiveButton("Accept All") { _, _ -> choose(true) { it.onBannerClickedAcceptAll() } }
            .setNegativeButton("Reject All") { _, _ -> choose(false) { it.onBannerClickedRejectAll() } }
            .setOnDismissListener { dismissed { it.onHideBanner() } }
            .show()
    }

    fun showPreferenceCenterUI(activity: FragmentActivity) {
        listeners.forEach { it.onShowPreferenceCenter() }
        AlertDialog.Builder(activity)
            .setTitle("Privacy preference center")
            .setMessage("Choose whether analytics and marketing cookies may be used.")
            .setPositiveButton("Allow All") { _, _ -> choose(true) { it.onPreferenceCenterAcceptAll() } }
            .setNegativeButton("Reject All") { _, _ -> choose(false) { it.onPreferenceCenterRejectAll() } }
            .setNeutralButton("Confirm My Choices") { _, _ ->
                preferences.edit().putBoolean(KEY_CHOSEN, true).apply()
                listeners.forEach { it.onPreferenceCenterConfirmChoices() }
            }
            .setOnDismissListener { dismissed { it.onHidePreferenceCenter() } }
            .show()
    }

    /** Gives (1) or withholds (0) consent for every group, then tells the listeners. */
    private fun choose(accept: Boolean, event: (OTEventListener) -> Unit) {
        val status = if (accept) CONSENT_GIVEN else CONSENT_WITHHELD
        preferences.edit().putBoolean(KEY_CHOSEN, true).putInt(KEY_ALL_GROUPS, status).apply()
        listeners.forEach(event)
    }

    private fun dismissed(event: (OTEventListener) -> Unit) {
        listeners.forEach(event)
        listeners.forEach { it.allSDKViewsDismissed("") }
    }

    private companion object {
        const val PREFERENCES = "OTT_consent"
        const val KEY_CHOSEN = "consent_chosen"
        const val KEY_ALL_GROUPS = "consent_all_groups"
        const val RESPONSE_TYPE = "OTPublishersHeadlessSDK"
        const val UI_TYPE_PREFERENCE_CENTER = 1
        const val NOT_CHOSEN = -1
        const val CONSENT_GIVEN = 1
        const val CONSENT_WITHHELD = 0
    }
}
