/*
 * Describes one invitation to an account: who sent it, who it is for, the role offered, when it
 * expires and the access schedule that applies.
 */
package myq.sdk.data.model.account.invitation

import java.util.Date
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

data class AccountInvitation(
    val id: String,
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
) {
    /**
     * Delete, Extend and UpgradeToCoOwner carry only an account id and invitation id.
     * CreateInvitation has no ids and takes Schedule entries rather than whole AccessScheduleItem
     * values.
     */
    data class Delete(val accountId: String, val invitationId: String)
    data class Extend(val accountId: String, val invitationId: String)
    data class CreateInvitation(val name: String, val email: String, val role: AccountRole.RoleType, val accessSchedule: List<AccessScheduleItem.Schedule>)
    data class UpgradeToCoOwner(val accountId: String, val invitationId: String)
}
