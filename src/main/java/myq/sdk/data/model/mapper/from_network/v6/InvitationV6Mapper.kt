/*
 * Converts both invitation network DTOs, a listed AccountInvitation and the response to creating
 * one, into the same AccountInvitationV6 model. Both methods follow the same eleven steps.
 * Optional text fields default to empty strings, and the role goes through AccountRoleV6Mapper.
 * The expiration date is required and is parsed with IsoDateFormatter. Schedules go to the
 * matching AccessScheduleV6Mapper method. Here only the role and the expiration date can make
 * mapping fail, each with its own InvitationMapperException; schedule errors arrive as
 * ScheduleException.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.accountinvitations.AccountInvitations
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationResponseV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.v6.AccountInvitationV6
import java.util.Date

/**
 * The default schedule mapper builds its own IsoDateFormatter, separate from the one held here.
 * All three collaborators default to new instances and can be replaced by passing others.
 */
internal class InvitationV6Mapper(
    private val accountRoleV6Mapper: AccountRoleV6Mapper = AccountRoleV6Mapper(),
    private val accessScheduleV6DtoMapper: AccessScheduleV6Mapper = AccessScheduleV6Mapper(),
    private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter()
) {

    /**
     * Steps run in order. A bad role is reported before a missing expiration date, and both are
     * reported before any schedule is parsed. For example, role "Guest" with no expirationDate
     * throws UnsupportedExpirationDate with the message "Unsupported expiration date: null". The
     * elvis also throws, naming the raw string, for any null date that parseFallback yields.
     */
    fun toInvitation(networkModel: AccountInvitations.AccountInvitation): AccountInvitationV6 {
        
        // # 1 step #
        
        val finalInvitationId: String = networkModel.id ?: ""
        
        // # 2 step #
        
        val finalAccountId: String = networkModel.accountId ?: ""
        
        // # 3 step #
        
        val finalAccountName: String = networkModel.accountName ?: ""
        
        // # 4 step #
        
        val finalInviterFirstName: String = networkModel.inviterFirstName ?: ""
        
        // # 5 step #
        
        val finalInviterLastName: String = networkModel.inviterLastName ?: ""
        
        // # 6 step #
        
        val finalInviterEmail: String = networkModel.inviterEmail ?: ""
        
        // # 7 step #
        
        val finalGuestName: String = networkModel.name ?: ""
        
        // # 8 step #
        
        val finalEmail: String = networkModel.email ?: ""
        
        // # 9 step #
        
        val finalRole: AccountRole.RoleType = networkModel.role?.let { string ->
            accountRoleV6Mapper.fromRoleString(string)
        } ?: throw InvitationMapperException.UnsupportedRole(role = networkModel.role)
        
        // # 10 step #
        
        val finalExpirationDate: Date = networkModel.expirationDate?.let { date ->
            stringDateFormatter.parseFallback(date).date
        } ?: throw InvitationMapperException.UnsupportedExpirationDate(expirationDate = networkModel.expirationDate)
        
        // # 11 step #
        
        val finalAccessSchedules: List<AccessScheduleItem> = networkModel.accessSchedules?.map { schedule ->
            accessScheduleV6DtoMapper.mapInvitationSchedule(schedule)
        } ?: emptyList()
        
        // The field names match AccountInvitationDataMapper, which copies this model onward one to
        // one.
        return AccountInvitationV6(
            id = finalInvitationId,
            accountId = finalAccountId,
            accountName = finalAccountName,
            inviterFirstName = finalInviterFirstName,
            inviterLastName = finalInviterLastName,
            inviterEmail = finalInviterEmail,
            name = finalGuestName,
            email = finalEmail,
            role = finalRole,
            expirationDate = finalExpirationDate,
            accessSchedule = finalAccessSchedules
        )
        
    }
    
    /**
     * Same steps as toInvitation, applied to the create-invitation response. Only the DTO type and
     * the schedule method, mapInvitationSummarySchedule, differ. Keep both methods in step when
     * changing either.
     */
    fun toInvitationSummary(networkModel: CreateAccountInvitationResponseV6Dto): AccountInvitationV6 {
        
        // # 1 step #
        
        val finalInvitationId: String = networkModel.id ?: ""
        
        // # 2 step #
        
        val finalAccountId: String = networkModel.accountId ?: ""
        
        // # 3 step #
        
        val finalAccountName: String = networkModel.accountName ?: ""
        
        // # 4 step #
        
        val finalInviterFirstName: String = networkModel.inviterFirstName ?: ""
        
        // # 5 step #
        
        val finalInviterLastName: String = networkModel.inviterLastName ?: ""
        
        // # 6 step #
        
        val finalInviterEmail: String = networkModel.inviterEmail ?: ""
        
        // # 7 step #
        
        val finalGuestName: String = networkModel.name ?: ""
        
        // # 8 step #
        
        val finalEmail: String = networkModel.email ?: ""
        
        // # 9 step #
        
        val finalRole: AccountRole.RoleType = networkModel.role?.let { string ->
            accountRoleV6Mapper.fromRoleString(string)
        } ?: throw InvitationMapperException.UnsupportedRole(role = networkModel.role)
        
        // # 10 step #
        
        val finalExpirationDate: Date = networkModel.expirationDate?.let { date ->
            stringDateFormatter.parseFallback(date).date
        } ?: throw InvitationMapperException.UnsupportedExpirationDate(expirationDate = networkModel.expirationDate)
        
        // # 11 step #
        
        val finalAccessSchedules: List<AccessScheduleItem> = networkModel.accessSchedules?.map { schedule ->
            accessScheduleV6DtoMapper.mapInvitationSummarySchedule(schedule)
        } ?: emptyList()
        
        // The summary produces the same model as a listed invitation, so callers cannot tell which
        // DTO it came from.
        return AccountInvitationV6(
            id = finalInvitationId,
            accountId = finalAccountId,
            accountName = finalAccountName,
            inviterFirstName = finalInviterFirstName,
            inviterLastName = finalInviterLastName,
            inviterEmail = finalInviterEmail,
            name = finalGuestName,
            email = finalEmail,
            role = finalRole,
            expirationDate = finalExpirationDate,
            accessSchedule = finalAccessSchedules
        )
        
    }
    
    /**
     * IllegalArgumentException subtypes whose messages carry the raw offending value, or "null"
     * when the field was missing.
     */
    sealed class InvitationMapperException(override val message: String?) : IllegalArgumentException(message) {
        /**
         * Also thrown for "no_account" and unknown roles, since fromRoleString returns null for
         * them.
         */
        class UnsupportedRole(role: String?) : InvitationMapperException("Unsupported role: $role")
        class UnsupportedExpirationDate(expirationDate: String?) :
            InvitationMapperException("Unsupported expiration date: $expirationDate")
    }

}
