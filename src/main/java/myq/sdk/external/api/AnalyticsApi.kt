package myq.sdk.external.api

import android.app.Activity
import android.app.Application
import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.internal.api.tracker.TrackerConfig
import myq.sdk.internal.api.tracker.analytics.AccountListener
import myq.sdk.internal.api.tracker.analytics.AlertTracker
import myq.sdk.internal.api.tracker.analytics.ConnectionListener
import myq.sdk.internal.api.tracker.analytics.ContentTracker
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.DeviceSetupListener
import myq.sdk.internal.api.tracker.analytics.EmailTracker
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.MessageListener
import myq.sdk.internal.api.tracker.analytics.ProgressListener
import myq.sdk.internal.api.tracker.analytics.ResultListener
import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.SetupListener
import myq.sdk.internal.api.tracker.analytics.StatusListener
import myq.sdk.internal.api.tracker.analytics.ToggleListener
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker
import myq.sdk.internal.api.tracker.other.AppLifecycleTracker
import myq.sdk.internal.api.tracker.other.CameraTracker
import myq.sdk.internal.api.tracker.other.CardScanTracker
import myq.sdk.internal.api.tracker.other.GuestTracker
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.InHomeTracker
import myq.sdk.internal.api.tracker.other.InvitationIdProvider
import myq.sdk.internal.api.tracker.other.KeyLinkTracker
import myq.sdk.internal.api.tracker.other.LockTracker
import myq.sdk.internal.api.tracker.other.VkpTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker

/**
 * Event logging and tracker accessors in one interface. A tracker's type, not its name, tells
 * which tracker interface the caller receives.
 */
interface AnalyticsApi {
    val kochavaTracker: KochavaTracker

    val firstLaunchTracker: ConnectionListener

    val inHomeLinkingTracker: InHomeTracker

    val identityProviderTracker: ResultListener

    val hubSetupTracker: HubTracker

    val invitationTracker: GuestTracker

    val wrjoSetupTracker: CardScanTracker

    val lockSetupTracker: LockTracker

    val dealerTracker: DealerAnalyticsTracker

    val alertTracker: AlertTracker

    val guestInvitationTracker: InvitationAnalyticsTracker

    val guestAccessTracker: AccessUpdateTracker

    val myHomeTracker: ProgressListener

    val worksWithTracker: MessageListener

    val videoKeypadSetupTracker: VkpTracker

    val keyLinkingTracker: KeyLinkTracker

    val doNotSellTracker: ToggleListener

    val deviceAnalyticsTracker: DeviceAnalyticsTracker

    val appTracker: CameraTracker

    val amazonKeyTracker: SetupListener

    val appStateTracker: AppLifecycleTracker

    val contentViewTracker: ContentTracker

    val userRegistrationTracker: AccountListener

    val userProfileTracker: DeviceSetupListener

    val emailChangeTracker: EmailTracker

    val wgdoSetupTracker: WgdoTracker

    val discoverTracker: StatusListener

    val invitationIdProvider: InvitationIdProvider

    val scheduleTracker: ScheduleAnalyticsTracker

    fun setUserId(screenName: String?)

    fun setUserProperty(chipType: String)

    fun logEventWithFlag(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, flag: Boolean)

    fun logCreatePinLaunched(groupId: String?)

    /**
     * The declaration after this one, logCustomEvent, is generic, so each call fixes the
     * AnalyticsParameter subtype it passes.
     */
    fun logEventWithCount(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, count: Int)

    fun logLogin(method: AnalyticsEvents.ConsentType, flag: Boolean)

    fun logRegistrationComplete(method: AnalyticsEvents.ConsentType)

    fun logAttribute(contentItem: AnalyticsEvents.AnalyticsAction, deviceType: String)

    fun logSimpleEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction)

    fun logAddDealer()

    fun endSession()

    fun logEventWithLabel(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, label: String?)

    fun setCampaign(linkPath: String)

    /**
     * Bit 8 marks itemName, the fourth argument after category, action and itemId, and sets it
     * to null. The other bits are ignored, so itemId must always be passed.
     */
    fun logViewItemEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, detail: String?, extra: String? = null)

    fun logDeepLinkWithGroupId(deepLinkType: AnalyticsEvents.DeepLinkType, linkPath: String, groupId: String?)

    fun logCheckoutEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, groupID: String)

    /**
     * Maps an int code to a DeviceType. It is the only method here that returns a model value
     * rather than a tracker or nothing.
     */
    fun getDeviceTypeById(kind: Int): AnalyticsEvents.DeviceType

    fun logTiming(latency: Long, networkType: String)

    /**
     * Records one transition, with fromState and toState both typed DeviceState, plus the device
     * id and a source string.
     */
    fun logTransition(deviceType: AnalyticsEvents.DeviceType, currentState: AnalyticsEvents.DeviceState, desiredState: AnalyticsEvents.DeviceState, serialNumber: String, detail: String?)

    /**
     * Event logging and tracker accessors in one interface. A tracker getter's return type, not
     * its name, tells which tracker interface the caller receives.
     */
    fun clearUserProperty(item: AnalyticsEvents.AnalyticsAction)

    fun <T : AnalyticsEvents.AnalyticsParameter> logCustomEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, parameter: T)

    fun logStartEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction)

    fun logEndEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction)

    fun logErrorEvent(category: AnalyticsEvents.AnalyticsCategory, cardName: String, groupID: String)

    /**
     * Only referrer has a default. Counting from analyticsCategory, the arguments take bits
     * 0x1 category, 0x2 action, 0x4 id, 0x8 name, 0x10 args and 0x20 referrer. When 0x20 is
     * set, referrer becomes null, and the other bits change nothing. A non-null marker throws
     * first.
     */
    fun logSelectContentEvent(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, count: Int?, label: String?, bundle: Bundle?, extra: String? = null)

    fun logDeepLink(deepLinkType: AnalyticsEvents.DeepLinkType, linkPath: String)

    fun initialize(application: Application, config: TrackerConfig)

    fun logCategoryEvent(category: AnalyticsEvents.AnalyticsCategory, chipType: String)

    fun setTrackingId(userId: String)

    fun logAction(contentItem: AnalyticsEvents.AnalyticsAction)

    fun logEventDetails(errorName: String, error: String, extra: String?)

    fun logEventWithBundle(category: AnalyticsEvents.AnalyticsCategory, itemName: AnalyticsEvents.AnalyticsAction, bundle: Bundle?)

    /**
     * Overloaded by logEvent(AnalyticsEvent, String, String) further down. This two-string form
     * takes no event object.
     */
    fun logEvent(errorName: String, errorCode: String)

    fun logScreenView(activity: Activity, screenName: String?, extra: String?)

    fun logProductEvent(property: AnalyticsEvents.ProductEvent, value: AnalyticsEvents.ProductResult)

    fun logKeyValue(property: String, value: String)

    /** A user property (e.g. a Tealium audience): the same call as [logKeyValue]. */
    fun setUserProperty(property: String, value: String) = logKeyValue(property, value)

    /** A product user property (e.g. the app version): the same call as [logProductEvent]. */
    fun setUserProperty(property: AnalyticsEvents.ProductEvent, value: AnalyticsEvents.ProductResult) =
        logProductEvent(property, value)

    fun logEvent(event: AnalyticsEvents.AnalyticsEvent, security: String, extra: String?)
}
