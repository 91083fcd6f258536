/*
 * Callbacks that report a toggle's new boolean state and, separately, that toggling is done.
 */
package myq.sdk.internal.api.tracker.analytics;

public interface ToggleListener {

    void onToggleChanged(boolean power);

    void onToggleDone();
}
