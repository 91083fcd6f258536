/*
 * Forwards each public guest call, with its arguments unchanged, to one of three internal
 * collaborators, then calls deliverResult on the result with the caller's callback. Five of the
 * seven calls go to the permission collaborator. Only createGuest uses the invitation schedule
 * collaborator, and only updateGuest uses the access schedule collaborator. The class holds no
 * state of its own beyond these three references.
 */
package myq.sdk.external.api.guest

import androidx.core.util.Consumer
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.guest.model.GuestApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.guest.GuestAccessScheduleApi
import myq.sdk.internal.api.guest.GuestAccessScheduleApi2
import myq.sdk.internal.api.guest.GuestPermissionApi
import myq.sdk.internal.api.guest.GuestScheduleApi
import myq.sdk.internal.api.guest.GuestUsersRepository
import myq.sdk.internal.api.guest.InvitationScheduleApi
import myq.sdk.internal.api.utils.deliverResult

/**
 * Each parameter defaults to a new concrete instance, so a GuestApiImpl built with no arguments
 * gets its own collaborators. Any other implementation of the interface can be passed instead.
 */
internal class GuestApiImpl(
    private val accountGuestAccessSchedulesInteractor: GuestAccessScheduleApi2 = GuestAccessScheduleApi(),
    private val accountInvitationScheduleInteractor: GuestScheduleApi = InvitationScheduleApi(),
    private val accountUserInteractor: GuestPermissionApi = GuestUsersRepository()
) : GuestApi {
    override fun deleteGuest(userId: String, callback: Consumer<ApiResult<GuestApiError, Unit>>) {
        accountUserInteractor.removeGuest(userId) { it.deliverResult(callback) }
    }

    override fun loadGuests(force: Boolean, callback: Consumer<ApiResult<GuestApiError, List<GuestApi.GuestChange>>>) {
        accountUserInteractor.fetchGuestList(force) { it.deliverResult(callback) }
    }

    override fun syncGuests(callback: Consumer<ApiResult<GuestApiError, Unit>>) {
        accountUserInteractor.refreshGuestAccess{ it.deliverResult(callback) }
    }

    override fun createGuest(
        accountId: String,
        invitationId: String,
        scheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: Consumer<ApiResult<GuestApiError, Unit>>
    ) {
        // Creation goes through the invitation schedule collaborator's updateGuestAccess, keyed by
        // invitationId and scheduleId rather than by a guest id.
        accountInvitationScheduleInteractor.updateGuestAccess(accountId, invitationId, scheduleId, accessScheduleItem) { it.deliverResult(callback) }
    }

    override fun loadGuestLimits(force: Boolean, callback: Consumer<ApiResult<GuestApiError, GuestApi.IntPair>>) {
        // The limits pair comes from the permission collaborator's setGuestRights, with force
        // passed through untouched.
        accountUserInteractor.setGuestRights(force) { it.deliverResult(callback) }
    }

    override fun updateGuest(
        accountId: String,
        accountGuestId: String,
        accessScheduleId: String,
        accessScheduleItem: AccessScheduleItem.Schedule,
        callback: Consumer<ApiResult<GuestApiError, Unit>>
    ) {
        // Updates go to the access schedule collaborator's addGuestAccess, not to the invitation
        // collaborator that createGuest uses.
        accountGuestAccessSchedulesInteractor.addGuestAccess(accountId, accountGuestId, accessScheduleId, accessScheduleItem){ it.deliverResult(callback) }
    }

    override fun enableGuestAccess(
        enable: Boolean,
        callback: Consumer<ApiResult<GuestApiError, Boolean>>
    ) {
        accountUserInteractor.setGuestAccessEnabled(enable){ it.deliverResult(callback) }
    }
}
