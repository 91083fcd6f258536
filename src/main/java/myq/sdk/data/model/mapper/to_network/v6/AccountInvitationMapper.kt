/*
 * Builds the create-invitation request from a domain invitation. The name and email are copied,
 * and the role is turned into its wire string by AccountRoleV6Mapper. Each access schedule is
 * converted by AccessScheduleMapper.toInvitationModel, keeping list order.
 */
package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationV6Dto
import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.mapper.from_network.v6.AccountRoleV6Mapper

/**
 * Both collaborators have default instances and can be replaced through the constructor.
 */
class AccountInvitationMapper(
    private val accountRoleV6Mapper: AccountRoleV6Mapper = AccountRoleV6Mapper(),
    private val accessScheduleItemCreateUpdateMapper: AccessScheduleMapper = AccessScheduleMapper(),
) {

    fun toNetworkInvitation(invitation: AccountInvitation.CreateInvitation): CreateAccountInvitationV6Dto {
        val name = invitation.name
        val email = invitation.email
        val role = accountRoleV6Mapper.toRoleString(invitation.role)
        // An empty schedule list gives an empty accessSchedules list.
        val schedule = invitation.accessSchedule.map {
            accessScheduleItemCreateUpdateMapper.toInvitationModel(it)
        }

        return CreateAccountInvitationV6Dto(
            name = name,
            email = email,
            role = role,
            accessSchedules = schedule,
        )
    }
}
