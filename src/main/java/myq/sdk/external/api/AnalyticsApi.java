package myq.sdk.external.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParameter;
import myq.sdk.data.model.analytics.AnalyticsEvents.ConsentType;
import myq.sdk.data.model.analytics.AnalyticsEvents.DeepLinkType;
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceState;
import myq.sdk.data.model.analytics.AnalyticsEvents.DeviceType;
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductEvent;
import myq.sdk.data.model.analytics.AnalyticsEvents.ProductResult;
import myq.sdk.internal.api.tracker.TrackerConfig;
import myq.sdk.internal.api.tracker.kochava.KochavaTracker;
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker;
import myq.sdk.internal.api.tracker.analytics.AccountListener;
import myq.sdk.internal.api.tracker.analytics.AlertTracker;
import myq.sdk.internal.api.tracker.other.AppLifecycleTracker;
import myq.sdk.internal.api.tracker.other.CameraTracker;
import myq.sdk.internal.api.tracker.analytics.ConnectionListener;
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;
import myq.sdk.internal.api.tracker.analytics.EmailTracker;
import myq.sdk.internal.api.tracker.other.GuestTracker;
import myq.sdk.internal.api.tracker.other.KeyLinkTracker;
import myq.sdk.internal.api.tracker.other.LockTracker;
import myq.sdk.internal.api.tracker.analytics.MessageListener;
import myq.sdk.internal.api.tracker.analytics.ProgressListener;
import myq.sdk.internal.api.tracker.analytics.ResultListener;
import myq.sdk.internal.api.tracker.other.VkpTracker;
import myq.sdk.internal.api.tracker.other.CardScanTracker;
import myq.sdk.internal.api.tracker.analytics.ContentTracker;
import myq.sdk.internal.api.tracker.analytics.DeviceSetupListener;
import myq.sdk.internal.api.tracker.other.HubTracker;
import myq.sdk.internal.api.tracker.other.InHomeTracker;
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker;
import myq.sdk.internal.api.tracker.other.InvitationIdProvider;
import myq.sdk.internal.api.tracker.analytics.SetupListener;
import myq.sdk.internal.api.tracker.analytics.StatusListener;
import myq.sdk.internal.api.tracker.analytics.ToggleListener;
import myq.sdk.internal.api.tracker.other.WgdoTracker;
import myq.sdk.internal.api.tracker.other.WishlistTracker;

public interface AnalyticsApi {

    public static final class Defaults {
        /**
         * Only referrer has a default. Counting from analyticsCategory, the arguments take bits
         * 0x1 category, 0x2 action, 0x4 id, 0x8 name, 0x10 args and 0x20 referrer. When 0x20 is
         * set, referrer becomes null, and the other bits change nothing. A non-null marker throws
         * first.
         */
        public static void logSelectContentEvent(AnalyticsApi analyticsApi, AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, Integer id, String name, Bundle args, String referrer, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logSelectContentEvent");
            }
            if ((mask & 0x20) != 0) {
                referrer = null;
            }
            analyticsApi.logSelectContentEvent(analyticsCategory, analyticsAction, id, name, args, referrer);
        }

