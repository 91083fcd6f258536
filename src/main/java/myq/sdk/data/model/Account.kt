/*
 * Models an account with its users and invitations, and checks it against the signed-in session
 * held by MyQTools.accountManager.
 */
package myq.sdk.data.model

import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.account.invitation.AccountInvitation

data class Account(val id: String = "",
                   val name: String = "",
                   val createdBy: String = "",
                   val maxUsers: MaxUsers = MaxUsers(),
                   val accountUsers: List<DeviceInfo>? = null,
                   val accountInvitations: List<AccountInvitation>? = null) {

    /**
     * Returns null when accountUsers is null, empty or has no match; otherwise it returns the
     * first match in list order.
     */
    fun findCurrentUser(): DeviceInfo? {
        accountUsers?.let {
            val userProfile = MyQTools.accountManager.getProfile()
            for (user in it) {
                if (userProfile.userId.equals(user.lastUpdate, true))
                    return user
            }
        }
        return null
    }

    /**
     * The comparison ignores case, so ids that differ only in letter case count as the same
     * account.
     */
    fun isCurrentAccount() = MyQTools.accountManager.getSelectedAccountId().equals(id, true)

    data class MaxUsers(val guests: Int = 0, val coOwners: Int = 0)

    companion object
}
