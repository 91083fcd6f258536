package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto
import myq.sdk.data.model.v6.DeliveryIntegrationEligiblePartnersV6
import myq.sdk.data.model.v6.DeliveryIntegrationV6

internal class DeliveryIntegrationMapper {

    /**
     * userId falls back to an empty string, but eligiblePartners stays null when absent, so
     * callers must handle null there.
     */
    fun toDeliveryIntegration(networkModel: DeliveryEligiblePartnersV6Dto): DeliveryIntegrationV6 =
        DeliveryIntegrationV6(
            userId = networkModel.userId.orEmpty(),
            eligiblePartners = networkModel.eligiblePartners?.map {
                DeliveryIntegrationEligiblePartnersV6(
                    name = it.name,
                    deliveryPartner = it.deliveryPartner,
                    clientId = it.clientId,
                    isLinked = it.isLinked
                )
            }
        )
}
