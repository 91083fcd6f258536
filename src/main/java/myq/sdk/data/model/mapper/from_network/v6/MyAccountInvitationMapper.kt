/*
 * Maps a received account invitation into MyAccountInvitationV6 and fails at once on the two
 * fields it cannot default: the role and the expiration date. The role mapper, date parser and
 * schedule mapper come in through the constructor with default instances, so other instances can
 * be supplied.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.myaccountinvitations.MyAccountInvitationsV6Dto as MyAccountInvitationV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.v6.MyAccountInvitationV6

internal class MyAccountInvitationMapper(
    private val accountRoleV6Mapper: AccountRoleV6Mapper = AccountRoleV6Mapper(),
    private val accessScheduleV6DtoMapper: AccessScheduleV6Mapper = AccessScheduleV6Mapper(),
    private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter()
) {

    sealed class MappingException(message: String) : IllegalArgumentException(message) {

        class UnsupportedRoleException(role: String?) : MappingException("Unsupported role: $role")

        class WrongExpirationDateException(expirationDate: String?) :
            MappingException("Wrong expiration date: $expirationDate")
    }

    fun toInvitation(networkModel: MyAccountInvitationV6Dto.MyAccountInvitation): MyAccountInvitationV6 {

        // Throws UnsupportedRoleException when the role is null or when fromRoleString cannot
        // resolve it.
        val role = networkModel.role?.let(accountRoleV6Mapper::fromRoleString)
            ?: throw MappingException.UnsupportedRoleException(networkModel.role)

        // Text fields default to empty strings and missing schedules to an empty list. The
        // expiration date instead throws WrongExpirationDateException when it is null, or when
        // parseFallback or its date is null.
        return MyAccountInvitationV6(
            id = networkModel.id.orEmpty(),
            accountId = networkModel.accountId.orEmpty(),
            accountName = networkModel.accountName.orEmpty(),
            inviterFirstName = networkModel.inviterFirstName.orEmpty(),
            inviterLastName = networkModel.inviterLastName.orEmpty(),
            role = role,
            expirationDate = networkModel
                .expirationDate
                ?.let(stringDateFormatter::parseFallback)
                ?.date
                ?: throw MappingException.WrongExpirationDateException(networkModel.expirationDate),
            accessSchedule = networkModel.accessSchedules?.map(accessScheduleV6DtoMapper::mapMyInvitationSchedule) ?: emptyList()
        )
    }
}