        /**
         * Bit 8 marks itemName, the fourth argument after category, action and itemId, and sets it
         * to null. The other bits are ignored, so itemId must always be passed.
         */
        public static void logViewItemEvent(AnalyticsApi analyticsApi, AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, String itemId, String itemName, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logViewItemEvent");
            }
            if ((mask & 8) != 0) {
                itemName = null;
            }
            analyticsApi.logViewItemEvent(analyticsCategory, analyticsAction, itemId, itemName);
        }
    }

    /**
     * Event logging, consent, sessions and tracker accessors in one interface. A tracker getter's
     * return type, not its name, tells which tracker interface the caller receives.
     */
    void clearUserProperty(AnalyticsAction analyticsAction);

    void endSession();

    AlertTracker getRefundTracker();

    ProgressListener getLoginTracker();

    ContentTracker getPaymentTracker();

    ConnectionListener getSessionTracker();

    void initialize(Application application, TrackerConfig trackerConfig);

    void logAction(AnalyticsAction analyticsAction);

    void logAttribute(AnalyticsAction analyticsAction, String value);

    void logCategoryEvent(AnalyticsCategory analyticsCategory, String label);

    void logEndEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction);

    void logErrorEvent(AnalyticsCategory analyticsCategory, String errorCode, String message);

    /**
     * Overloaded by logEvent(AnalyticsEvent, String, String) further down. This two-string form
     * takes no event object.
     */
    void logEvent(String name, String value);

    void logEventDetails(String eventName, String key, String value);

    void logEventWithBundle(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, Bundle bundle);

    /**
     * The declaration after this one, logCustomEvent, is generic, so each call fixes the
     * AnalyticsParameter subtype it passes.
     */
    void logEventWithCount(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, int count);

    <T extends AnalyticsParameter> void logCustomEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, T parameter);

    void logEventWithLabel(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, String label);

    void logEventWithFlag(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, boolean flag);

    void logKeyValue(String key, String value);

    void logProductEvent(ProductEvent productEvent, ProductResult productResult);

    void logScreenView(Activity activity, String screenName, String screenClass);

    void logSelectContentEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, Integer id, String name, Bundle args, String referrer);

    void logSimpleEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction);

    void logTiming(long duration, String name);

    void logViewItemEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, String itemId, String itemName);

    /**
     * Takes only the consent type, while setConsent also takes the granted flag.
     */
    void resetConsent(ConsentType consentType);

    void setCampaign(String campaign);

    void setConsent(ConsentType consentType, boolean granted);

    void setScreenName(String screenName);

    void setTrackingId(String trackingId);

    void setUserId(String userId);

    void setUserProperty(String value);

    void startSession();

    StatusListener getOnboardingTracker();

    InvitationIdProvider getDebugTracker();

    InvitationAnalyticsTracker getSignupTracker();

    WishlistTracker getWishlistTracker();

    AppLifecycleTracker getDeepLinkTracker();

    GuestTracker getSearchTracker();

    DealerAnalyticsTracker getCartTracker();

    CardScanTracker getUserTracker();

    AccountListener getRatingTracker();

    void logCheckoutEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction, String label);

    void logPurchaseStatus(DeepLinkType deepLinkType, String status);

    EmailTracker getFeedbackTracker();

    InHomeTracker getCrashTracker();

    DeviceSetupListener getNotificationTracker();

    AccessUpdateTracker getNetworkTracker();

    LockTracker getScreenTracker();

    WgdoTracker getErrorTracker();

    CameraTracker getAppTracker();

    SetupListener getShareTracker();

    void logStartEvent(AnalyticsCategory analyticsCategory, AnalyticsAction analyticsAction);

    /**
     * Maps an int code to a DeviceType. It is the only method here that returns a model value
     * rather than a tracker or nothing.
     */
    DeviceType getTransactionKind(int code);

    void logEvent(AnalyticsEvents.AnalyticsEvent analyticsEvent, String key, String value);

    MessageListener getLogoutTracker();

    void logPurchaseRefund(DeepLinkType deepLinkType, String key, String value);

    /**
     * Paired with getScheduleTracker2, which returns a ToggleListener instead of a
     * DeviceAnalyticsTracker.
     */
    DeviceAnalyticsTracker getScheduleTracker();

    /**
     * Records one transition, with fromState and toState both typed DeviceState, plus the device
     * id and a source string.
     */
    void logTransaction(DeviceType deviceType, DeviceState fromState, DeviceState toState, String deviceId, String source);

    VkpTracker getLocationTracker();

    KeyLinkTracker getAdTracker();

    KochavaTracker getKochavaTracker();

    HubTracker getPushTracker();

    ResultListener getPurchaseTracker();

    ToggleListener getScheduleTracker2();
}
