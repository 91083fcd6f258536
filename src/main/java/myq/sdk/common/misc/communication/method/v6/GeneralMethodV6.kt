/*
 * Fetches region content for a name and brand through GeneralRegionApi and returns its payload as
 * the confirmation code. The nested GeneralInfoCallback turns the outcome into Success with the
 * payload, or into Error wrapping the thrown error or the response.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto
import com.veldetro.network.framework.service.api.v6.general.GeneralRegionApi
import myq.sdk.common.misc.communication.method.v6.api.ConfirmationCodeApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult

internal class GeneralMethodV6(private val authenticatedGeneralV6Service: GeneralRegionApi): ConfirmationCodeApi {
    override fun getConfirmationCode(name: String, brand: String, callback: (MethodResult.Result<String>) -> Unit) {
        authenticatedGeneralV6Service.getRegionContent(name, brand, GeneralInfoCallback(callback))
    }

    /**
     * The callback is non-null, so every outcome reaches the caller.
     */
    class GeneralInfoCallback(private val callback: (MethodResult.Result<String>) -> Unit) : RequestCallback<RegionContentV6Dto>()  {
        override fun onError(throwable: Throwable) {
            callback.invoke(MethodResult.Result.Error(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<RegionContentV6Dto>) {
            val apiErr = when {
                // The return inside let exits onSuccess right after Success is delivered. A
                // successful response with a null model becomes Error, as does any unsuccessful
                // one, and both reach the single invoke below.
                networkResponse.isSuccessful -> networkResponse.model?.let {
                    return callback.invoke(MethodResult.Result.Success(it.payload))
                } ?: MethodResult.Result.Error(ApiResult(networkResponse))

                else -> MethodResult.Result.Error(ApiResult(networkResponse))
            }
            callback.invoke(apiErr)
        }
    }
}
