package myq.sdk.internal.api.tracker;

import android.app.Application;

import java.util.Map;

import myq.sdk.internal.api.tracker.analytics.AccountListener;
import myq.sdk.internal.api.tracker.analytics.AlertTracker;
import myq.sdk.internal.api.tracker.analytics.ConnectionListener;
import myq.sdk.internal.api.tracker.analytics.ContentTracker;
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.DeviceSetupListener;
import myq.sdk.internal.api.tracker.analytics.EmailTracker;
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.MessageListener;
import myq.sdk.internal.api.tracker.analytics.ProgressListener;
import myq.sdk.internal.api.tracker.analytics.ResultListener;
import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.SetupListener;
import myq.sdk.internal.api.tracker.analytics.StatusListener;
import myq.sdk.internal.api.tracker.analytics.ToggleListener;
import myq.sdk.internal.api.tracker.kochava.KochavaTracker;

public interface Tracker2 {
    ProgressListener getAnalyticsTracker();

    AccountListener getAttributionTracker();

    MessageListener getCrashTracker();

    DealerAnalyticsTracker getErrorTracker();

    DeviceSetupListener getEventTracker();

    EmailTracker getExperimentTracker();

    ToggleListener getDeepLinkTracker();

    AlertTracker getLogTracker();

    ScheduleAnalyticsTracker getNetworkTracker();

    ContentTracker getPerformanceTracker();

    InvitationAnalyticsTracker getPurchaseTracker();

    ResultListener getRevenueTracker();

    ConnectionListener getScreenTracker();

    StatusListener getSessionTracker();

    DeviceAnalyticsTracker getTimingTracker();

    SetupListener getUserTracker();

    KochavaTracker getKochavaTracker();

    /**
     * This static helper calls trackEvent with an int mask that marks which arguments take their
     * default.
     */
    public static final class TrackerEventDefaults {
        // Applies the default (null) properties when bit 2 of the mask is set.
        public static void trackEventWithDefaults(Tracker2 tracker, String type, Map properties, int mask, Object handler) {
            // Only a null handler is accepted. Any other value always throws
            // UnsupportedOperationException.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackEvent");
            }
            // Mask value 2 selects null properties. For example, mask 2 or 3 sends null, while
            // mask 0 or 1 sends the given map. Other bits are ignored.
            tracker.trackEvent(type, (mask & 2) != 0 ? null : properties);
        }
    }

    void initialize(Application app, TrackerConfig configuration);

    void setUserProperties(Map<String, String> properties);

    /**
     * Implementations must accept null properties, since trackEventWithDefaults can pass null.
     */
    void trackEvent(String type, Map<String, ? extends Object> properties);
}
