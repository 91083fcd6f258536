package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.Invitation
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.InvitationParamsMapper

internal class GuestInvitationTracker(
    private val tracker: Tracker2,
    private val guestInvitationMapper: InvitationParamsMapper = InvitationParamsMapper(),
) : InvitationAnalyticsTracker {
    /**
     * Sent, revoked and updated events all use the same mapper, so their parameters have the same
     * shape and differ only by event name.
     */
    override fun trackGuestInvitationSent(invitation: InvitationAnalyticsTracker.GuestInvitationAnalyticsDto) {
        val params = guestInvitationMapper.toParams(invitation)
        tracker.trackEvent(EVENT_NAME_SENT, params)
    }

    override fun trackGuestInvitationRevoked(invitation: InvitationAnalyticsTracker.GuestInvitationAnalyticsDto) {
        val params = guestInvitationMapper.toParams(invitation)
        tracker.trackEvent(EVENT_NAME_REVOKED, params)
    }

    override fun trackGuestInvitationUpdated(invitation: InvitationAnalyticsTracker.GuestInvitationAnalyticsDto) {
        val params = guestInvitationMapper.toParams(invitation)
        tracker.trackEvent(EVENT_NAME_UPDATED, params)
    }

    override fun trackInvitationStatus(
        invitation: Invitation,
        other: String,
    ) {
        // Only the first access schedule's type is used, and it is null when there are none.
        // relationship is always null here, and `other` is sent as the guest email value.
        val analyticsDto = InvitationAnalyticsTracker.GuestInvitationAnalyticsDto(
            accessSchedule = invitation.accessSchedule.firstOrNull()?.scheduleType,
            role = invitation.role,
            relationship = null,
            guestEmail = other,
        )
        val params = guestInvitationMapper.toParams(analyticsDto)
        // Every status value is reported under EVENT_NAME_ACTIVATED, whatever `other` holds.
        tracker.trackEvent(EVENT_NAME_ACTIVATED, params)
    }

    private companion object {
        private const val EVENT_NAME_SENT = "myq_guest_invite_sent"
        private const val EVENT_NAME_REVOKED = "myq_guest_invite_revoked"
        private const val EVENT_NAME_UPDATED = "myq_guest_invite_update"
        private const val EVENT_NAME_ACTIVATED = "myq_guest_invite_accepted"
    }
}
