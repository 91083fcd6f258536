/*
 * Contract for a tracker built on the Kochava SDK. Start and stop bracket its use, a device
 * profile can be attached, and events, screens and valued events are recorded by name. EventName
 * holds the fixed event strings, and deeplink results go back through a Kochava
 * DeeplinkProcessedListener.
 */
package myq.sdk.internal.api.tracker.kochava;

import com.kochava.base.DeeplinkProcessedListener;

import myq.sdk.data.model.Device2;

public interface KochavaTracker {

    /**
     * Constant names differ from the strings they carry. ADD_ACCOUNT maps to registered, and
     * ADD_ACCOUNT_INFO maps to Registration Complete, which has spaces and capitals unlike the
     * others.
     */
    enum EventName {

        ADD_ACCOUNT("registered"),
        ADD_ACCOUNT_INFO("Registration Complete"),
        DEVICE_ADD("deviceadd"),
        GUEST_INVITE_SENT("guest_invite_sent"),
        GUEST_INVITE_ACCEPTED("guest_invite_accepted"),
        AMAZON_PROMOTION("amzn_promotion"),
        DEVICE_SETUP_HOME("device_setup_home"),
        KEY_LINK_START("key_link_start"),
        ADD_MY_DEALER("add_my_dealer"),
        DELETE_MY_DEALER("delete_my_dealer"),
        CHECK_COMPATIBILITY_LINK_1("check_compatibility_link_1"),
        CHECK_COMPATIBILITY_LINK_2("check_compatibility_link_2"),
        CHECK_COMPATIBILITY_YES("check_compatibility_yes"),
        CHECK_COMPATIBILITY_NO("check_compatibility_no"),
        CHOOSE_DEVICE_SCREEN("choose_device_screen"),
        WHAT_YOU_NEED_SCREEN("what_you_need_screen"),
        CHECK_COMPATIBILITY_SCREEN("check_compatibility_screen");

        private final String value;

        EventName(String value){
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    void start();

    void stop();

    void setDeviceProfile(Device2 device);

    void trackEvent(String eventName, String externalId);

    void trackScreen(String screenName);

    void trackEventWithValue(String eventName, String radius);

    /**
     * The time limit is a double in seconds, so fractional limits such as 1.5 can be passed.
     */
    void processDeeplink(String deeplinkUrl, double retrievalTimeLimitSeconds, DeeplinkProcessedListener callback);
}
