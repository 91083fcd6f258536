package myq.sdk.common.misc.features.badge.view.implementation;

/**
 * Sets a badge's count, its right/top position and its drawable style.
 */
public interface BadgeViewControl {
    void setBadgeCount(int count);

    void setBadgePosition(int right, int top);

    void setBadgeStyle(int drawableId);
}
