/*
 * Maps an accounts DTO entry to AccountV6. Missing strings become empty strings, and a missing
 * user limit, or a missing maxUsers block, becomes zero.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.accounts.AccountsV6Dto
import myq.sdk.data.model.v6.AccountV6

internal class AccountSummaryV6Mapper {

    fun toAccountSummary(networkModel: AccountsV6Dto.Account) = AccountV6(
        id = networkModel.id ?: "",
        createdBy = networkModel.createdBy ?: "",
        name = networkModel.name ?: "",
        maxUsers = AccountV6.MaxUsers(
            guests = networkModel.maxUsers?.guest ?: 0,
            coOwners = networkModel.maxUsers?.coOwner ?: 0
        )
    )

}
