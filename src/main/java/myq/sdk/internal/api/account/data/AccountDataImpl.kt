/*
 * Maps the AccountDataStore interface onto an AccountManager, which defaults to
 * MyQTools.accountManager when none is passed in, as AlertService's own default does. Most members
 * keep the manager's name. The store's location wording maps to the manager's account members
 * (active location to selected account, locations to accounts), and save members map to set
 * members. Only getLocations alters a result.
 */
package myq.sdk.internal.api.account.data

import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyAccountAccessV6

/**
 * Each member forwards straight to one AccountManager member, with no caching or checks. The value
 * returned is whatever that manager member gives.
 */
internal class AccountDataImpl(
    private val accountManager: AccountManager = MyQTools.accountManager
) : AccountDataStore {
    override fun getOwnerName(): String {
        return accountManager.getOwnerName()
    }

    /**
     * The active location is the manager's selected account. When this returns null, every
     * AlertService call fails with its no-active-account error and never reaches the network.
     */
    override fun getActiveLocation(): Account? {
        return accountManager.getSelectedAccount()
    }

    /**
     * The profile to check is supplied by the caller rather than read from getProfile.
     */
    override fun isGdprNameMissing(profile: UserProfile): Boolean {
        return accountManager.isGdprNameMissing(profile)
    }

    override fun setSelectedAccountId(value: String) {
        return accountManager.setSelectedAccountId(value)
    }

    override fun needsSetup(): Boolean {
        return accountManager.needsSetup()
    }

    override fun getMembers(): List<MyAccountAccessV6> {
        return accountManager.getMembers()
    }

    override fun isCoOwner(): Boolean {
        return accountManager.isCoOwner()
    }

    override fun resetSelectedAccountId() {
        return accountManager.resetSelectedAccountId()
    }

    override fun isAccountOwner(): Boolean {
        return accountManager.isAccountOwner()
    }

    override fun isGuest(): Boolean {
        return accountManager.isGuest()
    }

    override fun saveMembers(value: List<MyAccountAccessV6>) {
        accountManager.setMembers(value)
    }

    override fun saveProfile(value: UserProfile) {
        return accountManager.setProfile(value)
    }

    override fun getCurrentUserRole(): AccountRole? {
        return accountManager.getCurrentUserRole()
    }

    /**
     * Resolved by findAccountByProfileName, a separate lookup from the selected account behind
     * getActiveLocation, so this need not be the active location.
     */
    override fun getProfileAccount(): Account? {
        return accountManager.findAccountByProfileName()
    }

    override fun isInvitationExpired(invitationId: String): Boolean {
        return accountManager.isInvitationExpired(invitationId)
    }

    override fun getProfileAccountId(): String {
        return accountManager.getProfileAccountId()
    }

    override fun isInvitationsLoaded(): Boolean {
        return accountManager.isInvitationsLoaded()
    }

    override fun isProfileAccountSelected(): Boolean {
        return accountManager.isProfileAccountSelected()
    }

    override fun saveInvitations(value: List<Invitation>) {
        return accountManager.setInvitations(value)
    }

    override fun getLocations(): List<Account> {
        // A null account list from the manager becomes an empty list, so callers of getLocations
        // never receive null.
        return accountManager.getAccounts() ?: emptyList()
    }

    override fun isProfileInitialized(): Boolean {
        return accountManager.isProfileInitialized()
    }

    /**
     * Null is passed to setAccounts unchanged; the empty-list substitution happens only on read,
     * in getLocations.
     */
    override fun saveLocations(locations: List<Account>?) {
        return accountManager.setAccounts(locations)
    }

    override fun getSelectedAccountId(): String {
        return accountManager.getSelectedAccountId()
    }

    override fun getInvitations(): List<Invitation> {
        return accountManager.getInvitations()
    }

    override fun getProfile(): UserProfile? {
        return accountManager.getProfile()
    }
}
