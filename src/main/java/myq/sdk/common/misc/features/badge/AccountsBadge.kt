package myq.sdk.common.misc.features.badge

import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.external.api.AccountApi

/**
 * Displays the count of account invitations the user has received.
 *
 * Counts all NOT EXPIRED Invitations from API (the stored invitation list, AccountApi.invitations).
 */
open class AccountsBadge(
    private val accountApi: AccountApi
): BaseBadge() {
    /**
     * Replaces the count on every call. The invitations call runs on the caller's thread.
     */
    open fun refresh() {
        count = countUnread()
    }

    /**
     * Invitations whose expiration date is past are dropped, and an empty list gives zero.
     */
    private fun countUnread(): Int = accountApi.invitations
        .filterNot { DateUtils.isPast(it.expirationDate) }
        .count()

}
