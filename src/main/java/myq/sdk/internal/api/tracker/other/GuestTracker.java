/*
 * Contract for analytics on guest invitations: sending, resending, updating and revoking.
 * GuestEvent and GuestParam carry the event and key strings, and GuestRelationship holds the
 * relationship values.
 */
package myq.sdk.internal.api.tracker.other;

import java.util.List;

import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.data.model.invitation.guest_details.GuestDetails;

public interface GuestTracker {

    enum GuestEvent {
        SEND_INVITATION("send_invitation"),
        RESEND_INVITATION("resend_invitation"),
        UPDATE_INVITATION("update_invitation"),
        REVOKE_INVITATION("revoke_invitation");

        private final String value;

        GuestEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum GuestParam {
        NAME("name"),
        ROLE("role"),
        SCHEDULE("schedule"),
        PREVIOUS_SCHEDULE("previous_schedule"),
        RELATIONSHIP("relationship"),
        RELATIONSHIP_OTHER_VALUE("relationship_other_value"),
        INVITATION_ID("invitation_id"),
        DEVICES("devices");

        private final String value;

        GuestParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * The values are lowercase strings, and family, friend and other are the only ones offered.
     */
    enum GuestRelationship {
        FAMILY("family"),
        FRIEND("friend"),
        OTHER("other");

        private final String value;

        GuestRelationship(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Sending takes a relationship string and resending takes a GuestDetails object, while update
     * and revoke take an invitation id, so each call carries different identifying data.
     */
    void trackSendInvitation(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, String relationship, List<String> devices);

    void trackResendInvitation(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, GuestDetails guestDetails, List<String> devices);

    /**
     * Only the update call has a previous schedule, for the previous_schedule key; the other three
     * calls pass the current schedule alone.
     */
    void trackUpdateInvitation(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, AccessScheduleItem.ScheduleType prevSchedule, String invitationId, List<String> devices);

    void trackRevokeInvitation(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, String invitationId, List<String> devices);
}
