package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deliveryservice.body.UpdateDeliverySettingsBody
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliveryLocationsDto
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliverySettingsDTO
import com.veldetro.network.framework.network.retrofit.DeliverySettingsService
import javax.inject.Inject

/**
 * A thin wrapper over the v5 delivery settings API. Responses and failures reach the caller only
 * through the callback.
 */
internal class DeliveryService : ApiService() {

    @Inject
    internal lateinit var deliveryServiceV5: DeliverySettingsService

    init {
        FrameworkComponentHolder.getComponent().inject(this)
    }

    internal fun getDeliverySettings(networkCallback: RequestCallback<DeliverySettingsDTO>) {
        enqueueCall(
            call = deliveryServiceV5.getDeliverySettings(),
            callback = networkCallback,
            classOfT = DeliverySettingsDTO::class.java,
            callMethodName = "getDeliverySettings"
        )
    }

    /**
     * params are passed unchanged as the query map. The result is reported under the call name
     * "getDeliveryLocationsList", not the method name.
     */
    internal fun getDeliveryLocations(params: Map<String, String>, callback: RequestCallback<DeliveryLocationsDto>) {
        enqueueCall(
            call = deliveryServiceV5.getPartnerLocations(queryMap = params),
            callback = callback,
            classOfT = DeliveryLocationsDto::class.java,
            callMethodName = "getDeliveryLocationsList"
        )
    }

    /**
     * Settings are addressed by lock serial number. Void means no response body is read.
     */
    internal fun updateLockDeliverySettings(
        lockSerialNumber: String,
        updateDeliverySettingsBody: UpdateDeliverySettingsBody,
        networkCallback: RequestCallback<Void>
    ) {

        enqueueCall(
            call = deliveryServiceV5.updateLockDeliverySettings(lockSerialNumber, updateDeliverySettingsBody),
            callback = networkCallback,
            classOfT = Void::class.java,
            callMethodName = "updateLockDeliverySettings"
        )
    }
}
