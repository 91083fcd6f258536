/*
 * Links a delivery partner, or lists the partners eligible for a postal code, by building calls on
 * the injected delivery-integration client. Both calls are passed to ApiService's enqueueCall.
 * Both methods take the ApiVersion last, after the callback, unlike the alerts and device
 * services.
 */
package com.veldetro.network.framework.service.v6.deliveryintegration

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto
import com.veldetro.network.framework.model.v6.deliveryintegration.PartnerBody
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.deliveryintegration.DeliveryIntegrationApi as DeliveryIntegrationServiceApi
import javax.inject.Inject

internal class DeliveryIntegrationService : ApiService(), DeliveryIntegrationServiceApi {
    init {
        // The DI component fills in the injected API client
        FrameworkComponentHolder.getComponent().injectDeliveryIntegrationService(this)
    }

    /**
     * Lateinit with no initializer, so the value set in the init block above stays; reading it
     * before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var deliveryIntegrationServiceV6Api: com.veldetro.network.framework.network.retrofit.v6.deliveryintegration.DeliveryIntegrationApi

    override fun linkDeliveryPartner(deliveryPartner: String, callback: RequestCallback<Unit>, apiVersion: ApiVersion) {
        // The partner string is used twice, as a direct call argument and wrapped in PartnerBody,
        // so both always carry the same value. The response class is Unit rather than Void to
        // match RequestCallback<Unit>.
        enqueueCall(deliveryIntegrationServiceV6Api.linkDeliveryPartner(apiVersion.value, deliveryPartner, PartnerBody(deliveryPartner)), callback, Unit::class.java, "linkDeliveryPartner")
    }

    override fun getEligibleDeliveryPartners(postalCode: String, callback: RequestCallback<DeliveryEligiblePartnersV6Dto>, apiVersion: ApiVersion) {
        // The postal code is forwarded as given; no format check happens in this class.
        enqueueCall(deliveryIntegrationServiceV6Api.getDeliveryPartners(apiVersion.value, postalCode), callback, DeliveryEligiblePartnersV6Dto::class.java, "getEligibleDeliveryPartners")
    }
}
