package myq.sdk.common.misc.features.badge.view.updater

import myq.sdk.common.misc.features.badge.view.implementation.BadgeViewControl

/**
 * Shows a numbered badge on one navigation item, or hides it when the count is zero or less.
 * (On [BadgeViewControl], setBadgePosition(item, number) shows a number and setBadgeCount(item)
 * hides the badge.)
 */
class CountBadgeUpdater(private val control: BadgeViewControl) {

    fun update(itemId: Int, count: Int) {
        if (count > 0) control.setBadgePosition(itemId, count) else control.setBadgeCount(itemId)
    }
}
