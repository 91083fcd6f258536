/*
 * Copies a MyAccountInvitationV6 field by field into an Invitation, renaming accountName to
 * fromAccount and the inviter names to owner names, without converting or checking anything.
 */
package myq.sdk.data.model.mapper.from_data.v6

import myq.sdk.data.model.Invitation
import myq.sdk.data.model.v6.MyAccountInvitationV6

class AccountDataMapper {
    
    fun toAccount(dataModel: MyAccountInvitationV6) = Invitation(
        id = dataModel.id,
        accountId = dataModel.accountId,
        fromAccount = dataModel.accountName,
        expirationDate = dataModel.expirationDate,
        role = dataModel.role,
        accessSchedule = dataModel.accessSchedule,
        ownerFirstName = dataModel.inviterFirstName,
        ownerLastName = dataModel.inviterLastName
    )
    
}
