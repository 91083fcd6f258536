/*
 * Callback with one no-argument hook that signals a badge update.
 */
package myq.sdk.common.misc.features.badge.manager;

public interface BadgeUpdateListener {
    void update();
}
