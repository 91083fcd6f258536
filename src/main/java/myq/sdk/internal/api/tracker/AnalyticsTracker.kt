/*
 * Gathers every analytics sub-tracker behind the Tracker2 interface and forwards generic events
 * and user properties to the Tealium CDP tool. Construction builds the Kochava tracker from the
 * application context and builds each other sub-tracker with this instance, so any calls they make
 * back through trackEvent or setUserProperties land in Tealium. The Tealium tool is read from
 * MyQTools only on first use, and initialize is where that tool's init runs with a config built
 * from the server environment.
 */
package myq.sdk.internal.api.tracker

import android.app.Application
import android.content.Context
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent
import myq.sdk.common.misc.features.analytics.tealium.TealiumCdpTracker
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.kochava.KochavaTracker2
import myq.sdk.internal.api.tracker.analytics.AccountListener
import myq.sdk.internal.api.tracker.analytics.AlertNotificationTracker
import myq.sdk.internal.api.tracker.analytics.AlertTracker
import myq.sdk.internal.api.tracker.analytics.AmazonKeyTracker
import myq.sdk.internal.api.tracker.analytics.ConnectionListener
import myq.sdk.internal.api.tracker.analytics.ContentTracker
import myq.sdk.internal.api.tracker.analytics.ContentViewTracker
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.DealerDiagnosticsTracker
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.DeviceScheduleTracker
import myq.sdk.internal.api.tracker.analytics.DeviceSetupListener
import myq.sdk.internal.api.tracker.analytics.DeviceTracker
import myq.sdk.internal.api.tracker.analytics.DiscoverTracker
import myq.sdk.internal.api.tracker.analytics.DoNotSellTracker
import myq.sdk.internal.api.tracker.analytics.EmailChangeTracker
import myq.sdk.internal.api.tracker.analytics.EmailTracker
import myq.sdk.internal.api.tracker.analytics.FirstLaunchTracker
import myq.sdk.internal.api.tracker.analytics.GuestInvitationTracker
import myq.sdk.internal.api.tracker.analytics.IdentityProviderTracker
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.MessageListener
import myq.sdk.internal.api.tracker.analytics.MyHomeTracker
import myq.sdk.internal.api.tracker.analytics.ProgressListener
import myq.sdk.internal.api.tracker.analytics.ResultListener
import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.SetupListener
import myq.sdk.internal.api.tracker.analytics.StatusListener
import myq.sdk.internal.api.tracker.analytics.ToggleListener
import myq.sdk.internal.api.tracker.analytics.UserProfileTracker
import myq.sdk.internal.api.tracker.analytics.UserRegistrationTracker
import myq.sdk.internal.api.tracker.analytics.WorksWithTracker

/**
 * The default reads MyQTools.application only when no context is passed, and the context is used
 * only to build the Kochava tracker.
 */
internal class AnalyticsTracker(applicationContext: Context = MyQTools.application) : Tracker2 {
    /**
     * The lazy delegate defers reading MyQTools.tealiumCDPTool until initialize or the first event
     * or property call; with Kotlin's default synchronized mode, every later access returns that
     * same instance.
     */
    private val tealiumLazy = lazy { MyQTools.tealiumCDPTool }

    private val tealium: TealiumCdpTracker
        get() = tealiumLazy.value

    /**
     * This is usually the first access to tealium, so it also triggers the lazy lookup; the
     * Kochava tracker is not started by this call.
     */
    override fun initialize(application: Application, config: TrackerConfig) {
        tealium.init(application, CdpConsent.CdpConfig(config.environment))
    }

    override val kochavaTracker: KochavaTracker = KochavaTracker2(applicationContext)
    /**
     * Property initializers run top to bottom during construction, so each sub-tracker receives
     * this before the properties declared after it have been assigned.
     */
    override val myHomeTracker: ProgressListener = MyHomeTracker(this)
    override val userRegistrationTracker: AccountListener = UserRegistrationTracker(this)
    override val worksWithTracker: MessageListener = WorksWithTracker(this)
    override val doNotSellTracker: ToggleListener = DoNotSellTracker(this)
    override val dealerTracker: DealerAnalyticsTracker = DealerDiagnosticsTracker(this)
    override val userProfileTracker: DeviceSetupListener = UserProfileTracker(this)
    override val emailChangeTracker: EmailTracker = EmailChangeTracker(this)
    override val alertTracker: AlertTracker = AlertNotificationTracker(this)
    override val scheduleTracker: ScheduleAnalyticsTracker = DeviceScheduleTracker(this)
    override val contentViewTracker: ContentTracker = ContentViewTracker(this)
    override val guestInvitationTracker: InvitationAnalyticsTracker = GuestInvitationTracker(this)
    override val identityProviderTracker: ResultListener = IdentityProviderTracker(this)
    override val firstLaunchTracker: ConnectionListener = FirstLaunchTracker(this)
    override val discoverTracker: StatusListener = DiscoverTracker(this)
    override val deviceAnalyticsTracker: DeviceAnalyticsTracker = DeviceTracker(this)
    override val amazonKeyTracker: SetupListener = AmazonKeyTracker(this)


    /**
     * Passes the event name and the optional, possibly null, data map to Tealium unchanged.
     */
    override fun trackEvent(eventName: String, dataCase: Map<String, Any?>?) {
        tealium.trackEvent(eventName, dataCase)
    }

    /**
     * User properties go to Tealium as a string-to-string map, separate from events.
     */
    override fun setUserProperties(data: Map<String, String>) {
        tealium.sendUserProperties(data)
    }
}
