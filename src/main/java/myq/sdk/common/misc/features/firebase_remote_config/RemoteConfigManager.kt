package myq.sdk.common.misc.features.firebase_remote_config

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.helpers.AccountStorageConfigLoader
import myq.sdk.common.misc.helpers.AmazonBoConfigLoader
import myq.sdk.common.misc.helpers.AnnouncementConfigHelper
import myq.sdk.common.misc.helpers.HomeScreenChipLoader
import myq.sdk.common.misc.helpers.PaidStorageRemoteConfig
import myq.sdk.common.misc.helpers.RemoteConfigEntryListener
import myq.sdk.common.misc.helpers.RemoteConfigFlagListener
import myq.sdk.common.misc.helpers.RemoteConfigGroupListener
import myq.sdk.common.misc.helpers.RemoteConfigItemListListener
import myq.sdk.common.misc.helpers.RemoteConfigListListener
import myq.sdk.common.misc.helpers.RemoteConfigTypeListener
import myq.sdk.common.misc.helpers.RemoteConfigValueListener
import myq.sdk.common.misc.helpers.WhatsNewCardLoader
import myq.sdk.common.misc.helpers.WmmoConfigLoader
import myq.sdk.common.misc.helpers.WmpsConfigLoader
import myq.sdk.common.misc.helpers.parseAmazonSetupV4
import myq.sdk.common.misc.helpers.parseExitPopup
import myq.sdk.common.misc.helpers.parseReminderPopup
import myq.sdk.common.misc.helpers.parseSetupSuccessV2
import myq.sdk.data.model.announcement.AnnouncementDestination
import myq.sdk.data.model.announcement.AnnouncementModel
import myq.sdk.data.model.firebase_remote_config.KeyExitModel
import myq.sdk.data.model.firebase_remote_config.KeyReminderModel
import myq.sdk.data.model.firebase_remote_config.KeySetupSuccessModel
import myq.sdk.data.model.firebase_remote_config.PromoFullscreenModelV4

/**
 * Reads the app's remote configuration. Each fetch first activates the latest fetched values and
 * then hands the parsed result to the caller; when nothing could be fetched the in-app defaults
 * below answer, so every promotion, pop-up and survey stays off.
 */
class RemoteConfigManager(
    private val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
) {

    init {
        firebaseRemoteConfig.setDefaultsAsync(DEFAULTS)
    }

    /** The Firebase instance id this app's remote config is fetched for (shown in debug screens). */
    val deviceToken: String?
        get() = FirebaseInstanceId.getInstance().getId()

    /**
     * The result of fetchAndActivate is not checked: without new values the active ones (or the
     * defaults) are read.
     */
    private fun activate(onReady: (FirebaseRemoteConfig) -> Unit) {
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { onReady(firebaseRemoteConfig) }
    }

    private suspend fun activated(): FirebaseRemoteConfig = suspendCoroutine { cont ->
        activate { cont.resume(it) }
    }

    fun fetchWhatsNewVersion(callback: (Int) -> Unit) {
        activate { callback(WhatsNewCardLoader(it).getReleaseVersion() ?: 0) }
    }

    fun fetchWhatsNewItems(listener: RemoteConfigItemListListener) {
        activate { listener.onResultList(WhatsNewCardLoader(it).getVisibleWhatsNewCards()) }
    }

    fun fetchWhatsNewList(listener: RemoteConfigListListener) {
        activate { listener.onResultList(HomeScreenChipLoader(it).getFeatureChips()) }
    }

    suspend fun fetchAnnouncement(announcementType: AnnouncementDestination): AnnouncementModel? =
        AnnouncementConfigHelper(activated()).getAnnouncement(announcementType)

    suspend fun getMainConfig(): KeyExitModel? = activated().parseExitPopup()

    suspend fun getSecondaryConfig(): PromoFullscreenModelV4? = activated().parseAmazonSetupV4()

    suspend fun getTertiaryConfig(): KeyReminderModel? = activated().parseReminderPopup()

    suspend fun getQuaternaryConfig(): KeySetupSuccessModel? = activated().parseSetupSuccessV2()

    fun fetchSurveyInfo(listener: RemoteConfigGroupListener) {
        activate { WmpsConfigLoader().fetchWmpsConfig(it, listener) }
    }

    fun fetchFeatureFlags(listener: RemoteConfigFlagListener) {
        activate { WmmoConfigLoader().fetchWmmoConfig(it, listener) }
    }

    fun fetchMessages(listener: RemoteConfigValueListener) {
        activate { AmazonBoConfigLoader().fetchAmzboConfig(it, listener) }
    }

    fun fetchRemoteConfig(listener: RemoteConfigEntryListener) {
        activate { AccountStorageConfigLoader().fetchAccountStorageConfig(it, listener) }
    }

    fun fetchSetupScreenConfig(listener: RemoteConfigTypeListener) {
        activate { PaidStorageRemoteConfig().loadPaidStorageConfig(it, listener) }
    }

    fun fetchTrialReminderEnabled(callback: (Boolean) -> Unit) {
        activate { callback(PaidStorageRemoteConfig().isCameraFreeTrialFeedbackSurveyEnabled(it)) }
    }

    companion object {
        /**
         * In-app defaults: each screen's switch is off and What's New is at release 0 with no
         * cards, so nothing remote is offered until the server turns it on.
         */
        val DEFAULTS: Map<String, Any> = mapOf(
            "amzpsv4_enable" to false,
            "key_exit_popup_enable" to false,
            "key_reminder_popup_enable" to false,
            "key_setup_success_v2_enable" to false,
            "account_storage_enable" to false,
            "wmps_v2_enable" to false,
            "wmmo_v2_enable" to false,
            "amzbo_enable" to false,
            "paid_storage_enable" to false,
            "camera_free_trial_feedback_survey" to false,
            "whats_new_page_release_version" to 0,
            "whats_new_page_active_ids" to "",
            "home_screen_feature_chip_active_ids" to ""
        )
    }
}
