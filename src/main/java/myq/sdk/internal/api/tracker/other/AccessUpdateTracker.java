/*
 * Contract for analytics on changes to an existing user's access: updating a user and revoking
 * access. The two enums hold the event names and parameter keys as strings. Both track methods
 * take the role, the schedule type, a relationship string and a list of device strings.
 */
package myq.sdk.internal.api.tracker.other;

import java.util.List;

import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;

public interface AccessUpdateTracker {

    enum AccessUpdateEvent {
        UPDATE_USER("update_user"),
        REVOKE_USER_ACCESS("revoke_user_access");

        private final String value;

        AccessUpdateEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum AccessUpdateParam {
        NAME("name"),
        ROLE("role"),
        SCHEDULE("schedule"),
        PREVIOUS_SCHEDULE("previous_schedule"),
        ACCOUNT_USER_ID("account_user_id"),
        DEVICES("devices");

        private final String value;

        AccessUpdateParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Only the update call takes a previous schedule, matching the previous_schedule key;
     * revocation passes just the current schedule.
     */
    void trackUpdateUser(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, AccessScheduleItem.ScheduleType prevSchedule, String relationship, List<String> devices);

    void trackRevokeUserAccess(AccountRole.RoleType role, AccessScheduleItem.ScheduleType schedule, String relationship, List<String> devices);
}
