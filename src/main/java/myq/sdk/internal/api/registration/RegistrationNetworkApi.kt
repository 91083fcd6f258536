/*
 * Creates a user account through the network client's profile API and reports the outcome as an
 * ApiResult. registerAccount first maps the UserRegistration into a CreateAccountV6Dto and sends
 * it with createUser. It then turns the client's Empty or Rejected result into Success(true) or a
 * RegistrationFailure.
 */
package myq.sdk.internal.api.registration

import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.UserRegistration
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.to_network.v6.AccountProfileMapper
import myq.sdk.external.api.registration.RegistrationResult
import myq.sdk.internal.api.ApiResult

internal class RegistrationNetworkApi(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : RegistrationApi {

    override fun registerAccount(
        user: UserRegistration,
        callback: (ApiResult<RegistrationResult, Boolean>) -> Unit
    ) {
        // The mapping runs synchronously on the caller's thread before any request is sent, using
        // a new mapper instance on each call.
        val createAccountDto: CreateAccountV6Dto =
            AccountProfileMapper().toNetworkProfile(user)
        // The when is the receiver of identity(), so as an expression it must cover both
        // MethodResult.Unsuccessful subtypes.
        networkClient.userProfileApi.createUser(createAccountDto) { result ->
            (
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> {
                        // Empty carries no value, so success is the constant true.
                        callback(ApiResult.Success(true))
                    }

                    is MethodResult.Unsuccessful.Rejected -> {
                        // Unlike the privacy API's UnknownApiError mapping, this keeps both the
                        // errorCode and the errorMessage from the rejection.
                        callback(
                            ApiResult.Error(
                                RegistrationResult.RegistrationFailure(
                                    result.error.errorCode,
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            ).identity()
        }
    }
}
