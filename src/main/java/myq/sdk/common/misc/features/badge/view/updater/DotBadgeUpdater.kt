package myq.sdk.common.misc.features.badge.view.updater

import myq.sdk.common.misc.features.badge.view.implementation.BadgeViewControl

/**
 * Shows a dot (a badge without a number) on one navigation item, or hides it.
 * (On [BadgeViewControl], setBadgeStyle(item) shows the dot and setBadgeCount(item) hides it.)
 */
class DotBadgeUpdater(private val control: BadgeViewControl) {

    fun update(itemId: Int, visible: Boolean) {
        if (visible) control.setBadgeStyle(itemId) else control.setBadgeCount(itemId)
    }
}
