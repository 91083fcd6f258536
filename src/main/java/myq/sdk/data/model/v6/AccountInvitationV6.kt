/*
 * An invitation to join an account. It holds the inviter's details, the invitee's name and email,
 * the role offered, an expiry Date, and the access schedule that would apply.
 */
package myq.sdk.data.model.v6

import java.util.Date
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

data class AccountInvitationV6(
    val id : String,
    val accountId: String,
    val accountName: String,
    val inviterFirstName: String,
    val inviterLastName: String,
    val inviterEmail: String,
    val name: String,
    val email: String,
    val role: AccountRole.RoleType,
    val expirationDate: Date,
    val accessSchedule: List<AccessScheduleItem>
)
