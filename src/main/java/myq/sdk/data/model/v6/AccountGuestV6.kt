/*
 * One guest of an account: who they are, their role, their user id, a creation date kept as a raw
 * string, and their access schedule.
 */
package myq.sdk.data.model.v6

import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

internal data class AccountGuestV6(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val roleType: AccountRole.RoleType,
    val userId: String,
    val createdDate: String,
    val accessSchedule: List<AccessScheduleItem>
)
