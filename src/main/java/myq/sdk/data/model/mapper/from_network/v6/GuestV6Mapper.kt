/*
 * Turns one AccountGuest DTO into AccountGuestV6. The role string goes to AccountRoleV6Mapper and
 * each access schedule goes to AccessScheduleV6Mapper.mapGuestSchedule. Missing text fields become
 * empty strings and a missing schedule list becomes empty, but the role is required.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.accountguests.AccountGuests
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.v6.AccountGuestV6

internal class GuestV6Mapper(
    private val accountRoleV6Mapper: AccountRoleV6Mapper = AccountRoleV6Mapper(),
    private val accessScheduleV6Mapper: AccessScheduleV6Mapper = AccessScheduleV6Mapper()
) {
    
    /**
     * Throws UnsupportedRole when the role is null, "no_account" or unknown, because
     * fromRoleString returns null for those. A ScheduleException from any schedule propagates
     * unchanged, so one bad schedule fails the whole guest. createdDate stays a raw string and is
     * not parsed.
     */
    fun toGuest(networkModel: AccountGuests.AccountGuest): AccountGuestV6 {
        
        // # 1 step #
        
        val finalGuestId: String = networkModel.id ?: ""
        
        // # 2 step #
        
        val finalFirstName: String = networkModel.firstName ?: ""
        
        // # 3 step #
        
        val finalLastName: String = networkModel.lastName ?: ""
        
        // # 4 step #
        
        val finalEmail: String = networkModel.email ?: ""
        
        // # 5 step #
        
        val finalRoleType: AccountRole.RoleType = networkModel.role?.let { string ->
            accountRoleV6Mapper.fromRoleString(string)
        } ?: throw GuestMapperException.UnsupportedRole(role = networkModel.role)
        
        // # 6 step #
        
        val finalUserId: String = networkModel.userId ?: ""
        
        // # 7 step #
        
        val finalCreatedDate: String = networkModel.createdDate ?: ""
        
        // # 8 step #
        
        val finalAccessSchedules: List<AccessScheduleItem> = networkModel.accessSchedules?.map { schedule ->
            accessScheduleV6Mapper.mapGuestSchedule(schedule)
        } ?: emptyList()
        
        return AccountGuestV6(
            id = finalGuestId,
            firstName = finalFirstName,
            lastName = finalLastName,
            email = finalEmail,
            roleType = finalRoleType,
            userId = finalUserId,
            createdDate = finalCreatedDate,
            accessSchedule = finalAccessSchedules
        )
        
    }
    
    /**
     * An IllegalArgumentException subtype whose message shows the raw role; a missing role gives
     * "Unsupported account guest role: null".
     */
    sealed class GuestMapperException(override val message: String?) : IllegalArgumentException(message) {
        class UnsupportedRole(role: String?) : GuestMapperException("Unsupported account guest role: $role")
    }
    
}
