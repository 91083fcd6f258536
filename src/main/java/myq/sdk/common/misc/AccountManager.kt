/*
 * Keeps the signed-in user's session state in memory: the loaded accounts, the profile, members,
 * invitations and which account is selected. The selected account id lives in preferenceHelper and
 * is re-read on every get. When it is missing it falls back to the profile's own account, the
 * first one whose createdBy equals the profile's userId. That fallback resolves only after both
 * setAccounts and setProfile have run; before that, getProfileAccountId reports through
 * crashlytics and returns a fixed default. Role checks read either the members list or the
 * profile's country code through regionHelper.
 */
package myq.sdk.common.misc

import android.content.Context
import android.util.Log
import myq.sdk.common.misc.helpers.CountryRegionResolver
import myq.sdk.common.misc.helpers.DateUtils
import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyAccountAccessV6
import myq.sdk.res.SdkResources

class AccountManager(
    private val preferenceHelper: UserPreferences,
    private val applicationContext: Context,
    private val crashlytics: ResponseCallback = MyQTools.crashlytics,
    private val regionHelper: CountryRegionResolver = CountryRegionResolver()
) {
    /**
     * Null until setAccounts runs; while null, findAccount and the profile-account lookup both
     * yield null.
     */
    private var accounts: List<Account>? = null
    private var selectedAccountId: String = ""
    private var profile: UserProfile = UserProfile()
    private var invitations: List<Invitation> = emptyList()
    private var invitationsLoaded: Boolean = false
    private var members: List<MyAccountAccessV6> = emptyList()
    private var profileInitialized: Boolean = false
    companion object {
        private const val TAG = "AccountManager"
    }

    fun setAccounts(accounts: List<Account>?) {
        this.accounts = accounts
    }

    fun getAccounts(): List<Account>? {
        return accounts
    }

    fun setSelectedAccountId(value: String) {
        this.selectedAccountId = value
        preferenceHelper.setActiveAccountId(this.selectedAccountId)
    }

    fun getSelectedAccountId(): String {
        // The stored preference wins over the field, so the field is only a cache of the last
        // read.
        selectedAccountId = preferenceHelper.getActiveAccountId()
        // With accounts still null every id misses, so the selection is reset and persisted as the
        // profile account id, which may be the default string.
        if (selectedAccountId.isEmpty() || (findAccount(selectedAccountId) == null)) {
            setSelectedAccountId(getProfileAccountId())
        }
        return selectedAccountId
    }

    fun getProfile(): UserProfile {
        return profile
    }

    fun setProfile(value: UserProfile) {
        this.profile = value
        profileInitialized = true
        // profileInitialized is set first so this lookup runs against the current accounts; if
        // accounts are not loaded yet, the default id is stored and an exception is reported.
        preferenceHelper.setProfileId(getProfileAccountId())
        crashlytics.onLoadingChanged(value.isPushOptedIn)
    }

    fun getMembers(): List<MyAccountAccessV6> {
        return members
    }

    fun setMembers(members: List<MyAccountAccessV6>) {
        this.members = members
    }


    fun resetSelectedAccountId() {
        setSelectedAccountId(getProfileAccountId())
    }

    fun findAccount(id: String?): Account? {
        return accounts?.find { it.id == id }
    }

    fun findAccountByProfileName(): Account? {
        val profileId = getProfileAccountId()
        // Unlike findAccount this match ignores case, so an id differing only in letter case is
        // still found.
        return accounts?.find { it.id.equals(profileId, true) }
    }

    fun getSelectedAccount(): Account? {
        var account = findAccount(getSelectedAccountId())
        if (account == null) {
            setSelectedAccountId(getProfileAccountId())
            account = findAccountByProfileName()
        }
        return account
    }

    fun getOwnerName(): String {
        var name = getSelectedAccount()?.name ?: ""
        if (name.isBlank()) {
            // A missing account and a blank name both end here with the localized owner string.
            name =  applicationContext.getString(SdkResources.SdkStrings.myq_owner_home)
        }
        return name
    }

    fun getCurrentUserRole(): AccountRole? {
        // getSelectedAccountId runs once per member checked, each time reading preferences and
        // possibly resetting the selection; null when no member matches.
        return members.firstOrNull { it.accountId.equals(getSelectedAccountId(), true) }?.accountRole
    }

    /**
     * Profile, members, invitations and profileInitialized are left as they were.
     */
    fun clear() {
        accounts = null
        selectedAccountId = ""
        preferenceHelper.setActiveAccountId("")
        preferenceHelper.setProfileId("")
    }

    fun getProfileAccountId(): String {
        val default = "myq_account_id"
        if (profileInitialized) {
            // The profile's account is the first whose createdBy equals the profile's userId.
            val resolvedAccountId = accounts?.find { it.createdBy == getProfile().userId }?.id
            if (resolvedAccountId == null) {
                val error = Throwable("${TAG} - profile account not found")
                crashlytics.onException(error)
                return default
            } else {
                return resolvedAccountId
            }
        } else {
            crashlytics.onErrorCode(Log.INFO, TAG, "profileAccountId access attempt, profile is not initialized")
            return default
        }
    }

    fun isProfileInitialized(): Boolean {
        return profileInitialized
    }

    fun needsSetup(): Boolean {
        // Example: a profile that has been set, with an empty postal code and gdprCountry false,
        // needs setup; the same profile with gdprCountry true does not.
        val needSetup = profileInitialized && getProfile().streetPostalCode.isEmpty() && !getProfile().gdprCountry
        return needSetup
    }

    /** The learn pictures show the international gate outside the United States and Canada. */
    fun useInternationalGateImage(): Boolean = !MyQUtils.isUSAorCANUser()

    // US and Canada users see the learn picture with the three kinds of openers
    fun useThreeKindGdoImage(): Boolean = MyQUtils.isUSAorCANUser()

    fun isAccountOwner(): Boolean {
        return isOwner()
    }

    /**
     * Decided only by the profile's country code, not by any member role.
     */
    fun isOwner(): Boolean {
        return regionHelper.isUsaOrCanada(getProfile().countryCode)
    }

    fun isCoOwner(): Boolean {
        return getCurrentUserRole()?.type == AccountRole.RoleType.CoOwner
    }

    fun isFullAccessRole(): Boolean {
        return regionHelper.isUsa(getProfile().countryCode)
    }

    fun isLimitedAccess(): Boolean {
        return regionHelper.isOutsideAmericas(getProfile().countryCode)
    }

    fun isGuest(): Boolean {
        return getCurrentUserRole()?.type == AccountRole.RoleType.Guest
    }

    fun isProfileAccountSelected(): Boolean {
        val account = getSelectedAccount()
        return account != null && account.id.equals(getProfileAccountId(), true)
    }

    fun canManageAccount(): Boolean {
        return isAdminRole() || regionHelper.isMiddleEast(getProfile().countryCode)
    }

    fun isAdminRole(): Boolean {
        return regionHelper.isAnz(getProfile().countryCode)
    }

    fun setInvitations(value: List<Invitation>) {
        invitations = value
        invitationsLoaded = true
    }

    fun isInvitationsLoaded(): Boolean {
        return invitationsLoaded
    }

    fun getInvitations(): List<Invitation> {
        return invitations
    }

    fun isInvitationExpired(invitationId: String): Boolean {
        // An id not present in the loaded invitations counts as expired.
        val consent = invitations.firstOrNull { it.id == invitationId } ?: return true
        return DateUtils.isPast(consent.expirationDate)
    }

    fun isGdprNameMissing(profile: UserProfile): Boolean {
        // Example: firstName "A", lastName "" and gdprCountry true give true; the same names with
        // gdprCountry false give false.
        return ((profile.firstName.isEmpty()) ||
                (profile.lastName.isEmpty())) && profile.gdprCountry
    }
}
