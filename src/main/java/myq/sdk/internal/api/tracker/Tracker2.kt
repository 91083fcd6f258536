package myq.sdk.internal.api.tracker

import android.app.Application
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

interface Tracker2 {
    fun initialize(application: Application, config: TrackerConfig)

    val kochavaTracker: KochavaTracker

    val myHomeTracker: ProgressListener

    val userRegistrationTracker: AccountListener

    val worksWithTracker: MessageListener

    val doNotSellTracker: ToggleListener

    val dealerTracker: DealerAnalyticsTracker

    val userProfileTracker: DeviceSetupListener

    val emailChangeTracker: EmailTracker

    val alertTracker: AlertTracker

    val scheduleTracker: ScheduleAnalyticsTracker

    val contentViewTracker: ContentTracker

    val guestInvitationTracker: InvitationAnalyticsTracker

    val identityProviderTracker: ResultListener

    val firstLaunchTracker: ConnectionListener

    val discoverTracker: StatusListener

    val deviceAnalyticsTracker: DeviceAnalyticsTracker

    val amazonKeyTracker: SetupListener

    /**
     * Implementations must accept null properties, since trackEventWithDefaults can pass null.
     */
    fun trackEvent(eventName: String, dataCase: Map<String, Any?>? = null)

    fun setUserProperties(data: Map<String, String>)
}
