/*
 * Holds a fixed list of flag keys, builds one flag store from it, and answers each feature
 * question by asking that store about one key. A FeatureEngineAdapter wraps the same store, so
 * resets and updates made through featureController or overrideFeatures change what every accessor
 * returns afterwards. The accessors keep no state of their own and query the store on every call.
 * Each key is written twice, once in FLAG_NAMES and once as a private constant used by an
 * accessor, so the two spellings must agree.
 */
package myq.sdk.common.misc.utils.feature

import com.veldetro.configuration.business.FeatureFlags as FlagStore

/**
 * Feature flag lookup for the app.
 */

@Suppress("SpellCheckingInspection")
object AppFeatures : FeatureFlags {

    // Place your feature flag keys here.
    private val FLAG_NAMES = arrayOf(

        "oro_lg_5_217_anti_debugging_enabled",
        "oro_lg_5_217_anti_debugging_fatal_mode",
        "oro_lg_5_217_anti_debugging_signature_check_on",

        "enable_mu_family_access",

        "allow_flagged_outage_message",

        "android_enhanced_encryption",

        "enable_v5_content",

        "enable_no_network_detection",

        "enable_developer_tools",

        "vgdo_sensor_alert",

        "enable_messaging_center",

        "skip_serial_number_validation",

        "enable_local_message_provider",

        "dual_account_owner_flow",

        "enable_qlink",

        "ero_p30x_enable_phoenix_160",

        "enable_setup_debugging",

        "enable_yale_lock_auto_discovery",

        "oro_px_5_167_use_new_oemtx_workflow_routes",

        "huc_video_activity_zones",

        "oro_dg_193_video_combined_notifications",

        "huc_dg_timeline_view",

        "oro_dg_5_190_snooze_alert",

        "huc_dd_enable_hr_do_not_call",

        "oro_lg_5_192_let_mw_handle_push_hub_registration",

        "ero_dd_dealer_prompt",

        "oro_tr_5_199_bigfoot_firmware_update_flow",

        "huc_lg_enable_advanced_polling",

        "huc_dg_smart_people_filter",
        "oro_dg_205_camera_subscription_website",
        "enable_live_stream",
        "oro_av_5_219_wm_in_home_setup",
        "oro_5_221_enable_tattletale_flow",
        "huc_dg_filter_fleeting_announcement",
        "huc_dg_filter_fleeting_survey_a",
        "huc_dg_filter_fleeting_survey_b",

        "huc_tr_qr_scanner",
        "huc_dg_ddredesign",
        "huc_dg_people_detection_announcement",

        "huc_tr_accessory_pairing",
        "huc_sv_new_guest_flow",

        "rnd_dg_alpha_camera_feedback",
        "huc_vkp_alpha_2",

        "ero_td_in_app_pdp_flow",
        "huc_av_co_owner_amazon_key",

        "huc_enable_beta_tattletale_flow",

        "huc_tr_remote_opener",
        "huc_tr_cloud_failure",
        "huc_tr_lock_serial_entry",
        "huc_vkp_learn_mode",
    )

    // FeatureFlags instance
    private val featureStore = FlagStore(FLAG_NAMES)
    /**
     * Wraps the very same store instance, so reset, track and trackError called through
     * featureController change the answers of every accessor in this object.
     */
    private val controller: FeatureController = FeatureEngineAdapter(featureEngine = featureStore)


    // region > FEATURE STATE LOOKUP


    val flagNames: Array<String>
        get() = featureStore.features

    /**
     * Returns the single controller created when the object loads, so all callers share one
     * instance.
     */
    override val featureController: FeatureController
        get() = controller


    // Enabled, name lookup of feature flag
    override fun isFlaggedOutageMessageEnabled(): Boolean {
        // Calls the store directly instead of going through isFlagEnabled; the result is
        // identical, because isFlagEnabled only forwards to isEnabled.
        return featureStore.isEnabled(FLAG_FLAGGED_OUTAGE_MESSAGE)
    }

