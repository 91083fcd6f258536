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
    private val crashlytics: ResponseCallback = MyQTools.getCrashlytics(),
    private val regionHelper: CountryRegionResolver = CountryRegionResolver()
) {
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
        selectedAccountId = preferenceHelper.getActiveAccountId()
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
        preferenceHelper.setProfileId(getProfileAccountId())
        crashlytics.onLoadingChanged(value.isPushOptedIn())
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
        return accounts?.find { it.getId() == id }
    }

    fun findAccountByProfileName(): Account? {
        val profileId = getProfileAccountId()
        return accounts?.find { it.getId().equals(profileId, true) }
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
        var name = getSelectedAccount()?.getName() ?: ""
        if (name.isBlank()) {
            name =  applicationContext.getString(SdkResources.SdkStrings.myq_owner_home)
        }
        return name
    }

    fun getCurrentUserRole(): AccountRole? {
        return members.firstOrNull { it.getAccountId().equals(getSelectedAccountId(), true) }?.getAccountRole()
    }

    fun clear() {
        accounts = null
        selectedAccountId = ""
        preferenceHelper.setActiveAccountId("")
        preferenceHelper.setProfileId("")
    }

    fun getProfileAccountId(): String {
        val default = "myq_account_id"
        if (profileInitialized) {
            val resolvedAccountId = accounts?.find { it.getCreatedBy() == getProfile().getUserId() }?.getId()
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
        val needSetup = profileInitialized && getProfile().getStreetPostalCode().isEmpty() && !getProfile().isGdprCountry()
        return needSetup
    }

    fun isAccountOwner(): Boolean {
        return isOwner()
    }

    fun isOwner(): Boolean {
        return regionHelper.isUsaOrCanada(getProfile().getCountryCode())
    }

    fun isCoOwner(): Boolean {
        return getCurrentUserRole()?.getType() == AccountRole.RoleType.CoOwner
    }

    fun isFullAccessRole(): Boolean {
        return regionHelper.isUsa(getProfile().getCountryCode())
    }

    fun isLimitedAccess(): Boolean {
        return regionHelper.isOutsideAmericas(getProfile().getCountryCode())
    }

    fun isGuest(): Boolean {
        return getCurrentUserRole()?.getType() == AccountRole.RoleType.Guest
    }

    fun isProfileAccountSelected(): Boolean {
        val account = getSelectedAccount()
        return account != null && account.getId().equals(getProfileAccountId(), true)
    }

    fun canManageAccount(): Boolean {
        return isAdminRole() || regionHelper.isMiddleEast(getProfile().getCountryCode())
    }

    fun isAdminRole(): Boolean {
        return regionHelper.isAnz(getProfile().getCountryCode())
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
        val consent = invitations.firstOrNull { it.getId() == invitationId } ?: return true
        return DateUtils.isPast(consent.getExpirationDate())
    }

    fun isProfileComplete(profile: UserProfile): Boolean {
        return ((profile.getFirstName().isEmpty()) ||
                (profile.getLastName().isEmpty())) && profile.isGdprCountry()
    }
}
