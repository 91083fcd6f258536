package myq.sdk.common.misc.features.badge.manager

import myq.sdk.common.misc.features.badge.MainBadge
import myq.sdk.common.misc.features.badge.view.updater.ConditionalBadgeUpdater
import myq.sdk.common.misc.features.badge.view.updater.CountBadgeUpdater
import myq.sdk.common.misc.features.badge.view.updater.DotBadgeUpdater

/**
 * The home screen's badges: the profile badge shows the main badge's total, the works-with item
 * the number of partners not yet seen, and the discover item a dot while there is something new.
 * Each [update] refreshes the main badge first and draws when it reports back.
 */
class HomeBadgeManager(
    private val mainBadge: MainBadge,
    private val profileUpdater: ConditionalBadgeUpdater,
    private val countUpdater: CountBadgeUpdater,
    private val dotUpdater: DotBadgeUpdater,
    private val worksWithItemId: Int,
    private val discoverItemId: Int
) : BadgeUpdateListener {

    override fun update() {
        mainBadge.refresh {
            profileUpdater.update(mainBadge.badgeCount)
            countUpdater.update(worksWithItemId, mainBadge.worksWithBadge.badgeCount)
            dotUpdater.update(discoverItemId, mainBadge.whatIsNewBadge.badgeCount > 0)
        }
    }
}
