/*
 * Loads the account's invitation list by calling the scene API's getContacts and mapping each
 * returned item to an Invitation with AccountDataMapper.toAccount, keeping the order received. A
 * failure becomes an UnknownApiError that holds only the server message. Either the mapped list or
 * the error is delivered once through the callback.
 */
package myq.sdk.internal.api.invitation

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.Invitation
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_data.v6.AccountDataMapper
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

internal class InvitationListClient(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val myAccountInvitationV6Mapper: AccountDataMapper = AccountDataMapper(),
) : InvitationListApi {

    override fun loadInvitations(callback: (ApiResult<ApiError, List<Invitation>>) -> Unit) {
        networkClient.sceneApi
            .getContacts { result ->
                when (result) {
                    is MethodResult.Result.Success -> {
                        // An empty server list maps to an empty list and is still reported as
                        // success.
                        callback(ApiResult.Success(result.value.map { myAccountInvitationV6Mapper.toAccount(it) }))
                    }
                    is MethodResult.Result.Error -> {
                        ApiError.UnknownApiError(result.error.errorMessage)
                            .let { errorInfo ->
                                callback(ApiResult.Error(errorInfo))
                            }
                    }
                }.identity()
            }
    }
}
