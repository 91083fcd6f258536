package myq.sdk.common.misc.features.badge.view.updater

import myq.sdk.common.misc.features.badge.view.implementation.BadgeView

/**
 * Shows a count on a badge view, or clears the view when the count is zero or less.
 */
open class BadgeUpdater(private val view: BadgeView) {

    open fun update(count: Int) {
        if (count > 0) view.setCount(count) else view.clear()
    }
}
