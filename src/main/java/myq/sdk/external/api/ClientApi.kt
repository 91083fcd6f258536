package myq.sdk.external.api

import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyAccountAccessV6

/**
 * Everything here answers synchronously. resetSelectedAccountId is the only call, and it takes no
 * callback; userName is the only writable value.
 */
interface ClientApi {
    fun isGdprNameMissing(profile: UserProfile): Boolean

    fun isInvitationExpired(invitationId: String): Boolean

    fun resetSelectedAccountId()

    val isGuest: Boolean

    val isSetupNeeded: Boolean

    val isInvitationsLoaded: Boolean

    val isCoOwner: Boolean

    val isProfileAccountSelected: Boolean

    val isProfileInitialized: Boolean

    val ownerName: String

    /**
     * The id of the account (home) selected on this phone.
     */
    val accountId: String

    /**
     * The signed-in user's profile, and its user id.
     */
    val userProfile: UserProfile

    val userId: String

    /**
     * config is the current user's AccountRole in the selected account, and currentDevice is that
     * selected Account.
     */
    val config: AccountRole

    val accounts: List<Account>

    val invitations: List<Invitation>

    val deviceSummaries: MutableList<MyAccountAccessV6>

    val currentDevice: Account

    val profileAccount: Account

    var userName: String
}
