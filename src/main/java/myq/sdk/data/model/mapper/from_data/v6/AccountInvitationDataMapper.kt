/*
 * Copies an AccountInvitationV6 into an AccountInvitation field by field under the same names;
 * nothing is converted, defaulted or checked, so validation lies with whatever built the
 * AccountInvitationV6, such as InvitationV6Mapper.
 */
package myq.sdk.data.model.mapper.from_data.v6

import myq.sdk.data.model.account.invitation.AccountInvitation
import myq.sdk.data.model.v6.AccountInvitationV6

internal class AccountInvitationDataMapper {

    fun toInvitation(dataModel: AccountInvitationV6) = AccountInvitation(
        id = dataModel.id,
        accountId = dataModel.accountId,
        accountName = dataModel.accountName,
        inviterFirstName = dataModel.inviterFirstName,
        inviterLastName = dataModel.inviterLastName,
        inviterEmail = dataModel.inviterEmail,
        name = dataModel.name,
        email = dataModel.email,
        role = dataModel.role,
        expirationDate = dataModel.expirationDate,
        accessSchedule = dataModel.accessSchedule
    )
    
}
