package myq.sdk.common.misc.features.badge.view.updater

import myq.sdk.common.misc.features.badge.view.implementation.BadgeView

/**
 * A [BadgeUpdater] that shows the count only while [isUpdatable] holds; otherwise the view is
 * cleared.
 */
class ConditionalBadgeUpdater(
    view: BadgeView,
    private val isUpdatable: () -> Boolean
) : BadgeUpdater(view) {

    override fun update(count: Int) {
        super.update(if (isUpdatable()) count else 0)
    }
}
