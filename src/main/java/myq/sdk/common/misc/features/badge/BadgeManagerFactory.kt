package myq.sdk.common.misc.features.badge

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.badge.manager.BadgeUpdateListener
import myq.sdk.common.misc.features.badge.manager.HomeBadgeManager
import myq.sdk.common.misc.features.badge.manager.MenuBadgeManager
import myq.sdk.common.misc.features.badge.view.implementation.BadgeView
import myq.sdk.common.misc.features.badge.view.implementation.BadgeViewControl
import myq.sdk.common.misc.features.badge.view.updater.BadgeUpdater
import myq.sdk.common.misc.features.badge.view.updater.ConditionalBadgeUpdater
import myq.sdk.common.misc.features.badge.view.updater.CountBadgeUpdater
import myq.sdk.common.misc.features.badge.view.updater.DotBadgeUpdater

/**
 * Factory class for creating different types of badges used across the application.
 * This class facilitates the creation of badges for the main screen, message center, and other features.
 * It follows the Factory design pattern to centralize badge creation logic.
 *
 * @property mainBadge The main badge object, which provides the parent badge data for integration with other badges.
 */
class BadgeManagerFactory(
    private val mainBadge: MainBadge = MyQTools.mainBadge
) {
    /**
     * Creates the main badge manager used for the home screen.
     * This method combines multiple badge updaters (conditional, dot, and count badges) with the home badge manager.
     *
     * @param bottomNavigationView The [BadgeViewControl] representing the bottom navigation view.
     * @param profileBadgeView The [BadgeView] for the profile badge.
     * @param isProfileBadgeUpdatablePredicate A lambda that checks if the profile badge should be updated.
     * @param worksWithItemId The navigation item that shows the count of partners not yet seen.
     * @param discoverItemId The navigation item that shows a dot while there is something new.
     * @return A [BadgeUpdateListener] that manages badge updates for the main screen.
     */
    fun createMainManager(
        bottomNavigationView: BadgeViewControl,
        profileBadgeView: BadgeView,
        isProfileBadgeUpdatablePredicate: () -> Boolean,
        worksWithItemId: Int,
        discoverItemId: Int
    ): BadgeUpdateListener = HomeBadgeManager(
        mainBadge,
        ConditionalBadgeUpdater(profileBadgeView, isProfileBadgeUpdatablePredicate),
        CountBadgeUpdater(bottomNavigationView),
        DotBadgeUpdater(bottomNavigationView),
        worksWithItemId,
        discoverItemId
    )

    /**
     * Creates the message badge manager used for the message center and other menu-related badges.
     * This method combines multiple badge updaters (message center, invitations, and device management badges) with the menu badge manager.
     *
     * @param messageCenterBadgeView The [BadgeView] for the message center badge.
     * @param invitationsBadgeView The [BadgeView] for the invitations badge.
     * @param deviceManagementBadgeView The [BadgeView] for the device management badge.
     * @return A [BadgeUpdateListener] that manages badge updates for menu-related features.
     */
    fun createBadgeManager(
        messageCenterBadgeView: BadgeView,
        invitationsBadgeView: BadgeView,
        deviceManagementBadgeView: BadgeView
    ): BadgeUpdateListener {
        // Each menu view gets a plain BadgeUpdater with no predicate, unlike the profile badge on
        // the home screen. All three views share one type, so passing them in the wrong order
        // still compiles while sending counts to the wrong badge. The order here is message
        // center, invitations, then device management, matching this method's parameters. Any
        // reordering must be checked against MenuBadgeManager's constructor.
        return MenuBadgeManager(
            mainBadge,
            BadgeUpdater(messageCenterBadgeView),
            BadgeUpdater(invitationsBadgeView),
            BadgeUpdater(deviceManagementBadgeView)
        )
    }
}
