/*
 * Assembles invitation analytics parameters by combining three smaller mappers for the schedule
 * type label, the inviting user's role name and the guest relationship, plus the guest email.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker

/**
 * Each collaborator defaults to a new instance and can be swapped through the constructor.
 */
internal class InvitationParamsMapper(
    private val accountRoleMapper: UserRoleMapper = UserRoleMapper(),
    private val relationshipMapper: GuestRelationshipMapper = GuestRelationshipMapper(),
    private val scheduleMapper: AccessScheduleTypeMapper = AccessScheduleTypeMapper()
) {
    fun toParams(data: InvitationAnalyticsTracker.GuestInvitationAnalyticsDto): Map<String, String> {

        // A mutable map is built so the relationship entry can be added afterwards; the schedule,
        // role and email keys are always present.
        return mutableMapOf(
            "schedule" to scheduleMapper.describe(data.accessSchedule),
            "inviting_user_role" to accountRoleMapper.getRoleName(data.role),
            "guest_email_address" to data.guestEmail
        ).apply {
            // When relationship is null the key is left out entirely, so the relationship mapper
            // never receives null from this path.
            data.relationship?.let { relationship ->
                put("relationship", relationshipMapper.toRelationshipType(relationship))
            }
        }
    }
}
