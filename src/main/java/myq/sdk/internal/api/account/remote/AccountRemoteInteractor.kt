/*
 * Fetches profile, account, access-list and invitation data from the network, writes the results
 * into an account data store, and offers most operations both as suspend functions and as callback
 * wrappers. Callback-based network methods become suspend calls through suspendCoroutine, and
 * independent requests start together with async before their results are awaited and combined.
 * fetchAllAccountsSuspend saves the members list and the account list that
 * fetchActiveAccountUsersSuspend later reads and rewrites, so a refresh of the active account
 * works from whatever the store held after the last full fetch. createAccount checks whether the
 * user owns an account and creates one if not.
 */
package myq.sdk.internal.api.account.remote

import com.veldetro.network.framework.model.v6.account.CreateAccount
import com.veldetro.network.framework.model.v6.account.CreateAccountResponse
import com.veldetro.utility.helpers.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.exhaustive
import myq.sdk.data.model.Account
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.DeviceInfo
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.communication.method.base.MethodResult.ResultHelper.errorOrNull
import myq.sdk.data.model.communication.method.base.MethodResult.ResultHelper.valueOrNull
import myq.sdk.data.model.mapper.from_data.v6.AccountInvitationDataMapper
import myq.sdk.data.model.v6.AccountGuestV6
import myq.sdk.data.model.v6.AccountInvitationV6
import myq.sdk.data.model.v6.AccountV6
import myq.sdk.data.model.v6.MyAccountAccessV6
import myq.sdk.data.model.v6.MyProfileV6
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiErrorMapper
import myq.sdk.external.api.model.ApiResult as ExternalApiResult
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.invitation.InvitationListApi
import myq.sdk.internal.api.invitation.InvitationListClient

/**
 * Every dependency has a default, so the class can be built with no arguments; passing others
 * replaces the shared network client and account manager taken from MyQTools.
 */
