/*
 * Looks up delivery partner locations by passing the caller's query map unchanged to the injected
 * client's getPartnerLocations. The resulting call goes through ApiService's enqueueCall with the
 * callback and DeliveryLocationsV6Dto as the expected type.
 */
package com.veldetro.network.framework.service.v6.delivery

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.delivery.DeliveryLocationsV6Dto
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.delivery.DeliveryApi as DeliveryServiceApi
import javax.inject.Inject

internal class DeliveryService : ApiService(), DeliveryServiceApi {
    init {
        // The DI component fills in the injected API client
        FrameworkComponentHolder.getComponent().injectDeliveryService(this)
    }

    @Inject
    lateinit var api: com.veldetro.network.framework.network.retrofit.v6.delivery.DeliveryApi

    /**
     * Takes no ApiVersion or account id, unlike the other v6 services; the map is the only
     * argument given to the client.
     */
    override fun fetchDeliveryInfo(params: Map<String, String>, callback: RequestCallback<DeliveryLocationsV6Dto>) {
        enqueueCall(api.getPartnerLocations(params), callback, DeliveryLocationsV6Dto::class.java, "getDeliveryLocationsList")
    }
}
