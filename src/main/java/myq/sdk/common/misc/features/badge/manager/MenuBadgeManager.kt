package myq.sdk.common.misc.features.badge.manager

import myq.sdk.common.misc.features.badge.MainBadge
import myq.sdk.common.misc.features.badge.view.updater.BadgeUpdater

/**
 * The account menu's badges: unread messages, received invitations and devices with a pending
 * update. Each [update] refreshes the main badge first and draws when it reports back.
 */
class MenuBadgeManager(
    private val mainBadge: MainBadge,
    private val messageCenterUpdater: BadgeUpdater,
    private val invitationsUpdater: BadgeUpdater,
    private val deviceManagementUpdater: BadgeUpdater
) : BadgeUpdateListener {

    override fun update() {
        mainBadge.refresh {
            messageCenterUpdater.update(mainBadge.messageCenterBadge.badgeCount)
            invitationsUpdater.update(mainBadge.invitationBadge.badgeCount)
            deviceManagementUpdater.update(mainBadge.updateFirmwareBadge.badgeCount)
        }
    }
}
