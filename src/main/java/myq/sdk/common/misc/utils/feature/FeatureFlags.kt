package myq.sdk.common.misc.utils.feature

/**
 * The app's feature switches. Each answer comes from the flag store behind the implementation, so
 * it follows the flags set or overridden at the time of the call.
 */
interface FeatureFlags {
    val featureController: FeatureController

    fun isFlaggedOutageMessageEnabled(): Boolean

    fun isAntiDebuggingEnabled(): Boolean

    fun isAntiDebuggingSignatureCheckEnabled(): Boolean

    fun isAntiDebuggingFatalModeEnabled(): Boolean

    fun isSetupDebuggingEnabled(): Boolean

    fun isPhoenix160Enabled(): Boolean

    fun isSensorAlertEnabled(): Boolean

    fun isNoNetworkDetectionEnabled(): Boolean

    fun isMessagingCenterEnabled(): Boolean

    fun isLocalMessageProviderEnabled(): Boolean

    fun isQlinkEnabled(): Boolean

    fun isSerialNumberValidationSkipped(): Boolean

    fun isAdvancedPollingEnabled(): Boolean

    fun isPushHubRegistrationEnabled(): Boolean

    fun isSnoozeAlertEnabled(): Boolean

    fun isVideoCombinedNotificationsEnabled(): Boolean

    fun isYaleLockAutoDiscoveryEnabled(): Boolean

    fun isVideoActivityZonesEnabled(): Boolean

    fun isDealerPromptEnabled(): Boolean

    fun isEnvironmentManagerDisabled(): Boolean

    fun isBigfootFirmwareUpdateFlowEnabled(): Boolean

    fun isEnhancedEncryptionEnabled(): Boolean

    fun isDoNotCallEnabled(): Boolean

    fun isTimelineViewEnabled(): Boolean

    fun isQrScannerEnabled(): Boolean

    fun isDdRedesignEnabled(): Boolean

    fun isYtScanEnabled(): Boolean

    fun isPeopleDetectionAnnouncementEnabled(): Boolean

    fun isFleetingAnnouncementEnabled(): Boolean

    fun isSmartPeopleFilterEnabled(): Boolean

    fun isAccessoryPairingEnabled(): Boolean

    fun isFleetingSurveyAEnabled(): Boolean

    fun isFleetingSurveyBEnabled(): Boolean

    fun isNewGuestFlowEnabled(): Boolean

    fun isAlphaCameraFeedbackEnabled(): Boolean

    fun isVkpAlpha2Enabled(): Boolean

    fun isTattletaleFlowEnabled(): Boolean

    fun isCameraSubscriptionWebsiteEnabled(): Boolean

    fun isLiveStreamEnabled(): Boolean

    fun isInHomeSetupEnabled(): Boolean

    fun isAmazonKeyCoOwnerEnabled(): Boolean

    fun isBetaTattletaleFlowEnabled(): Boolean

    fun isNewOemtxWorkflowRoutesEnabled(): Boolean

    fun isDeveloperToolsEnabled(): Boolean

    fun isV6ApiEnabled(): Boolean

    fun isFamilyAccessEnabled(): Boolean

    fun isCoOwnerFeatureEnabled(): Boolean

    fun hasRemoteOpener(): Boolean

    fun isCloudFailureEnabled(): Boolean

    fun isSerialEntryEnabled(): Boolean

    fun isVkpLearnModeEnabled(): Boolean
}
