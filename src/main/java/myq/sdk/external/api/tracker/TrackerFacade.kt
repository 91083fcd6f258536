/*
 * Implements AnalyticsApi by forwarding every call to one of two collaborators: interactor, a
 * Tracker2 that supplies initialization and seventeen ready-made trackers, and
 * analyticsInteractor, the logger that receives every other log or property call. Construction
 * first reads those seventeen trackers from interactor into private fields, then builds twelve
 * more trackers locally, all but one wired to the same analyticsInteractor. The overriding
 * properties are plain getters over those fields, so callers reach every tracker through this one
 * object. Apart from these references no state is kept, and nothing here checks that initialize
 * has run before other calls.
 */
package myq.sdk.external.api.tracker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.analytics.AnalyticsLoggerImpl
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.TrackerConfig
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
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
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker
import myq.sdk.internal.api.tracker.other.AppLifecycleTracker
import myq.sdk.internal.api.tracker.other.AppStateTracker
import myq.sdk.internal.api.tracker.other.CameraSetupTracker
import myq.sdk.internal.api.tracker.other.CameraTracker
import myq.sdk.internal.api.tracker.other.CardScanTracker
import myq.sdk.internal.api.tracker.other.GuestAccessTracker
import myq.sdk.internal.api.tracker.other.GuestTracker
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.InHomeLinkingTracker
import myq.sdk.internal.api.tracker.other.InHomeTracker
import myq.sdk.internal.api.tracker.other.InvitationIdProvider
import myq.sdk.internal.api.tracker.other.InvitationTracker
import myq.sdk.internal.api.tracker.other.KeyLinkTracker
import myq.sdk.internal.api.tracker.other.KeyLinkingTracker
import myq.sdk.internal.api.tracker.other.LockSetupTracker
import myq.sdk.internal.api.tracker.other.LockTracker
import myq.sdk.internal.api.tracker.other.SmartHubSetupTracker
import myq.sdk.internal.api.tracker.other.TrackingIdStore
import myq.sdk.internal.api.tracker.other.VideoKeypadSetupTracker
import myq.sdk.internal.api.tracker.other.VkpTracker
import myq.sdk.internal.api.tracker.other.WgdoSetupTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker
import myq.sdk.internal.api.tracker.other.WrjoSetupTracker

/**
 * Default arguments are evaluated on each construction, so two facades built with no arguments get
 * separate Tracker2 and logger instances. The default Tracker2 is written with its full package
 * because the imported AnalyticsTracker names the logger type. deviceManager is a plain
 * constructor parameter, not a property: only the InvitationTracker and GuestAccessTracker
 * initializers below read it, and it is not kept afterwards.
 */
