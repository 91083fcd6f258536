/*
 * Exposes account state held in an AccountDataStore through the ClientApi interface. Each member
 * passes straight to the store, with no caching or checks of its own. Several members read store
 * values under other names: accounts reads locations, currentDevice reads activeLocation,
 * deviceSummaries reads members, and accountId reads selectedAccountId. The store defaults to
 * AccountDataImpl, and callers may pass another.
 */
package myq.sdk.external.api.account.data

import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyAccountAccessV6
import myq.sdk.external.api.ClientApi
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore

class LocalAccountApi(
    private val accountDataInteractor: AccountDataStore = AccountDataImpl()
) : ClientApi {

    override fun isGdprNameMissing(profile: UserProfile): Boolean {
        return accountDataInteractor.isGdprNameMissing(profile)
    }

    override fun isInvitationExpired(invitationId: String) = accountDataInteractor.isInvitationExpired(invitationId)

    /**
     * Selects the profile's own account again; later reads see whatever the store holds after
     * that.
     */
    override fun resetSelectedAccountId() {
        accountDataInteractor.resetSelectedAccountId()
    }

    override val isGuest: Boolean
        get() = accountDataInteractor.isGuest

    /**
     * Calls needsSetup() on every read; this class keeps no result.
     */
    override val isSetupNeeded: Boolean
        get() = accountDataInteractor.needsSetup()

    override val isInvitationsLoaded: Boolean
        get() = accountDataInteractor.isInvitationsLoaded

    /**
     * Like isSetupNeeded, this calls a store function on each read rather than a store property.
     */
    override val isCoOwner: Boolean
        get() = accountDataInteractor.isCoOwner()

    override val isProfileAccountSelected: Boolean
        get() = accountDataInteractor.isProfileAccountSelected

    override val isProfileInitialized: Boolean
        get() = accountDataInteractor.isProfileInitialized

    override val ownerName: String
        get() = accountDataInteractor.ownerName

    override val accountId: String
        get() = accountDataInteractor.selectedAccountId

    override val userProfile: UserProfile
        get() = accountDataInteractor.profile

    /**
     * Derived through userProfile, so each read fetches the profile from the store again.
     */
    override val userId: String
        get() = userProfile.userId

    override val config: AccountRole
        get() = accountDataInteractor.currentUserRole

    override val accounts: List<Account>
        get() = accountDataInteractor.locations

    override val invitations: List<Invitation>
        get() = accountDataInteractor.invitations

    override val deviceSummaries: MutableList<MyAccountAccessV6>
        get() = accountDataInteractor.members

    override val currentDevice: Account
        get() = accountDataInteractor.activeLocation

    override val profileAccount: Account
        get() = accountDataInteractor.profileAccount

    /**
     * Getter and setter touch different store members. The getter returns profileAccountId, while
     * the setter calls setSelectedAccountId.
     */
    override var userName: String
        get() = accountDataInteractor.profileAccountId
        set(value) {
            accountDataInteractor.setSelectedAccountId(value)
        }

}
