/*
 * Wraps three delivery requests. Each method builds a call on the injected DeliverySettingsService
 * and passes it to the inherited enqueueCall, together with the callback, the response class and a
 * label. Unlike the camera and door-opener services, no method here takes or forwards an
 * ApiVersion.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deliveryservice.body.UpdateDeliverySettingsBody
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliveryLocationsDto
import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliverySettingsDTO
import com.veldetro.network.framework.network.retrofit.DeliverySettingsService
import javax.inject.Inject

class DeliveryService : ApiService() {

    @Inject
    internal lateinit var deliveryServiceV5: DeliverySettingsService

    init {
        FrameworkComponentHolder.getComponent().injectDeliveryService(this)
    }

    internal fun getDeliverySettings(networkCallback: RequestCallback<DeliverySettingsDTO>) {
        enqueueCall(
            deliveryServiceV5.getDeliverySettings(),
            networkCallback,
            DeliverySettingsDTO::class.java,
            "getDeliverySettings"
        )
    }

    /**
     * params goes to getPartnerLocations unchanged, and the label passed is
     * getDeliveryLocationsList rather than the method name.
     */
    internal fun getDeliveryLocations(params: Map<String, String>, callback: RequestCallback<DeliveryLocationsDto>) {
        enqueueCall(
            deliveryServiceV5.getPartnerLocations(params),
            callback,
            DeliveryLocationsDto::class.java,
            "getDeliveryLocationsList"
        )
    }

    /**
     * Void::class.java is passed to match RequestCallback<Void>, and the body object goes to the
     * API exactly as given.
     */
    internal fun updateLockDeliverySettings(
        lockSerialNumber: String,
        updateDeliverySettingsBody: UpdateDeliverySettingsBody,
        networkCallback: RequestCallback<Void>
    ) {

        enqueueCall(
            deliveryServiceV5.updateLockDeliverySettings(lockSerialNumber, updateDeliverySettingsBody),
            networkCallback,
            Void::class.java,
            "updateLockDeliverySettings"
        )
    }
}
