package com.veldetro.myq.main

import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.AccountRole

/**
 * Builds the home tab navigation items for the current account.
 *
 * @property role the role for the current open account.
 */
class NavigationItems(
    private val role: AccountRole,
    private val useGuestAccess: Boolean
) {
    /**
     * enabled is mutable, so callers can change an item after the list is built.
     */
    class NavigationItem(
        val id: Int,
        var enabled: Boolean,
        val title: Int? = null,
        val icon: Int? = null
    )

    /**
     * Builds the guest item dynamically to show the correct title and icon
     * depending on whether the current user is just a guest of another account.
     */
    private fun buildGuestItem(): NavigationItem {
        /**
         * Guests see their own access details. Everyone else gets the users screen under the same
         * id.
         */
        if (role.isGuest) {
            return NavigationItem(
                id = R.id.nav_guest,
                enabled = true,
                title = R.string.guest_access_details_title,
                icon = R.drawable.bottom_navigation_my_access_selector
            )
        }
        return NavigationItem(
            id = R.id.nav_guest,
            enabled = true,
            title = R.string.users_title,
            icon = R.drawable.bottom_navigation_guest_selector
        )
    }

    @Suppress("LiftReturnOrAssignment")
    private fun shouldShowWorksWith(): Boolean {
        // && binds tighter than ||, so owners always qualify and co-owners only with
        // useGuestAccess. Both then also need a USA or Canada user.
        if (role.isOwner || role.isCoOwner && useGuestAccess) {
            val isUsaOrCanCountry = MyQUtils.isUSAorCANUser()
            return if (isUsaOrCanCountry) {
                true
            } else {
                false
            }
        } else {
            return false
        }
    }

    /**
     * A new list is built on every read, so enabled flags changed on one list do not carry over to
     * the next.
     */
    val items: List<NavigationItem>
        get() = listOf(
            NavigationItem(
                id = R.id.nav_home,
                enabled = true
            ),
            buildGuestItem(),
            NavigationItem(
                id = R.id.nav_history,
                enabled = !role.isGuest
            ),
            NavigationItem(
                id = R.id.nav_discover,
                enabled = true
            ),
            NavigationItem(
                id = R.id.nav_works_with,
                enabled = shouldShowWorksWith()
            )
        )

    /**
     * Throws NoSuchElementException for an id not among the five items.
     */
    fun findById(id: Int): NavigationItem {
        return items.first { it.id == id }
    }
}
