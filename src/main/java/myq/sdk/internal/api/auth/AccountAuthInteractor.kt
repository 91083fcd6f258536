/*
 * Builds the set of account updates for a session through two chained asynchronous calls. The
 * remote account check runs first, and its Boolean result is carried into the profile scope fetch,
 * whose result set gains one FlagUpdate holding that Boolean. Both stages report through the same
 * callback, and an ApiError from either stage is turned into an AuthOutcome by the private mapper.
 */
package myq.sdk.internal.api.auth

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.remote.AccountRemoteApi
import myq.sdk.internal.api.account.remote.AccountRemoteInteractor
import myq.sdk.internal.api.profile.ProfileApi
import myq.sdk.internal.api.profile.ProfileInteractor

class AccountAuthInteractor(
    private val profileInteractor: ProfileApi = ProfileInteractor(),
    private val accountInteractor: AccountRemoteApi = AccountRemoteInteractor(),
    private val networkHelper: NetworkHelper = NetworkHelper.getInstance(),
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : AuthSessionApi {
    override fun fetchSessionScopes(callback: (ApiResult<AuthOutcome, Set<AccountApi.AccountUpdate>>) -> Unit) {
        if (networkHelper.isConnected()) {
            accountInteractor.checkAccountExists {
                it.fold(
                    doError = { apiError -> callback(ApiResult.Error(apiError.mapError())) },
                    doSuccess = { validated -> fetchScopes(callback, validated) }
                )
            }
        } else {
            // When offline, no request is sent and the caller gets UnknownError, not the
            // RetryableError that a failed request would map to.
            callback(ApiResult.Error(AuthOutcome.UnknownError()))
        }
    }

    /**
     * Server URLs are reloaded before the callback runs; for example, scopes {A, B} with
     * usernameChanged true yield {A, B, FlagUpdate(true)}.
     */
    private fun fetchScopes(callback: (ApiResult<AuthOutcome, Set<AccountApi.AccountUpdate>>) -> Unit, usernameChanged: Boolean) {
        profileInteractor.fetchProfileScopes {
            it.fold(
                doError = { apiError -> callback(ApiResult.Error(apiError.mapError())) },
                doSuccess = { success ->
                    networkClient.reloadServerUrls()
                    callback(
                        ApiResult.Success(
                            success.plus(AccountApi.AccountUpdate.FlagUpdate(usernameChanged))
                        )
                    )
                }
            )
        }
    }

    /**
     * Because this when is used as an expression, it must cover every ApiError subtype, so adding
     * a subtype needs a branch here.
     */
    private fun ApiError.mapError(): AuthOutcome = when (this) {
        is ApiError.UnknownApiError -> AuthOutcome.GenericError(message)
        is ApiError.ServerApiError -> AuthOutcome.LockedError(message)
        is ApiError.NetworkApiError -> AuthOutcome.RetryableError(message)
    }
}
