/*
 * Answers guest-management questions for the active location: which users and invitations count as
 * guests or co-owners, how many places are left, and whether more can be added. Lists are built
 * from the locally stored active location, optionally after a server fetch refreshes it.
 * setGuestAccessEnabled calls setGuestRights, which calls fetchGuestList, which calls
 * buildInvitedUsers, so each answer flows back through nested callbacks. Two other methods send
 * location updates, turning a rejection into a GuestApiError and an empty reply into success.
 */
package myq.sdk.internal.api.guest

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.DeviceInfo
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.GuestApi
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.account.remote.AccountRemoteApi
import myq.sdk.internal.api.account.remote.AccountRemoteInteractor

class GuestUsersRepository(
    private val accountInteractor: AccountRemoteApi = AccountRemoteInteractor(),
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl(),
) : GuestPermissionApi {

    /**
     * Users are kept only if their first role is guest or co-owner, while every pending invitation
     * is appended after them without filtering; with no active location both parts are empty.
     */
    private fun buildInvitedUsers(): List<GuestApi.GuestChange> {
        val location = accountDataInteractor.getActiveLocation()
        val invitedUsers: List<DeviceInfo>? = location?.accountUsers
            ?.filter {
                val user: AccountRole? = it.getFirstItem()
                user?.isGuest == true
                || user?.isCoOwner == true
            }
        return (invitedUsers?.map {
            GuestApi.GuestChange.UserAdded(it)
        } ?: emptyList()) + (accountDataInteractor.getActiveLocation()?.accountInvitations?.map {
            GuestApi.GuestChange.InvitationAdded(it)
        } ?: emptyList())
    }

    override fun refreshGuestAccess(callback: (ApiResult<GuestApiError, Unit>) -> Unit) {
        val location = accountDataInteractor.getActiveLocation()
        // Without an active location the id is empty, and the request is still sent.
        val accountId = location?.id.orEmpty()
        val currentUser = location?.findCurrentUser()
        networkClient.accountApi.updateLocation(
            accountId,
            currentUser?.name.orEmpty()
        ) { deleteResult: MethodResult.Unsuccessful ->
            when (deleteResult) {
                is MethodResult.Unsuccessful.Rejected -> {
                    callback(ApiResult.Error(
                        GuestApiError.GenericGuestApiError(
                            code = deleteResult.error.errorCode,
                            message = deleteResult.error.errorMessage,)
                    ))
                }
                is MethodResult.Unsuccessful.Empty -> {
                    callback(ApiResult.Success(data = Unit))
                }
            }.identity()
        }
    }

    override fun fetchGuestList(
        fetchFromServer: Boolean,
        callback: (ApiResult<GuestApiError, List<GuestApi.GuestChange>>) -> Unit,
    ) {
        if (fetchFromServer) {
            // The list is rebuilt from the local store once the fetch calls back; the callback's
            // argument is not inspected, so this path reports success.
            accountInteractor.fetchLocation {
                callback(ApiResult.Success(data = buildInvitedUsers()))
            }
        } else {
            callback(ApiResult.Success(data = buildInvitedUsers()))
        }
    }

    override fun setGuestAccessEnabled(
        fetchFromServer: Boolean,
        callback: (ApiResult<GuestApiError, Boolean>) -> Unit,
    ) {
        setGuestRights(fetchFromServer) { maxUsersResult: ApiResult<GuestApiError, GuestApi.IntPair> ->
            when (maxUsersResult) {
                is ApiResult.Error -> {
                    callback(maxUsersResult)
                }

                is ApiResult.Success -> {
                    val remaining = maxUsersResult.data
                    // Access counts as enabled while at least one guest or co-owner place is left;
                    // a pair of (0, 0) gives false.
                    callback(ApiResult.Success(data = remaining.first + remaining.second > 0))
                }
            }.identity()
        }
    }

    /**
     * Fetches the guest list and returns how many guest and co-owner places remain
     */
    override fun setGuestRights(
        fetchGuestList: Boolean,
        callback: (ApiResult<GuestApiError, GuestApi.IntPair>) -> Unit,
    ) {
        fetchGuestList(
            fetchFromServer = fetchGuestList,
        ) { invitedUsersResult: ApiResult<GuestApiError, List<GuestApi.GuestChange>> ->
            when (invitedUsersResult) {
                is ApiResult.Error -> {
                    callback(invitedUsersResult)
                }
                is ApiResult.Success -> {
                    // Invitations whose role is Guest and users whose first role is guest go into
                    // guests; every other entry, including non-guest invitations of any role, is
                    // counted against co-owner places.
                    val (guests, other) = invitedUsersResult.data.partition { change ->
                        when (change) {
                            is GuestApi.GuestChange.InvitationAdded -> {
                                change.invitation.role == AccountRole.RoleType.Guest
                            }
                            is GuestApi.GuestChange.UserAdded -> {
                                change.user.getFirstItem()?.isGuest ?: false
                            }
                        }
                    }
                    val activeLocation = accountDataInteractor.getActiveLocation()
                    val maxUsers = activeLocation?.maxUsers
                    // Missing limits count as zero, and the difference is clamped at zero: with 5
                    // guest places and 3 guests the result is 2, while with 2 co-owner places and
                    // 3 others it is 0, not -1.
                    val guestsRemaining = ((maxUsers?.guests ?: 0).minus(guests.size)).coerceAtLeast(0)
                    val coOwnersRemaining = ((maxUsers?.coOwners ?: 0).minus(other.size)).coerceAtLeast(0)
                    callback(ApiResult.Success(data = GuestApi.IntPair(guestsRemaining, coOwnersRemaining)))
                }
            }.identity()
        }
    }

    override fun removeGuest(
        userId: String,
        callback: (ApiResult<GuestApiError, Unit>) -> Unit,
    ) {
        // The selected account id and the given user id are sent as the update; Rejected becomes a
        // generic guest error with the server's code and message, and Empty becomes success.
        networkClient.accountApi.updateLocation(
            accountDataInteractor.getSelectedAccountId(),
            userId
        ) { deleteResult: MethodResult.Unsuccessful ->
            when (deleteResult) {
                is MethodResult.Unsuccessful.Rejected -> {
                    callback(ApiResult.Error(
                        GuestApiError.GenericGuestApiError(
                            code = deleteResult.error.errorCode,
                            message = deleteResult.error.errorMessage,
                        )
                    ))
                }
                is MethodResult.Unsuccessful.Empty -> {
                    callback(ApiResult.Success(data = Unit))
                }
            }.identity()
        }
    }
}
