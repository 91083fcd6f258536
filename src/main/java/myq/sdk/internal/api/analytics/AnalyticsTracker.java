package myq.sdk.internal.api.analytics;

import android.app.Activity;
import android.os.Bundle;

import myq.sdk.data.model.analytics.AnalyticsEvents;

public interface AnalyticsTracker {

    void logScreen(String screenName);

    void setScreenName(String screenName);

    /**
     * The boolean records whether the toggle was switched on or off.
     */
    void logToggle(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action, boolean enabled);

    void logError(String errorType);

    void logCount(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action, int count);

    void logFeatureToggle(AnalyticsEvents.ConsentType feature, boolean enabled);

    void logFeature(AnalyticsEvents.ConsentType feature);

    void logDeviceAction(AnalyticsEvents.AnalyticsAction action, String serial);

    void logDeviceView(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action);

    /**
     * Pair startSession with endSession so each session has both a start and an end.
     */
    void startSession();

    void endSession();

    void logDeviceEvent(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action, String type);

    void logErrorMessage(String message);

    void logAnalyticsEvent(AnalyticsEvents.AnalyticsEvent event, Bundle params);

    /**
     * Looks up the type by serial; getEventTypeById looks it up by an int id.
     */
    AnalyticsEvents.DeviceType getEventType(String serial);

    void logPurchase(AnalyticsEvents.ProductEvent event, AnalyticsEvents.ProductResult result);

    void logEvent(String category, String action);

    void logEventParams(AnalyticsEvents.AnalyticsEvent event, String key, String value);

    /**
     * Takes the duration before the name; logElapsedTime uses the same argument order.
     */
    void logTiming(long duration, String name);

    String formatLabel(String label);

    void logCategory(AnalyticsEvents.AnalyticsCategory category, String label);

    void logDetailedEvent(AnalyticsEvents.AnalyticsCategory category,
                          AnalyticsEvents.AnalyticsAction action,
                          String label,
                          String value);

    void logSelectContent(String contentType);

    void logDeviceType(AnalyticsEvents.AnalyticsAction action);

    void logEventWithId(String category, String action, String id);

    void logEventWithBundle(AnalyticsEvents.AnalyticsCategory category,
                            AnalyticsEvents.AnalyticsAction action,
                            Bundle bundle);

    void setUserProperty(String key, String value);

    void logActivityScreen(Activity activity,
            String screenName,
            String className);

    void logFlowStep(AnalyticsEvents.DeepLinkType step,
            String value,
            String flowName);

    void logDeviceDetail(AnalyticsEvents.AnalyticsCategory category,
            AnalyticsEvents.AnalyticsAction action,
            String detail);

    AnalyticsEvents.DeviceType getEventTypeById(int id);

    void logElapsedTime(long elapsed, String name);

    /**
     * Records a move between two states; description and extra add free-text context.
     */
    void logTransition(AnalyticsEvents.DeviceType type,
            AnalyticsEvents.DeviceState from,
            AnalyticsEvents.DeviceState to,
            String description,
            String extra);

    void logDeviceStatus(AnalyticsEvents.AnalyticsAction action);

    <T extends AnalyticsEvents.EventDetail> void logEventDetail(AnalyticsEvents.AnalyticsCategory category,
            AnalyticsEvents.AnalyticsAction action,
            T detail);

    /**
     * Pair logEventStart with logEventEnd for the same category and action.
     */
    void logEventStart(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action);

    void logEventEnd(AnalyticsEvents.AnalyticsCategory category, AnalyticsEvents.AnalyticsAction action);

    void logAction(AnalyticsEvents.AnalyticsCategory category, String screen, String additional);

    /**
     * Integer is used rather than int, so value may be null.
     */
    void logEventDetails(AnalyticsEvents.AnalyticsCategory category,
                 AnalyticsEvents.AnalyticsAction action,
                 Integer value,
                 String id,
                 Bundle bundle,
                 String comment);

    void logFlow(AnalyticsEvents.DeepLinkType type, String value);

}
