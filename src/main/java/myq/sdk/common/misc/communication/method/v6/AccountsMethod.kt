/*
 * Adapts the callback-based remote accounts service to the SDK's MethodResult callbacks for
 * listing, creating and updating accounts. Each public method forwards its arguments to the remote
 * service together with a private RequestCallback that translates the network outcome. A thrown
 * error or an unsuccessful response becomes an error or rejection wrapping an ApiResult, while a
 * usable response becomes a success value. Listing also maps each network account through the
 * injected mapper, which is why its callback is an inner class. No state is kept between calls.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.account.CreateAccount
import com.veldetro.network.framework.model.v6.account.CreateAccountResponse
import com.veldetro.network.framework.model.v6.account.UpdateAccount
import com.veldetro.network.framework.model.v6.accounts.AccountsV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.accounts.AccountsApi
import myq.sdk.common.misc.communication.method.v6.api.AccountApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccountSummaryV6Mapper
import myq.sdk.data.model.v6.AccountV6

internal class AccountsMethod @JvmOverloads constructor(
    private val accountRemoteService: AccountsApi,
    private val accountsV6DtoMapper: AccountSummaryV6Mapper = AccountSummaryV6Mapper()
) : AccountApi {

    override fun getAccounts(callback: ((MethodResult.Result<List<AccountV6>>) -> Unit)?) {
        accountRemoteService.listAccounts(
            AccountsListCallback(callback)
        )
    }

    override fun createAccount(
        data: CreateAccount,
        callback: (MethodResult.Result<CreateAccountResponse>) -> Unit
    ) {
        accountRemoteService.registerAccount(
            data,
            AccountUpdateCallback(callback)
        )
    }

    /**
     * Only the name is sent, wrapped in UpdateAccount; a null accountName is passed through as is.
     */
    override fun updateAccount(
        accountId: String,
        accountName: String?,
        callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) {
        accountRemoteService.updateAccount(
            accountId,
            UpdateAccount(accountName),
            AccountDeleteCallback(callback)
        )
    }

    private class AccountUpdateCallback(
        private val callback: (MethodResult.Result<CreateAccountResponse>) -> Unit
    ) : RequestCallback<CreateAccountResponse>() {
        override fun onError(throwable: Throwable) {
            callback(MethodResult.Result.Error(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<CreateAccountResponse>) {

            val model = networkResponse.model
            when {
                // A successful status with no body is still reported as an error, so Success
                // always carries a non-null CreateAccountResponse.
                networkResponse.isSuccessful && model != null ->
                    callback(MethodResult.Result.Success(model))
                else -> callback(MethodResult.Result.Error(ApiResult(networkResponse)))
            }
        }
    }

    private inner class AccountsListCallback(
        private val callback: ((MethodResult.Result<List<AccountV6>>) -> Unit)?
    ) : RequestCallback<AccountsV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AccountsV6Dto>) {
            // With no callback supplied, the response is not mapped at all.
            callback?.let {
                val result = when {
                    networkResponse.isSuccessful -> {

                        val model: AccountsV6Dto? = networkResponse.model

                        // A successful response whose accounts field is null yields Success with
                        // an empty list, but a null body yields Error.
                        model?.let {
                            MethodResult.Result.Success(
                                model.accounts?.map {
                                    accountsV6DtoMapper.toAccountSummary(it)
                                } ?: emptyList()
                            )
                        } ?: MethodResult.Result.Error(ApiResult(networkResponse))
                    }

                    else -> MethodResult.Result.Error(ApiResult(networkResponse))
                }

                callback?.invoke(result)
            }
        }
    }

    /**
     * Both outcomes share the Unsuccessful type: success is delivered as Empty.EMPTY and failure
     * as Rejected.
     */
    private class AccountDeleteCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(
                MethodResult.Unsuccessful.Rejected(
                    ApiResult(
                        throwable
                    )
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            when {
                // The Void body is never read; only the success flag decides which variant the
                // callback receives.
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }

        }
    }

}