    /**
     * The three anti-debugging keys are separate entries read independently; nothing here makes
     * fatal mode or the signature check depend on the main anti-debugging key being on.
     */
    override fun isAntiDebuggingEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ANTI_DEBUGGING_ENABLED)
    }
    override fun isAntiDebuggingSignatureCheckEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ANTI_DEBUGGING_SIGNATURE_CHECK_ON)
    }
    override fun isAntiDebuggingFatalModeEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ANTI_DEBUGGING_FATAL_MODE)
    }

    override fun isSetupDebuggingEnabled(): Boolean {
        return isFlagEnabled(FEATURE_SETUP_DEBUGGING_ENABLED)
    }

    override fun isPhoenix160Enabled(): Boolean {
        return isFlagEnabled(FEATURE_PHOENIX_160_ENABLED)
    }

    override fun isSensorAlertEnabled(): Boolean {
        return isFlagEnabled(FEATURE_SENSOR_ALERT_ENABLED)
    }

    override fun isNoNetworkDetectionEnabled(): Boolean {
        return isFlagEnabled(FEATURE_NO_NETWORK_DETECTION_ENABLED)
    }

    override fun isMessagingCenterEnabled(): Boolean {
        return isFlagEnabled(FEATURE_MESSAGING_CENTER_ENABLED)
    }

    override fun isLocalMessageProviderEnabled(): Boolean {
        return isFlagEnabled(FEATURE_LOCAL_MESSAGE_PROVIDER)
    }

    override fun isQlinkEnabled(): Boolean {
        return isFlagEnabled(FEATURE_QLINK_ENABLED)
    }

    /**
     * A true result means validation is skipped: it is true when the skip_serial_number_validation
     * key is enabled, so do not read it as validation being on.
     */
    override fun isSerialNumberValidationSkipped(): Boolean {
        return isFlagEnabled(FEATURE_SKIP_SERIAL_NUMBER_VALIDATION)
    }

    override fun isAdvancedPollingEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ADVANCED_POLLING_ENABLED)
    }

    /**
     * Backed by the key in FEATURE_LET_MW_HANDLE_PUSH_HUB_REGISTRATION; the method name and the
     * key name differ, so trace this flag by its constant.
     */
    override fun isPushHubRegistrationEnabled(): Boolean {
        return isFlagEnabled(FEATURE_LET_MW_HANDLE_PUSH_HUB_REGISTRATION)
    }

    override fun isSnoozeAlertEnabled(): Boolean {
        return isFlagEnabled(FEATURE_SNOOZE_ALERT_ENABLED)
    }

    override fun isVideoCombinedNotificationsEnabled(): Boolean {
        return isFlagEnabled(FEATURE_VIDEO_COMBINED_NOTIFICATIONS_ENABLED)
    }

    /**
     * Like the outage check, this calls the store directly, with the same outcome as
     * isFlagEnabled.
     */
    override fun isYaleLockAutoDiscoveryEnabled(): Boolean {
        return featureStore.isEnabled(FEATURE_YALE_LOCK_AUTO_DISCOVERY_ENABLED)
    }

    override fun isVideoActivityZonesEnabled(): Boolean {
        return isFlagEnabled(FEATURE_VIDEO_ACTIVITY_ZONES_ENABLED)
    }

    override fun isDealerPromptEnabled(): Boolean {
        return isFlagEnabled(FEATURE_DEALER_PROMPT_ENABLED)
    }

    /**
     * Uses the store's isDisabled rather than negating isEnabled, so true means the store reports
     * the environment_manager key disabled, although the constant's name ends in ENABLED.
     */
    override fun isEnvironmentManagerDisabled(): Boolean {
        return featureStore.isDisabled(FEATURE_ENVIRONMENT_MANAGER_ENABLED)
    }

    override fun isBigfootFirmwareUpdateFlowEnabled(): Boolean {
        return isFlagEnabled(FEATURE_BIGFOOT_FIRMWARE_UPDATE_FLOW)
    }

    override fun isEnhancedEncryptionEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ENHANCED_ENCRYPTION_ENABLED)
    }

    override fun isDoNotCallEnabled(): Boolean {
        return isFlagEnabled(FEATURE_DO_NOT_CALL)
    }

    override fun isTimelineViewEnabled(): Boolean {
        return isFlagEnabled(FEATURE_TIMELINE_VIEW)
    }

    override fun isQrScannerEnabled(): Boolean {
        return isFlagEnabled(FEATURE_QR_SCANNER)
    }

    override fun isDdRedesignEnabled(): Boolean {
        return isFlagEnabled(FEATURE_DD_REDESIGN)
    }

    override fun isYtScanEnabled(): Boolean {
        return isFlagEnabled(FEATURE_YT_SCAN)
    }

    override fun isPeopleDetectionAnnouncementEnabled(): Boolean {
        return isFlagEnabled(FEATURE_PEOPLE_DETECTION_ANNOUNCEMENT)
    }

    override fun isFleetingAnnouncementEnabled(): Boolean {
        return isFlagEnabled(FEATURE_FLEETING_ANNOUNCEMENT)
    }

    override fun isSmartPeopleFilterEnabled(): Boolean {
        return isFlagEnabled(FEATURE_SMART_PEOPLE_FILTER)
    }

    override fun isAccessoryPairingEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ACCESSORY_PAIRING)
    }

    /**
     * Survey A and survey B use separate keys and both can report true at once; no choice between
     * them is made here.
     */
    override fun isFleetingSurveyAEnabled(): Boolean {
        return isFlagEnabled(FEATURE_FLEETING_SURVEY_A)
    }

    override fun isFleetingSurveyBEnabled(): Boolean {
        return isFlagEnabled(FEATURE_FLEETING_SURVEY_B)
    }

    override fun isNewGuestFlowEnabled(): Boolean {
        return isFlagEnabled(FEATURE_NEW_GUEST_FLOW)
    }

    override fun isAlphaCameraFeedbackEnabled(): Boolean {
        return isFlagEnabled(FEATURE_ALPHA_CAMERA_FEEDBACK)
    }

    override fun isVkpAlpha2Enabled(): Boolean {
        return isFlagEnabled(FEATURE_VKP_ALPHA_2)
    }

    override fun isTattletaleFlowEnabled(): Boolean {
        return isFlagEnabled(FEATURE_TATTLETALE_FLOW)
    }

    override fun isCameraSubscriptionWebsiteEnabled(): Boolean {
        return isFlagEnabled(FEATURE_CAMERA_SUBSCRIPTION_WEBSITE)
    }

    override fun isLiveStreamEnabled(): Boolean {
        return isFlagEnabled(FEATURE_LIVE_STREAM)
    }

    override fun isInHomeSetupEnabled(): Boolean {
        return isFlagEnabled(FEATURE_IN_HOME_SETUP)
    }

    override fun isAmazonKeyCoOwnerEnabled() : Boolean {
        return isFlagEnabled(FEATURE_AMAZON_KEY_CO_OWNER)
    }

    /**
     * Tattletale and beta tattletale read different keys, and neither takes precedence over the
     * other in this object; callers decide what happens when both are on.
     */
    override fun isBetaTattletaleFlowEnabled() : Boolean {
        return isFlagEnabled(FEATURE_BETA_TATTLETALE_FLOW)
    }

    override fun isNewOemtxWorkflowRoutesEnabled(): Boolean {
        return isFlagEnabled(FEATURE_NEW_OEMTX_WORKFLOW_ROUTES)
    }

    /**
     * The v6 endpoints are used unless the v5 content flag is on.
     */
    override fun isV6ApiEnabled(): Boolean {
        return featureStore.isDisabled(FEATURE_V5_CONTENT)
    }

    override fun isFamilyAccessEnabled(): Boolean {
        return isFlagEnabled(FEATURE_FAMILY_ACCESS)
    }

    /**
     * Co-owner support is tied to the dual_account_owner_flow key, not to the separate Amazon Key
     * co-owner key read by isAmazonKeyCoOwnerEnabled.
     */
    override fun isCoOwnerFeatureEnabled(): Boolean {
        return isFlagEnabled(FEATURE_DUAL_ACCOUNT_OWNER_FLOW)
    }

    override fun isDeveloperToolsEnabled(): Boolean {
        return isFlagEnabled(FEATURE_DEVELOPER_TOOLS_ENABLED)
    }

    /**
     * The last four accessors use expression bodies, but they perform the same store lookup as the
     * block-bodied ones above.
     */
    override fun hasRemoteOpener(): Boolean = isFlagEnabled(FEATURE_REMOTE_OPENER)

    override fun isCloudFailureEnabled(): Boolean = isFlagEnabled(FEATURE_CLOUD_FAILURE)

    override fun isSerialEntryEnabled(): Boolean = isFlagEnabled(FEATURE_LOCK_SERIAL_ENTRY)

    override fun isVkpLearnModeEnabled(): Boolean = isFlagEnabled(FEATURE_VKP_LEARN_MODE)

    // endregion


    // Overrides
    val alphaCameraFeedbackFlag: String
        get() = FEATURE_ALPHA_CAMERA_FEEDBACK

    /**
     * Hands the whole string to the store's setEnabledFlags, the same call
     * FeatureEngineAdapter.track makes, so overrides and tracked updates write the same store by
     * the same method.
     */
    fun overrideFeatures(featureSet: String) {
        featureStore.setEnabledFlags(featureSet)
    }


    // region > FEATURE LIST
    // ----------------------------------------------------------------------------
    val developerToolsFlag: String
        get() = FEATURE_DEVELOPER_TOOLS_ENABLED

    /**
     * Each constant is the exact key passed to the store and must match its FLAG_NAMES entry
     * character for character. This one is also exposed through developerToolsFlag, so callers can
     * refer to the key while the constant stays private.
     */
    private const val FEATURE_DEVELOPER_TOOLS_ENABLED = "enable_developer_tools"

    private const val FEATURE_ENVIRONMENT_MANAGER_ENABLED = "environment_manager"

    /**
     * These three share one prefix; when renaming, keep them in step with the three matching
     * entries at the top of FLAG_NAMES.
     */
    private const val FEATURE_ANTI_DEBUGGING_ENABLED          = "oro_lg_5_217_anti_debugging_enabled"
    private const val FEATURE_ANTI_DEBUGGING_SIGNATURE_CHECK_ON = "oro_lg_5_217_anti_debugging_signature_check_on"
    private const val FEATURE_ANTI_DEBUGGING_FATAL_MODE      = "oro_lg_5_217_anti_debugging_fatal_mode"


    private const val FEATURE_ENHANCED_ENCRYPTION_ENABLED = "android_enhanced_encryption"

    private const val FEATURE_NO_NETWORK_DETECTION_ENABLED = "enable_no_network_detection"


    private const val FEATURE_MESSAGING_CENTER_ENABLED = "enable_messaging_center"

    private const val FEATURE_SKIP_SERIAL_NUMBER_VALIDATION = "skip_serial_number_validation"

    private const val FEATURE_LOCAL_MESSAGE_PROVIDER = "enable_local_message_provider"

    private const val FEATURE_SMART_PEOPLE_FILTER = "huc_dg_smart_people_filter"

    private const val FEATURE_SENSOR_ALERT_ENABLED = "vgdo_sensor_alert"

    private const val FEATURE_QLINK_ENABLED = "enable_qlink"

    private const val FEATURE_PHOENIX_160_ENABLED = "ero_p30x_enable_phoenix_160"

    private const val FEATURE_SETUP_DEBUGGING_ENABLED = "enable_setup_debugging"

    private const val FEATURE_YALE_LOCK_AUTO_DISCOVERY_ENABLED = "enable_yale_lock_auto_discovery"


    private const val FEATURE_NEW_OEMTX_WORKFLOW_ROUTES = "oro_px_5_167_use_new_oemtx_workflow_routes"

    private const val FEATURE_VIDEO_COMBINED_NOTIFICATIONS_ENABLED = "oro_dg_193_video_combined_notifications"

    private const val FEATURE_VIDEO_ACTIVITY_ZONES_ENABLED = "huc_video_activity_zones"

    private const val FEATURE_TIMELINE_VIEW = "huc_dg_timeline_view"

    private const val FEATURE_YT_SCAN = "yt_scan"

    private const val FEATURE_SNOOZE_ALERT_ENABLED = "oro_dg_5_190_snooze_alert"

    private const val FEATURE_DO_NOT_CALL = "huc_dd_enable_hr_do_not_call"

    private const val FEATURE_LET_MW_HANDLE_PUSH_HUB_REGISTRATION = "oro_lg_5_192_let_mw_handle_push_hub_registration"

    private const val FEATURE_DEALER_PROMPT_ENABLED = "ero_dd_dealer_prompt"


    private const val FEATURE_ADVANCED_POLLING_ENABLED = "huc_lg_enable_advanced_polling"

    private const val FEATURE_PEOPLE_DETECTION_ANNOUNCEMENT = "huc_dg_people_detection_announcement"

    private const val FEATURE_QR_SCANNER = "huc_tr_qr_scanner"

    private const val FEATURE_DD_REDESIGN = "huc_dg_ddredesign"

    private const val FEATURE_BIGFOOT_FIRMWARE_UPDATE_FLOW = "oro_tr_5_199_bigfoot_firmware_update_flow"

    private const val FEATURE_FLEETING_ANNOUNCEMENT = "huc_dg_filter_fleeting_announcement"

    private const val FEATURE_FLEETING_SURVEY_A = "huc_dg_filter_fleeting_survey_a"
    private const val FEATURE_FLEETING_SURVEY_B = "huc_dg_filter_fleeting_survey_b"

    /**
     * Also returned by alphaCameraFeedbackFlag, which gives outside code the key string without
     * making the constant public.
     */
    private const val FEATURE_ALPHA_CAMERA_FEEDBACK = "rnd_dg_alpha_camera_feedback"

    /**
     * Unlike its neighbours, this constant uses the FLAG_ prefix; only
     * isFlaggedOutageMessageEnabled reads it.
     */
    private const val FLAG_FLAGGED_OUTAGE_MESSAGE = "allow_flagged_outage_message"

    private const val FEATURE_NEW_GUEST_FLOW = "huc_sv_new_guest_flow"

    private const val FEATURE_IN_HOME_SETUP = "oro_av_5_219_wm_in_home_setup"

    private const val FEATURE_VKP_ALPHA_2 = "huc_vkp_alpha_2"

    private const val FEATURE_TATTLETALE_FLOW = "oro_5_221_enable_tattletale_flow"

    private const val FEATURE_CAMERA_SUBSCRIPTION_WEBSITE = "oro_dg_205_camera_subscription_website"

    private const val FEATURE_LIVE_STREAM = "enable_live_stream"

    private const val FEATURE_AMAZON_KEY_CO_OWNER = "huc_av_co_owner_amazon_key"

    private const val FEATURE_ACCESSORY_PAIRING = "huc_tr_accessory_pairing"

    private const val FEATURE_BETA_TATTLETALE_FLOW = "huc_enable_beta_tattletale_flow"

    /**
     * isV6ApiEnabled reads this through isDisabled, so enabling this key makes the v6 check return
     * false.
     */
    private const val FEATURE_V5_CONTENT = "enable_v5_content"

    private const val FEATURE_FAMILY_ACCESS = "enable_mu_family_access"

    private const val FEATURE_DUAL_ACCOUNT_OWNER_FLOW = "dual_account_owner_flow"

    /**
     * These four are also the last entries of FLAG_NAMES; adding a flag needs an entry there, a
     * constant here and an accessor.
     */
    private const val FEATURE_REMOTE_OPENER = "huc_tr_remote_opener"
    private const val FEATURE_CLOUD_FAILURE = "huc_tr_cloud_failure"
    private const val FEATURE_LOCK_SERIAL_ENTRY = "huc_tr_lock_serial_entry"
    private const val FEATURE_VKP_LEARN_MODE = "huc_vkp_learn_mode"
// End of flags
// ----------------------------------------------------------------------------


    private fun isFlagEnabled(flag: String): Boolean {
        // A flag counts as enabled only when the store reports it enabled
        return featureStore.isEnabled(flag)
    }


}
