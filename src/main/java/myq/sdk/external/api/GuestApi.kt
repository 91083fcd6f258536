/*
 * Declares guest-access operations: turning access on or off, listing guests, loading limits,
 * syncing, and creating, updating and deleting guests. Each method returns nothing and reports
 * later through a Consumer callback. GuestChange lets one list carry both existing users and
 * invitations.
 */
package myq.sdk.external.api

import androidx.core.util.Consumer
import myq.sdk.data.model.DeviceInfo
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Every call reports through an ApiResult carrying GuestApiError on failure.
 */
interface GuestApi {

    /**
     * Entries of the guest list: users and invitations
     */
    sealed class GuestChange {
        class UserAdded(val user: DeviceInfo) : GuestChange()
        class InvitationAdded(val invitation: AccountInvitation) : GuestChange()
    }

    fun enableGuestAccess(enable: Boolean, callback: Consumer<ApiResult<GuestApiError, Boolean>>)

    fun deleteGuest(email: String, callback: Consumer<ApiResult<GuestApiError, Unit>>)

    /**
     * Two unnamed ints; in this interface only loadGuestLimits returns it.
     */
    class IntPair(val first: Int, val second: Int)

    fun loadGuests(forceRefresh: Boolean, callback: Consumer<ApiResult<GuestApiError, List<GuestChange>>>)

    fun loadGuestLimits(forceRefresh: Boolean, callback: Consumer<ApiResult<GuestApiError, IntPair>>)


    fun syncGuests(callback: Consumer<ApiResult<GuestApiError, Unit>>)


    fun createGuest(name: String, lastName: String, email: String, access: AccessScheduleItem.Schedule, callback: Consumer<ApiResult<GuestApiError, Unit>>)

    /**
     * Takes the same fields as createGuest. As with deleteGuest, the guest is given by the email
     * string and not by an id.
     */
    fun updateGuest(name: String, lastName: String, email: String, access: AccessScheduleItem.Schedule, callback: Consumer<ApiResult<GuestApiError, Unit>>)

}
