package com.veldetro.network.framework.service.api.v6.deliveryintegration

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto

/**
 * Unlike the device-control APIs, the version comes last, after the callback. Left out, it is
 * ApiVersion.v6_0.
 */
interface DeliveryIntegrationApi {
    fun getEligibleDeliveryPartners(
        accountId: String,
        callback: RequestCallback<DeliveryEligiblePartnersV6Dto>,
        ver: ApiVersion = ApiVersion.v6_0
    )

    fun linkDeliveryPartner(
        partnerId: String,
        callback: RequestCallback<Unit>,
        ver: ApiVersion = ApiVersion.v6_0
    )
}