class TrackerFacade(
    private val interactor: Tracker2 = myq.sdk.internal.api.tracker.AnalyticsTracker(),
    private val analyticsInteractor: AnalyticsTracker = AnalyticsLoggerImpl(),
    deviceManager: DeviceManager = MyQTools.deviceManager,
) : AnalyticsApi {
    /**
     * These seventeen fields are read from interactor once, in declaration order, before any
     * locally built tracker below exists. The facade keeps the objects returned at that moment, so
     * if interactor later returns different objects from these properties, this class still serves
     * the first ones.
     */
    private val userProfileTrackerStore = interactor.userProfileTracker

    private val alertTrackerStore = interactor.alertTracker

    private val userRegistrationTrackerStore = interactor.userRegistrationTracker

    private val firstLaunchTrackerStore = interactor.firstLaunchTracker

    private val identityProviderTrackerStore = interactor.identityProviderTracker

    private val guestInvitationTrackerStore = interactor.guestInvitationTracker

    private val amazonKeyTrackerStore = interactor.amazonKeyTracker

    private val scheduleTrackerStore = interactor.scheduleTracker

    private val emailChangeTrackerStore = interactor.emailChangeTracker

    private val worksWithTrackerStore = interactor.worksWithTracker

    private val deviceAnalyticsTrackerStore = interactor.deviceAnalyticsTracker

    private val contentViewTrackerStore = interactor.contentViewTracker

    private val dealerTrackerStore = interactor.dealerTracker

    private val doNotSellTrackerStore = interactor.doNotSellTracker

    private val myHomeTrackerStore = interactor.myHomeTracker

    private val discoverTrackerStore = interactor.discoverTracker

    private val kochavaTrackerStore = interactor.kochavaTracker

    /**
     * Each override below is a custom getter, not an initializer, so it reads its backing field on
     * every access. Several backing fields are declared further down, from keyLinkingTrackerStore
     * on. Turning one of these into "= field" would read that field before its initializer has
     * run and expose null during construction.
     */
    override val kochavaTracker: KochavaTracker
        get() = kochavaTrackerStore

    override val firstLaunchTracker: ConnectionListener
        get() = firstLaunchTrackerStore

    override val inHomeLinkingTracker: InHomeTracker
        get() = inHomeLinkingTrackerStore

    override val identityProviderTracker: ResultListener
        get() = identityProviderTrackerStore

    override val hubSetupTracker: HubTracker
        get() = hubSetupTrackerStore

    /**
     * invitationTracker is the locally built InvitationTracker, while guestInvitationTracker comes
     * from interactor; they are separate objects of different types.
     */
    override val invitationTracker: GuestTracker
        get() = invitationTrackerStore

    override val wrjoSetupTracker: CardScanTracker
        get() = wrjoSetupTrackerStore

    override val lockSetupTracker: LockTracker
        get() = lockSetupTrackerStore

    override val dealerTracker: DealerAnalyticsTracker
        get() = dealerTrackerStore

    override val alertTracker: AlertTracker
        get() = alertTrackerStore

    override val guestInvitationTracker: InvitationAnalyticsTracker
        get() = guestInvitationTrackerStore

    override val guestAccessTracker: AccessUpdateTracker
        get() = guestAccessTrackerStore

    override val myHomeTracker: ProgressListener
        get() = myHomeTrackerStore

    override val worksWithTracker: MessageListener
        get() = worksWithTrackerStore

    override val videoKeypadSetupTracker: VkpTracker
        get() = videoKeypadSetupTrackerStore

    override val keyLinkingTracker: KeyLinkTracker
        get() = keyLinkingTrackerStore

    override val doNotSellTracker: ToggleListener
        get() = doNotSellTrackerStore

    override val deviceAnalyticsTracker: DeviceAnalyticsTracker
        get() = deviceAnalyticsTrackerStore

    /**
     * appTracker exposes the CameraSetupTracker held in cameraSetupTrackerStore; no field is named
     * after appTracker.
     */
    override val appTracker: CameraTracker
        get() = cameraSetupTrackerStore

    override val amazonKeyTracker: SetupListener
        get() = amazonKeyTrackerStore

    override val appStateTracker: AppLifecycleTracker
        get() = appStateTrackerStore

    override val contentViewTracker: ContentTracker
        get() = contentViewTrackerStore

    override val userRegistrationTracker: AccountListener
        get() = userRegistrationTrackerStore

    override val userProfileTracker: DeviceSetupListener
        get() = userProfileTrackerStore

    override val emailChangeTracker: EmailTracker
        get() = emailChangeTrackerStore

    override val wgdoSetupTracker: WgdoTracker
        get() = wgdoSetupTrackerStore

    override val discoverTracker: StatusListener
        get() = discoverTrackerStore

    /**
     * Each facade creates its own TrackingIdStore, so two facades never return the same provider
     * object.
     */
    override val invitationIdProvider: InvitationIdProvider
        get() = invitationIdStore

    override val scheduleTracker: ScheduleAnalyticsTracker
        get() = scheduleTrackerStore

    /**
     * Trackers built here instead of taken from interactor: nine get only analyticsInteractor, two
     * also get deviceManager, and TrackingIdStore gets nothing, so the eleven that take a logger
     * share the one the facade's own log methods use.
     */
    private val keyLinkingTrackerStore: KeyLinkTracker = KeyLinkingTracker(analyticsInteractor)
    private val appStateTrackerStore: AppLifecycleTracker = AppStateTracker(analyticsInteractor)
    private val cameraSetupTrackerStore: CameraTracker = CameraSetupTracker(analyticsInteractor)
    private val lockSetupTrackerStore: LockTracker = LockSetupTracker(analyticsInteractor)
    private val hubSetupTrackerStore: HubTracker = SmartHubSetupTracker(analyticsInteractor)
    private val wrjoSetupTrackerStore: CardScanTracker = WrjoSetupTracker(analyticsInteractor)
    private val wgdoSetupTrackerStore: WgdoTracker = WgdoSetupTracker(analyticsInteractor)
    private val videoKeypadSetupTrackerStore: VkpTracker = VideoKeypadSetupTracker(analyticsInteractor)
    private val invitationIdStore: InvitationIdProvider = TrackingIdStore()
    /**
     * InvitationTracker and GuestAccessTracker are the only trackers given deviceManager, so
     * passing a different deviceManager to the constructor affects just these two.
     */
    private val invitationTrackerStore: GuestTracker = InvitationTracker(deviceManager, analyticsInteractor)
    private val guestAccessTrackerStore: AccessUpdateTracker = GuestAccessTracker(deviceManager, analyticsInteractor)
    private val inHomeLinkingTrackerStore: InHomeTracker = InHomeLinkingTracker(analyticsInteractor)

    /**
     * Each method from here on is an expression body, so its return type is whatever the logger
     * call returns and must still match the AnalyticsApi declaration or the override will not
     * compile. The nullable screenName is handed to logCreatePinSuccess without a null check.
     */
    override fun setUserId(screenName: String?) = analyticsInteractor.logCreatePinSuccess(screenName)

    /**
     * logProductEvent further down takes a ProductEvent and a ProductResult; the two-String
     * property call is logKeyValue.
     */
    override fun setUserProperty(chipType: String) = analyticsInteractor.logSelectContent(chipType)

    /**
     * logEventWithFlag and logEventWithCount both reach logDeviceEvent and differ only by the
     * static type of the third argument: a flag of true goes to the Boolean form, while
     * logEventWithCount(category, item, 3) goes to the Int form, chosen at compile time.
     */
    override fun logEventWithFlag(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        flag: Boolean,
    ) = analyticsInteractor.logDeviceEvent(category, itemName, flag)

    override fun logCreatePinLaunched(groupId: String?) = analyticsInteractor.logCreatePinLaunched(groupId)

    override fun logEventWithCount(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        count: Int,
    ) = analyticsInteractor.logDeviceEvent(category, itemName, count)

    override fun logLogin(
        method: AnalyticsEvents.ConsentType,
        flag: Boolean,
    ) = analyticsInteractor.logLogin(method, flag)

    override fun logRegistrationComplete(method: AnalyticsEvents.ConsentType) = analyticsInteractor.logRegistrationComplete(method)

    override fun logAttribute(
        contentItem: AnalyticsEvents.AnalyticsAction,
        deviceType: String,
    ) = analyticsInteractor.logDeviceAction(contentItem, deviceType)

    override fun logSimpleEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
    ) = analyticsInteractor.logDeviceView(category, itemName)

    override fun logAddDealer() = analyticsInteractor.logAddDealer()

    /**
     * endSession takes no arguments and calls only logCreatePin; it does not touch interactor or
     * any tracker held above.
     */
    override fun endSession() = analyticsInteractor.logCreatePin()

    override fun logEventWithLabel(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        label: String?,
    ) = analyticsInteractor.logDeviceDetail(category, itemName, label)

    /**
     * setCampaign forwards linkPath to logNotification and keeps no copy of it in this class.
     */
    override fun setCampaign(linkPath: String) = analyticsInteractor.logNotification(linkPath)

    override fun logViewItemEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        detail: String?,
        extra: String?,
    ) = analyticsInteractor.logDetailedEvent(category, itemName, detail, extra)

    /**
     * logDeepLink below sends the same type and path without a group id, through a separate logger
     * method.
     */
    override fun logDeepLinkWithGroupId(
        deepLinkType: AnalyticsEvents.DeepLinkType,
        linkPath: String,
        groupId: String?,
    ) = analyticsInteractor.logDeepLinkWithGroupId(deepLinkType, linkPath, groupId)

    /**
     * groupID is non-null here, unlike the nullable groupId of logDeepLinkWithGroupId, so a caller
     * with no group cannot use this method.
     */
    override fun logCheckoutEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        groupID: String,
    ) = analyticsInteractor.logOutcome(category, itemName, groupID)

    /**
     * The result is whatever getDeviceTypeById returns for this id, with no mapping or fallback
     * added here.
     */
    override fun getDeviceTypeById(kind: Int) = analyticsInteractor.getDeviceTypeById(kind)

    /**
     * latency is passed as a Long with no unit conversion here, so logPostLoginComplete receives
     * it in whatever unit the caller measured.
     */
    override fun logTiming(
        latency: Long,
        networkType: String,
    ) = analyticsInteractor.logPostLoginComplete(latency, networkType)

    /**
     * currentState and desiredState share the DeviceState type, so the compiler cannot catch them
     * being swapped; they are forwarded in the same order, so a move from state A to state B must
     * be passed as (A, B).
     */
    override fun logTransition(
        deviceType: AnalyticsEvents.DeviceType,
        currentState: AnalyticsEvents.DeviceState,
        desiredState: AnalyticsEvents.DeviceState,
        serialNumber: String,
        detail: String?,
    ) = analyticsInteractor.logTransition(deviceType, currentState, desiredState, serialNumber, detail)

    /**
     * The action is forwarded to logAppState; this class itself removes no property.
     */
    override fun clearUserProperty(item: AnalyticsEvents.AnalyticsAction) = analyticsInteractor.logAppState(item)

    /**
     * T is bounded by AnalyticsParameter and inferred from the argument, so any subtype is
     * accepted and passed to logItemWithValue as given.
     */
    override fun <T : AnalyticsEvents.AnalyticsParameter> logCustomEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        parameter: T,
    ) = analyticsInteractor.logItemWithValue(category, itemName, parameter)

    /**
     * logStartEvent and logEndEvent take the same category and item but reach two different logger
     * methods, logEventStart and logBiometricError. This class keeps no record pairing a start
     * with its end, so an end without a start is forwarded all the same.
     */
    override fun logStartEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
    ) = analyticsInteractor.logEventStart(category, itemName)

    override fun logEndEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
    ) = analyticsInteractor.logBiometricError(category, itemName)

    /**
     * cardName and groupID are both Strings and go to logAction in this order; swapped arguments
     * compile without error.
     */
    override fun logErrorEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        cardName: String,
        groupID: String,
    ) = analyticsInteractor.logAction(category, cardName, groupID)

    /**
     * All six arguments are forwarded in order, and the four nullable ones, count, label, bundle
     * and extra, pass through unchanged with no defaults filled in here.
     */
    override fun logSelectContentEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        count: Int?,
        label: String?,
        bundle: Bundle?,
        extra: String?,
    ) = analyticsInteractor.logFullEvent(category, itemName, count, label, bundle, extra)

    override fun logDeepLink(
        deepLinkType: AnalyticsEvents.DeepLinkType,
        linkPath: String,
    ) = analyticsInteractor.logDeepLink(deepLinkType, linkPath)

    /**
     * initialize is the one call routed to interactor instead of analyticsInteractor; this class
     * passes application and config to nothing else, including the locally built trackers.
     */
    override fun initialize(
        application: Application,
        config: TrackerConfig,
    ) = interactor.initialize(application, config)

    override fun logCategoryEvent(
        category: AnalyticsEvents.AnalyticsCategory,
        chipType: String,
    ) = analyticsInteractor.logCategory(category, chipType)

    /**
     * setTrackingId reaches the logger's setUserId, while this class's own setUserId reaches
     * logCreatePinSuccess, so the two facade methods are not interchangeable.
     */
    override fun setTrackingId(userId: String) = analyticsInteractor.setUserId(userId)

    override fun logAction(contentItem: AnalyticsEvents.AnalyticsAction) = analyticsInteractor.logDeviceType(contentItem)

    /**
     * errorName, error and extra are all Strings and keep their order into logEventParams; only
     * extra may be null.
     */
    override fun logEventDetails(
        errorName: String,
        error: String,
        extra: String?,
    ) = analyticsInteractor.logEventParams(errorName, error, extra)

    /**
     * A null bundle is forwarded as is; no empty Bundle is substituted here.
     */
    override fun logEventWithBundle(
        category: AnalyticsEvents.AnalyticsCategory,
        itemName: AnalyticsEvents.AnalyticsAction,
        bundle: Bundle?,
    ) = analyticsInteractor.logEventWithExtras(category, itemName, bundle)

    /**
     * Two logEvent overloads exist: this one takes two Strings and calls logVkpError, the other
     * takes an AnalyticsEvent first and calls logUserSavedNetwork, so the type of the first
     * argument picks the target.
     */
    override fun logEvent(
        errorName: String,
        errorCode: String,
    ) = analyticsInteractor.logVkpError(errorName, errorCode)

    /**
     * The Activity is passed straight to logActivityScreen and is not stored by this class.
     */
    override fun logScreenView(
        activity: Activity,
        screenName: String?,
        extra: String?,
    ) = analyticsInteractor.logActivityScreen(activity, screenName, extra)

    override fun logProductEvent(
        property: AnalyticsEvents.ProductEvent,
        value: AnalyticsEvents.ProductResult,
    ) = analyticsInteractor.logPurchase(property, value)

    /**
     * property and value are both Strings and reach the logger's setUserProperty in that order, so
     * swapping them still compiles.
     */
    override fun logKeyValue(
        property: String,
        value: String,
    ) = analyticsInteractor.setUserProperty(property, value)

    /**
     * Here security is a non-null String and extra nullable; both follow the AnalyticsEvent into
     * logUserSavedNetwork unchanged.
     */
    override fun logEvent(
        event: AnalyticsEvents.AnalyticsEvent,
        security: String,
        extra: String?,
    ) = analyticsInteractor.logUserSavedNetwork(event, security, extra)
}