internal class AccountRemoteInteractor(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
    private val accountInvitationV6Mapper: AccountInvitationDataMapper =
        AccountInvitationDataMapper(),
    private val myAccountInvitationInteractor: InvitationListApi = InvitationListClient(),
    private val accountManager: AccountManager = MyQTools.accountManager
) : AccountRemoteApi {

    /**
     * Each call launches in a new scope that is not tied to the caller, and the callback runs on
     * the main thread (the fetches switch threads themselves).
     */
    override fun fetchUsers(callback: (ApiResult<ApiError, List<Invitation>>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            callback(fetchIncomingInvitationsSuspend())
        }
    }

    /**
     * The Boolean is true when an account was just created and false when the user already owned
     * one, so this call can create an account as a side effect.
     */
    override fun checkAccountExists(callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            callback(createAccount())
        }
    }

    /**
     * Delivers the active account from the store, refreshed with its guests and invitations; the
     * refreshed copy is also written back to the store before the callback runs.
     */
    override fun fetchLocation(callback: (ApiResult<ApiError, Account>) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = fetchActiveAccountUsersSuspend()
            callback(result)
        }
    }

    override fun fetchSharedDevices(
        callback: (ApiResult<ApiError, Set<AccountApi.AccountUpdate>>) -> Unit
    ) {
        // The profile, accounts, members and invitations are saved to the store before the
        // callback receives the three updates.
        CoroutineScope(Dispatchers.Main).launch {
            callback(fetchAllAccountsSuspend())
        }
    }

    override fun inviteUser(homeName: String, callback: (ApiResult<ApiError, Unit>) -> Unit) {
        // With no account found by profile name the id is null, and the update is sent with an
        // empty string as the account id.
        val accountId = accountManager.findAccountByProfileName()?.id
        networkClient.profileApi.updateAccount(accountId.orEmpty(), homeName) { result ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> {
                    // The stored account takes the new name, which the screens read.
                    accountManager.setAccounts(accountManager.getAccounts()
                        ?.map { if (it.id == accountId) it.copy(name = homeName) else it })
                    // Only an Unsuccessful.Empty result counts as success here; a Rejected result
                    // becomes an UnknownApiError carrying the server's message.
                    callback(ApiResult.Success<Unit>(Unit))
                }
                is MethodResult.Unsuccessful.Rejected ->
                    callback(ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage)))
            }.exhaustive
        }
    }

    /**
     * Fails early when not logged in. Example: profile userId "u1" and accounts created by "u2"
     * and "u1" give Success(false); accounts created only by "u2", or no accounts, trigger a
     * create and give Success(true). If either fetch fails, no account is created.
     */
    suspend fun createAccount(): ApiResult<ApiError, Boolean> {
        return coroutineScope {
            if (!networkClient.isLoggedIn()) {
                return@coroutineScope ApiResult.Error(ApiError.UnknownApiError("No security token."))
            }
            // Both requests run at once inside coroutineScope, and both are awaited before either
            // result is checked, so a profile failure is reported only after the account request
            // has also finished.
            val profileRequest = async { fetchProfileSuspend() }
            val allAccountsRequest = async { fetchAccountSummaries() }
            val profileResult = profileRequest.await()
            val accountsResult = allAccountsRequest.await()
            val profile = profileResult.valueOrNull()
                ?: return@coroutineScope ApiResult.Error(
                    ApiErrorMapper.toApiError(
                        profileResult.errorOrNull(), "Failed to fetch profile."
                    )
                )
            val accounts = accountsResult.valueOrNull()
                ?: return@coroutineScope ApiResult.Error(
                    ApiErrorMapper.toApiError(
                        accountsResult.errorOrNull(), "Failed to fetch accounts."
                    )
                )
            val hasOwnedAccount = accounts.any { it.createdBy == profile.userId }
            when {
                hasOwnedAccount -> ApiResult.Success(false)
                else -> {
                    when (val createResult = fetchAccountCreateSuspend()) {
                        is MethodResult.Result.Success -> ApiResult.Success(true)
                        is MethodResult.Result.Error ->
                            ApiResult.Error(ApiErrorMapper.toApiError(createResult.error))
                    }
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.Default. Only a missing active account gives an error; failures of the
     * two network fetches become empty lists, so the result is Success even when both calls fail.
     */
    suspend fun fetchActiveAccountUsersSuspend(): ApiResult<ApiError, Account> {
        return withContext(Dispatchers.Default) {
            val activeAccount = accountDataInteractor.activeLocation
            if (activeAccount == null) {
                return@withContext ApiResult.Error(
                    ApiError.UnknownApiError("Active account not found")
                )
            }
            val accountsUsersResult = fetchAccountInvitationsRemote(activeAccount.id)
            val accountUsers = accountsUsersResult.valueOrNull()
                ?.map { toInvitationModel(it) }
                ?: emptyList()
            // Passes the members list from the store; depending on the matched role,
            // fetchAccountUsersRemote may return an empty list without a network call.
            val accountsInvitationsResult = fetchAccountUsersRemote(
                activeAccount.id,
                accountDataInteractor.members
            )
            val accountInvitations: List<AccountInvitation> =
                accountsInvitationsResult.valueOrNull()
                    ?.map { account ->
                        accountInvitationV6Mapper.toInvitation(account)
                    }
                    ?: emptyList()
            val newAccount = activeAccount.copy(
                accountUsers = accountUsers,
                accountInvitations = accountInvitations
            )
            // The refreshed account replaces the stored entry with the same id before the result
            // is returned; a list replaced meanwhile without that id is left as it is.
            updateAccountInList(newAccount)
            ApiResult.Success(newAccount)
        }
    }

    /**
     * All four requests start together on Dispatchers.IO. They are awaited in a fixed order, so
     * when several fail the error reported is for the profile first, then the accounts, then the
     * access list. Nothing is saved unless those three succeed and the account list is non-empty.
     */
    suspend fun fetchAllAccountsSuspend(): ApiResult<ApiError, Set<AccountApi.AccountUpdate>> {
        return withContext(Dispatchers.IO) {
            val profileAsyncRequest = async { fetchProfileSuspend() }
            val myAccountAccessAsyncRequest = async { fetchAccountAccessList() }
            val allAccountsAsyncRequest = async { fetchAccountSummaries() }
            val myInvitationsAsyncRequest = async { fetchMyInvitationsSuspend() }

            val profileResult = profileAsyncRequest.await()
            val profile = profileResult.valueOrNull()
                ?: return@withContext ApiResult.Error(
                    ApiError.UnknownApiError(profileResult.errorOrNull()?.errorMessage.orEmpty())
                )
            val accountsResult = allAccountsAsyncRequest.await()
            val accounts = accountsResult.valueOrNull()
                ?: return@withContext ApiResult.Error(
                    ApiError.UnknownApiError(accountsResult.errorOrNull()?.errorMessage.orEmpty())
                )
            // An empty account list counts as an error, so the store keeps its previous data.
            if (accounts.isEmpty()) {
                return@withContext ApiResult.Error(ApiError.UnknownApiError("Empty account list"))
            }
            val accessListResult = myAccountAccessAsyncRequest.await()
            val accessList = accessListResult.valueOrNull()
                ?: return@withContext ApiResult.Error(
                    ApiError.UnknownApiError(accessListResult.errorOrNull()?.errorMessage.orEmpty())
                )
            val invitationsResult = myInvitationsAsyncRequest.await()
            var incomingInvitations: List<Invitation> = emptyList()
            // An invitation failure is only logged; the empty list is used and still overwrites
            // the stored invitations below.
            invitationsResult.fold(
                { list -> incomingInvitations = list },
                { error ->
                    incomingInvitations = emptyList()
                    Logger.errorMessage("Error on retrieving incoming invitations: " + error.message)
                }
            )

            val accountProfile = toAccountProfile(profile)
            // map runs the suspend lambda for one account after another, each making up to two
            // network calls; three accounts mean up to six calls in sequence.
            val accountsWithUsers =
                accounts.map { account -> getAccountWithUsers(account, accessList) }
            // The access list is saved as members but has no entry in the returned set, which
            // holds only the profile, account and invitation updates.
            accountDataInteractor.saveProfile(accountProfile)
            accountDataInteractor.saveLocations(accountsWithUsers)
            accountDataInteractor.saveMembers(accessList)
            accountDataInteractor.saveInvitations(incomingInvitations)
            ApiResult.Success(
                setOf(
                    AccountApi.AccountUpdate.ProfileUpdate(accountProfile),
                    AccountApi.AccountUpdate.AccountsUpdate(accountsWithUsers),
                    AccountApi.AccountUpdate.InvitationsUpdate(incomingInvitations),
                )
            )
        }
    }

    /**
     * Checks the login state before any request. An invitation failure is logged and returned as
     * Success with an empty list, which also replaces the stored invitations.
     */
    suspend fun fetchIncomingInvitationsSuspend(): ApiResult<ApiError, List<Invitation>> {
        return withContext(Dispatchers.IO) {
            if (!networkClient.isLoggedIn()) {
                return@withContext ApiResult.Error(
                    ApiError.UnknownApiError("No security token")
                )
            }
            // The request is awaited right after it starts, so it runs the same as a direct call.
            val myInvitationsAsyncRequest = async { fetchMyInvitationsSuspend() }
            val invitationsResult = myInvitationsAsyncRequest.await()
            var incomingInvitations: List<Invitation> = emptyList()
            invitationsResult.fold(
                { list -> incomingInvitations = list },
                { error ->
                    incomingInvitations = emptyList()
                    Logger.errorMessage("Error on retrieving incoming invitations: " + error.message)
                }
            )
            accountDataInteractor.saveInvitations(incomingInvitations)
            ApiResult.Success(incomingInvitations)
        }
    }

    /**
     * In this helper and the ones below, suspendCoroutine suspends until the callback calls
     * resume; if the callback never fires the caller stays suspended, and a second resume throws
     * IllegalStateException.
     */
    private suspend fun fetchProfileSuspend(): MethodResult.Result<MyProfileV6> = suspendCoroutine { continuation ->
        networkClient.notificationApi.getProfile { result -> continuation.resume(result) }
    }

    private suspend fun fetchAccountSummaries(): MethodResult.Result<List<AccountV6>> = suspendCoroutine { continuation ->
        networkClient.profileApi.getAccounts { result -> continuation.resume(result) }
    }

    private suspend fun fetchAccountAccessList(): MethodResult.Result<List<MyAccountAccessV6>> = suspendCoroutine { continuation ->
        networkClient.deviceStateApi.getSubscriptions { result -> continuation.resume(result) }
    }

    /**
     * Converts the internal ApiResult into the external one, whose fold the callers use to split
     * success from failure.
     */
    private suspend fun fetchMyInvitationsSuspend(): ExternalApiResult<ApiError, List<Invitation>> = suspendCoroutine { continuation ->
        myAccountInvitationInteractor.loadInvitations { result ->
            val externalResult = when (result) {
                is ApiResult.Success -> ExternalApiResult.Success(result.data)
                is ApiResult.Error -> ExternalApiResult.Failure(result.errorType)
            }
            continuation.resume(externalResult)
        }
    }

    private suspend fun fetchAccountCreateSuspend(): MethodResult.Result<CreateAccountResponse> = suspendCoroutine { continuation ->
        networkClient.profileApi.createAccount(CreateAccount()) { result ->
            continuation.resume(result)
        }
    }

    private suspend fun fetchAccountInvitationsRemote(
        accountId: String
    ): MethodResult.Result<List<AccountGuestV6>> = suspendCoroutine { continuation ->
        networkClient.accountApi.getLocations(accountId) { result ->
            continuation.resume(result)
        }
    }

    /**
     * Looks up the role for the account in the given access list; when its isGuest is true, an
     * empty Success is returned without a request, and in every other case, including no match,
     * the invitations are fetched.
     */
    private suspend fun fetchAccountUsersRemote(
        accountId: String,
        accessList: List<MyAccountAccessV6>
    ): MethodResult.Result<List<AccountInvitationV6>> {
        val account = findAccountUserByName(accountId, accessList)
        // A null role gives false here, so an account missing from the access list is always
        // fetched.
        val isOwnedAccount = account?.isGuest == true
        return if (isOwnedAccount) {
            MethodResult.Result.Success(emptyList())
        } else {
            suspendCoroutine { continuation ->
                networkClient.userApi.getInvitations(accountId) { result ->
                    continuation.resume(result)
                }
            }
        }
    }

    /**
     * Matches account ids without regard to case and takes the first match; returns null when the
     * list has no entry for the id.
     */
    private fun findAccountUserByName(
        accountId: String,
        accessList: List<MyAccountAccessV6>
    ): AccountRole? {
        return accessList
            .firstOrNull { it.accountId.equals(accountId, ignoreCase = true) }
            ?.accountRole
    }

    /**
     * Guest and invitation fetch failures become empty lists, so this always builds an Account
     * even when both calls fail.
     */
    private suspend fun getAccountWithUsers(
        account: AccountV6,
        accessList: List<MyAccountAccessV6>
    ): Account {
        val accountUsersResult = fetchAccountInvitationsRemote(account.id)
        val accountUsers = accountUsersResult.valueOrNull()
            ?.map { toInvitationModel(it) }
            ?: emptyList()
        val accountsInvitationsResult = fetchAccountUsersRemote(account.id, accessList)
        val accountInvitations: List<AccountInvitation> =
            accountsInvitationsResult.valueOrNull()
                ?.map { accountInvitation ->
                    accountInvitationV6Mapper.toInvitation(accountInvitation)
                }
                ?: emptyList()
        return toAccountModel(account, accountUsers, accountInvitations)
    }

    /**
     * When the store has no list, orEmpty gives an empty one, the index is -1 and nothing is
     * saved; otherwise only the entry at the first matching id is replaced and the whole list is
     * saved again.
     */
    private fun updateAccountInList(newAccount: Account) {
        val accounts = accountDataInteractor.locations
            .orEmpty()
            .toMutableList()
        val indexOfAccount = accounts.indexOfFirst { it.id == newAccount.id }
        if (indexOfAccount < 0) return
        accounts[indexOfAccount] = newAccount
        accountDataInteractor.saveLocations(accounts)
    }

    private fun toAccountModel(
        account: AccountV6,
        accountUsers: List<DeviceInfo>,
        accountInvitations: List<AccountInvitation>
    ): Account {
        // maxUsers is copied field by field into a new Account.MaxUsers, since the network and app
        // models use different types.
        return Account(
            id = account.id,
            name = account.name,
            createdBy = account.createdBy,
            maxUsers = Account.MaxUsers(
                guests = account.maxUsers.guests,
                coOwners = account.maxUsers.coOwners
            ),
            accountUsers = accountUsers,
            accountInvitations = accountInvitations
        )
    }

    /**
     * The guest fields are carried in DeviceInfo: type holds the email, status and
     * statusDescription hold the names, detail holds the creation date, lastUpdate holds the user
     * id, and the schedules are the guest's access schedules. (DeviceInfo has no slot for the account id; callers know the account they asked for.)
     */
    private fun toInvitationModel(
        invitation: AccountGuestV6
    ): DeviceInfo {
        return DeviceInfo(invitation.accessSchedule).apply {
            // name carries the guest record's id, apart from the user id kept in lastUpdate.
            name = invitation.id
            type = invitation.email
            status = invitation.firstName
            statusDescription = invitation.lastName
            detail = invitation.createdDate
            // The role is stored as the single item, an AccountRole with only its type set.
            setItems(listOf(
                AccountRole(
                    type = invitation.roleType
                )
            ))
            lastUpdate = invitation.userId
        }
    }

    private fun toAccountProfile(
        profile: MyProfileV6
    ): UserProfile {
        return UserProfile(
            firstName = profile.firstName,
            lastName = profile.lastName,
            mobilePhone = profile.phoneNumber,
            culture = profile.cultureCode,
            email = profile.email,
            analyticsId = profile.analyticsId,
            userId = profile.userId,
            address = profile.address,
            timeZoneObject = profile.timezone.takeIf { it.zoneId.isNotEmpty() }
                ?: TimeZoneInfo.getDefault(),
            isEmailOptedIn = profile.mailingListOptIn,
            isPushOptedIn = profile.diagnosticsOptIn,
            isSmsOptedIn = profile.allowEmailChange,
            isPhoneVerified = profile.allowPasswordChange,
            currentIdentityProvider = profile.currentIdentityProvider
        )
    }
}
