/*
 * Carries one invitation to an account with its inviter, offered role and access schedule.
 */
package myq.sdk.data.model.v6

import java.util.Date
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

/**
 * Date is mutable and copy() is shallow, so copies share one expirationDate object.
 */
data class MyAccountInvitationV6(
    val id: String,
    val accountId: String,
    val accountName: String,
    val inviterFirstName: String,
    val inviterLastName: String,
    val role: AccountRole.RoleType,
    val expirationDate: Date,
    val accessSchedule: List<AccessScheduleItem>
)
