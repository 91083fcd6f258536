package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.invitation.guest_details.GuestDetails

interface InvitationAnalyticsTracker {
    fun trackInvitationStatus(invitation: Invitation, status: String)
    fun trackGuestInvitationSent(invitation: GuestInvitationAnalyticsDto)
    fun trackGuestInvitationRevoked(invitation: GuestInvitationAnalyticsDto)
    fun trackGuestInvitationUpdated(invitation: GuestInvitationAnalyticsDto)

    /**
     * Only guestEmail is required; schedule, role and relationship may be null. Sent, revoked and
     * updated all use this one type.
     */
    data class GuestInvitationAnalyticsDto(
        val accessSchedule: AccessScheduleItem.ScheduleType?,
        val role: AccountRole.RoleType?,
        val relationship: GuestDetails?,
        val guestEmail: String
    )
}
