/*
 * Adapts GdprApi to the NotificationToggleApi interface by turning each RequestCallback outcome
 * into a MethodResult passed to a Kotlin function callback. Transport errors and unsuccessful
 * responses both become error values wrapping an ApiResult, so the caller sees a single shape of
 * failure.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.userservice.Terms
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.GdprApi
import myq.sdk.common.misc.communication.method.v6.api.NotificationToggleApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult

internal class GdprMethod(private val gDPRV6Service: GdprApi) : NotificationToggleApi {

    override fun getNotificationsEnabled(callback: (MethodResult.Result<Boolean>) -> Unit) {
        gDPRV6Service.getGdprComplianceStatus(object: RequestCallback<Terms>() {
            override fun onError(throwable: Throwable) {
                callback(MethodResult.Result.Error(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Terms>) {
                val terms = networkResponse.model
                // Success needs both a successful response and a body. The reported flag is the
                // terms' isTermsAccepted.
                val result = if (networkResponse.isSuccessful && terms != null)
                    MethodResult.Result.Success(terms.isTermsAccepted)
                else
                    MethodResult.Result.Error(ApiResult(networkResponse))

                callback(result)
            }

        })
    }

    override fun disableNotifications(callback: (MethodResult.Unsuccessful) -> Unit) {
        gDPRV6Service.acceptGdprTerms(object: RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                callback(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                val result =
                    if (networkResponse.isSuccessful)
                        // Success carries no payload, so the shared EMPTY value stands for it.
                        MethodResult.Unsuccessful.Empty.EMPTY
                    else
                        MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse))

                callback(result)
            }

        })
    }

}
