package myq.sdk.external.api.account

import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyAccountAccessV6
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi.AccountUpdate
import myq.sdk.external.api.AccountApi2
import myq.sdk.external.api.ClientApi
import myq.sdk.external.api.account.AccountEvents.AccountListener
import myq.sdk.external.api.account.data.LocalAccountApi
import myq.sdk.external.api.account.remote.RemoteAccountApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Routes each call to one of two sources. Stored state, checks and resetSelectedAccountId() go to
 * accountDataApi. Fetches, changePassword and listener registration go to accountRemoteApi. Both
 * have defaults, so the class can be built with no arguments or given other implementations.
 */
class CombinedAccountApi(
    private val accountDataApi: ClientApi = LocalAccountApi(),
    private val accountRemoteApi: AccountApi2 = RemoteAccountApi()
) : AccountApi {

    override fun isGdprNameMissing(profile: UserProfile): Boolean {
        return accountDataApi.isGdprNameMissing(profile)
    }

    override fun isInvitationExpired(invitationId: String) = accountDataApi.isInvitationExpired(invitationId)

    /**
     * Handled by the local side alone, so no network request is made here. With the default
     * LocalAccountApi this selects the profile's own account again.
     */
    override fun resetSelectedAccountId() {
        accountDataApi.resetSelectedAccountId()
    }

    /**
     * Listeners live on the remote side. With the default RemoteAccountApi they hear only of
     * successful fetches; resetSelectedAccountId() and userName writes raise no event.
     */
    override fun addListener(listener: AccountListener) {
        accountRemoteApi.addListener(listener)
    }

    override fun removeListener(listener: AccountListener) {
        accountRemoteApi.removeListener(listener)
    }

    override fun changePassword(homeName: String, callback: (ApiResult<ApiError, Unit>) -> Unit) {
        accountRemoteApi.changePassword(homeName, callback)
    }

    override fun fetchDeviceList(callback: ((ApiResult<ApiError, List<Invitation>>) -> Unit)?) {
        accountRemoteApi.fetchDeviceList(callback)
    }


    override fun fetchPermissions(callback: (ApiResult<ApiError, Set<AccountUpdate>>) -> Unit) {
        accountRemoteApi.fetchPermissions(callback)
    }

    override fun fetchPrimaryDevice(callback: (ApiResult<ApiError, Account>) -> Unit) {
        accountRemoteApi.fetchPrimaryDevice(callback)
    }

    override val isGuest: Boolean
        get() = accountDataApi.isGuest

    override val isSetupNeeded: Boolean
        get() = accountDataApi.isSetupNeeded

    override val isInvitationsLoaded: Boolean
        get() = accountDataApi.isInvitationsLoaded

    override val isCoOwner: Boolean
        get() = accountDataApi.isCoOwner

    override val isProfileAccountSelected: Boolean
        get() = accountDataApi.isProfileAccountSelected

    override val isProfileInitialized: Boolean
        get() = accountDataApi.isProfileInitialized

    override val ownerName: String
        get() = accountDataApi.ownerName

    override val accountId: String
        get() = accountDataApi.accountId

    override val userProfile: UserProfile
        get() = accountDataApi.userProfile

    override val userId: String
        get() = accountDataApi.userId

    override val config: AccountRole
        get() = accountDataApi.config

    override val accounts: List<Account>
        get() = accountDataApi.accounts

    override val invitations: List<Invitation>
        get() = accountDataApi.invitations

    override val deviceSummaries: MutableList<MyAccountAccessV6>
        get() = accountDataApi.deviceSummaries

    override val currentDevice: Account
        get() = accountDataApi.currentDevice

    override val profileAccount: Account
        get() = accountDataApi.profileAccount

    /**
     * The only writable property; writes go straight to the local side.
     */
    override var userName: String
        get() = accountDataApi.userName
        set(value) {
            accountDataApi.userName = value
        }

}
