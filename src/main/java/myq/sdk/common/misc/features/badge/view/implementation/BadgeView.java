package myq.sdk.common.misc.features.badge.view.implementation;

/**
 * Badge display contract: show a numeric count, or clear it.
 */
public interface BadgeView {
    void setCount(int count);

    void clear();
}
