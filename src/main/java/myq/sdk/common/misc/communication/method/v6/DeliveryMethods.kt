/*
 * Fetches the delivery locations for the current brand and maps them into DeliveryLocationV6
 * objects for the caller. getHubs builds a query map that holds the brand build id and passes it,
 * with a DeliveriesCallback, to the delivery API. That callback reports a thrown failure or an
 * unsuccessful response as an Error. Otherwise it maps every location through the owning
 * instance's mapper.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.delivery.DeliveryLocationsV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.delivery.DeliveryApi
import myq.sdk.common.brand.BrandSettings
import myq.sdk.common.misc.communication.method.v6.api.HubApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.DeliveryMapper
import myq.sdk.data.model.v6.DeliveryLocationV6

internal class DeliveryMethods @JvmOverloads constructor(
    private val remoteServiceDelivery: DeliveryApi,
    private val deliveryDtoMapper: DeliveryMapper = DeliveryMapper(),
): HubApi {

    /**
     * This is the query parameter name under which the brand id is sent.
     */
    private val brandIdKey = "brandId"

    override fun getHubs(callback: ((MethodResult.Result<out List<DeliveryLocationV6>>) -> Unit)?) {
        val map: MutableMap<String, String> = HashMap()
        // The id travels as text, so a build id of 7 is sent as "7".
        map[brandIdKey] = BrandSettings.buildId.toString()

        remoteServiceDelivery.fetchDeliveryInfo(
            map,
            DeliveriesCallback(callback, this)
        )
    }

    class DeliveriesCallback constructor(
        private val callback: ((MethodResult.Result<out List<DeliveryLocationV6>>) -> Unit)?,
        private val outer: DeliveryMethods
    ): RequestCallback<DeliveryLocationsV6Dto>() {

        override fun onError(throwable: Throwable) {
            callback?.invoke(
                MethodResult.Result.Error(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<DeliveryLocationsV6Dto>) {
            // Without a callback there is nobody to report to, so the locations are never mapped.
            if (callback == null) return
            val result: MethodResult.Result<out List<DeliveryLocationV6>>

            if (networkResponse.isSuccessful) {
                val dto = networkResponse.model
                if (dto != null)
                    // A missing deliveryLocations list gives Success with an empty list, while a
                    // missing body gives an Error. This lets a caller tell "no locations" apart
                    // from "no response body".
                    result = MethodResult.Result.Success(
                        dto.deliveryLocations?.map { location ->
                            outer.deliveryDtoMapper.toDelivery(location)
                        } ?: emptyList()
                    )
                else
                    result = MethodResult.Result.Error(
                        Communication.ApiResult(networkResponse)
                    )
            } else
                result = MethodResult.Result.Error(
                    Communication.ApiResult(networkResponse)
                )

            callback?.invoke(result)
        }
    }
}
