/*
 * Fetches the user's contact id from the injected contact service and delivers it as a
 * Result<String>. The result is Success with the id, or Error wrapping an ApiResult. getToken
 * hands a new ContactIdCallback to the service call, and that callback decides the outcome.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.GetSalesforceContactIdResponseV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.SalesforceContactApi
import myq.sdk.common.misc.communication.method.v6.api.TokenApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult.Result

class SalesforceContactIdMethod(private val salesforceContactIdService: SalesforceContactApi) :
    TokenApi {
    override fun getToken(callback: (Result<String>) -> Unit) {
        salesforceContactIdService.getSalesforceContactId(
            ContactIdCallback(callback)
        )
    }

    class ContactIdCallback(
        private val callback: (Result<String>) -> Unit,
    ) : RequestCallback<GetSalesforceContactIdResponseV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback(Result.Error(ApiResult(throwable)))
        }

        /**
         * Success needs both isSuccessful and a non-null model. A successful response without a
         * model falls through to an Error built from the response. The early return keeps the
         * callback from being invoked twice.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<GetSalesforceContactIdResponseV6Dto>) {
            if (networkResponse.isSuccessful) {
                val response = networkResponse.model
                if (response != null) {
                    callback(Result.Success(response.contactId))
                    return
                }
            }

            callback(Result.Error(ApiResult(networkResponse)))
        }
    }
}
