/*
 * Contract for app lifecycle analytics: the app being killed or minimized, and network changes.
 * AppLifecycleEvent holds the event strings, and AppLifecycleParam holds a single name key.
 */
package myq.sdk.internal.api.tracker.other;

public interface AppLifecycleTracker {

    enum AppLifecycleEvent {
        APP_KILLED("app_killed"),
        APP_MINIMIZED("app_minimized"),
        LOST_NETWORK_CONNECTION("lost_network_connection"),
        GAINED_NETWORK_CONNECTION("gained_network_connection");

        private final String value;

        AppLifecycleEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum AppLifecycleParam {
        KEY_NAME("name");

        private final String value;

        AppLifecycleParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    void trackAppKilled();

    void trackAppMinimized();

    /**
     * One argument-free method covers both network events, so the call itself does not say whether
     * the connection was lost or gained, even though the enum has an event for each.
     */
    void trackNetworkChange();
}
