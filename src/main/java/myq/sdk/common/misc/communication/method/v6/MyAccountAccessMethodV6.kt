/*
 * Requests the account access list from the v6 service and hands back a Result of mapped
 * MyAccountAccessV6 values through an optional callback. The nested callback checks the response
 * and maps each entry with the outer instance's mapper. It reports mapping failures to the
 * injected ResponseCallback before turning them into Result.Error.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myaccountaccess.MyAccountAccessV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.accounts.MyAccountAccessApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.SubscriptionApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult.Result
import myq.sdk.data.model.mapper.from_network.v6.MyAccountAccessMapper
import myq.sdk.data.model.mapper.from_network.v6.MyAccountAccessMapper.MappingException.UnsupportedRoleException
import myq.sdk.data.model.v6.MyAccountAccessV6

/**
 * By default, mapping exceptions go to MyQTools.crashlytics, and the constructor parameter lets
 * another ResponseCallback be supplied.
 */
internal class MyAccountAccessMethodV6 @JvmOverloads constructor(
    private val myAccountAccessRemoteService: MyAccountAccessApi,
    private val myAccountAccessV6DtoMapper: MyAccountAccessMapper = MyAccountAccessMapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics,
) : SubscriptionApi {

    override fun getSubscriptions(callback: ((Result<List<MyAccountAccessV6>>) -> Unit)?) {
        myAccountAccessRemoteService.getMyAccountAccess(MyAccountsCallback(callback, this))
    }

    class MyAccountsCallback(
        private val callback: ((Result<List<MyAccountAccessV6>>) -> Unit)?,
        private val outer: MyAccountAccessMethodV6,
    ) : RequestCallback<MyAccountAccessV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(
                Result.Error(Communication.ApiResult(throwable)),
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<MyAccountAccessV6Dto>) {
            // The request is sent even when the callback is null. In that case the response is
            // neither checked nor mapped, and no mapping error reaches crashlytics.
            val callback = callback ?: return
            callback(
                if (networkResponse.isSuccessful) {
                    if (networkResponse.model == null) {
                        Result.Error(Communication.ApiResult(networkResponse))
                    } else {
                        try {
                            // A null myAccountAccess list is treated as empty, so the caller gets
                            // Success with an empty list rather than an error.
                            val isNull = networkResponse.model!!.myAccountAccess ?: emptyList()
                            // If any entry throws during mapping, the whole list is lost and the
                            // catch below returns Error. For example, one unsupported role among
                            // five entries yields no entries at all.
                            val mapped = isNull.map {
                                outer.myAccountAccessV6DtoMapper.toMyAccountAccess(it)
                            }

                            // Success is passed to the outer callback call, which runs outside
                            // the mapping error handling.
                            Result.Success(mapped)
                        } catch (exception: Exception) {
                            // Only UnsupportedRoleException is also logged, but every exception
                            // caught here is still sent to crashlytics and returned as Error.
                            if (exception is UnsupportedRoleException) {
                                Logger.errorMessage("Error on my access mapping: ${exception.message}")
                            }
                            outer.crashlytics.onException(exception)
                            Result.Error(Communication.ApiResult(exception))
                        }
                    }
                } else {
                    Result.Error(Communication.ApiResult(networkResponse))
                },
            )
        }
    }
}
