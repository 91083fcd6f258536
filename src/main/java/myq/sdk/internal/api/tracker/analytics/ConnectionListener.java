/*
 * Single-callback contract that signals a first launch and carries no data.
 */
package myq.sdk.internal.api.tracker.analytics;

public interface ConnectionListener {
    void onFirstLaunch();
}
