/*
 * Maps the dealer response to AccountMyDealerV6. dealerId is passed through unchanged, and each
 * other missing string field becomes an empty string.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.account.AccountDealerResponse
import myq.sdk.data.model.v6.AccountMyDealerV6

internal class AccountV6Mapper {
    
    fun toAccount(networkModel: AccountDealerResponse) = AccountMyDealerV6(
        dealerId = networkModel.dealerId,
        name = networkModel.name ?: "",
        phone = networkModel.phone ?: "",
        altDealerId = networkModel.altDealerId ?: "",
        extDealerId = networkModel.extDealerId ?: "",
        techId = networkModel.techId ?: ""
    )
    
}
