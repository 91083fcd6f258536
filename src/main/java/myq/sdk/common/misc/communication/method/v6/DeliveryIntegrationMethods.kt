/*
 * Connects the delivery-integration network API to the SDK's result callbacks. Each public method
 * passes its argument to the remote service along with a nested RequestCallback, and that callback
 * later turns the network outcome into a MethodResult.Result. A thrown failure reaches onError and
 * becomes an Error that wraps the throwable. A completed response reaches onSuccess, where only a
 * successful status can produce Success. For the eligible-partners lookup, the callback keeps a
 * reference back to this instance so it can use the instance's mapper to turn the DTO into a
 * DeliveryIntegrationV6.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.deliveryintegration.DeliveryIntegrationApi
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.communication.method.v6.api.DeviceStatusApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.DeliveryIntegrationMapper
import myq.sdk.data.model.v6.DeliveryIntegrationV6

internal class DeliveryIntegrationMethods @JvmOverloads constructor(
    private val remoteService: DeliveryIntegrationApi,
    private val deliveryIntegrationV6DtoMapper: DeliveryIntegrationMapper = DeliveryIntegrationMapper(),
    private val crashlytics: ResponseCallback = MyQTools.crashlytics
): DeviceStatusApi {

    /**
     * Success carries Unit, so the caller learns only whether the link request was accepted, not
     * any details about the linked partner.
     */
    override fun linkDeliveryPartner(partner: String, callback: (MethodResult.Result<Unit>) -> Unit) {
        remoteService.linkDeliveryPartner(
            partner,
            ActivatePartnerCallback(callback)
        )
    }

    /**
     * The callback may be null. The request is still sent, but the response is then dropped
     * without being mapped.
     */
    override fun getEligibleDeliveryPartners(
        postalCode: String,
        callback: ((MethodResult.Result<DeliveryIntegrationV6>) -> Unit)?
    ) {
        remoteService.getEligibleDeliveryPartners(
            postalCode,
            GetPartnerByPostalCodeCallback(callback, this)
        )
    }

    class GetPartnerByPostalCodeCallback constructor(
        private val callback: ((MethodResult.Result<DeliveryIntegrationV6>) -> Unit)?,
        private val outer: DeliveryIntegrationMethods
    ): RequestCallback<DeliveryEligiblePartnersV6Dto>() {

        override fun onError(throwable: Throwable) {
            callback?.invoke(
                MethodResult.Result.Error(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<DeliveryEligiblePartnersV6Dto>) {
            // With no callback there is nobody to report to, so the DTO is never mapped.
            if (callback == null) return
            val result: MethodResult.Result<DeliveryIntegrationV6>
            if (networkResponse.isSuccessful) {
                val dto = networkResponse.model
                // A successful status with no parsed body is still reported as an Error built from
                // the response, so Success always carries a mapped DeliveryIntegrationV6.
                result = if (dto != null) {
                    MethodResult.Result.Success(
                        outer.deliveryIntegrationV6DtoMapper.toDeliveryIntegration(dto)
                    )
                } else {
                    MethodResult.Result.Error(
                        Communication.ApiResult(networkResponse)
                    )
                }
            } else {
                result = MethodResult.Result.Error(
                    Communication.ApiResult(networkResponse)
                )
            }
            callback?.invoke(result)
        }
    }

    class ActivatePartnerCallback constructor(
        private val callback: (MethodResult.Result<Unit>) -> Unit
    ): RequestCallback<Unit>() {

        override fun onError(throwable: Throwable) {
            callback(
                MethodResult.Result.Error(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Unit>) {
            // A response that completes but has an unsuccessful status becomes an Error wrapping
            // the response, not the throwable that onError would wrap.
            if (networkResponse.isSuccessful)
                callback(MethodResult.Result.Success(Unit))
            else
                callback(
                    MethodResult.Result.Error(
                        Communication.ApiResult(networkResponse)
                    )
                )
        }
    }
}
