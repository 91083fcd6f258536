/*
 * Callbacks with no payload for the connected, disconnected and error states of a setup.
 */
package myq.sdk.internal.api.tracker.analytics;

public interface SetupListener {

    void onConnected();

    void onDisconnected();

    void onError();
}
