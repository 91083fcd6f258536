/*
 * Maps the eligible-partners network response into DeliveryIntegrationV6, copying each partner's
 * name, partner, client id and linked flag one to one.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.deliveryintegration.DeliveryEligiblePartnersV6Dto
import myq.sdk.data.model.v6.DeliveryIntegrationEligiblePartnersV6
import myq.sdk.data.model.v6.DeliveryIntegrationV6

internal class DeliveryIntegrationMapper {

    /**
     * userId falls back to an empty string and a missing partner list to an empty one.
     */
    fun toDeliveryIntegration(networkModel: DeliveryEligiblePartnersV6Dto): DeliveryIntegrationV6 =
        DeliveryIntegrationV6(
            userId = networkModel.userId.orEmpty(),
            deliveryEligiblePartners = networkModel.deliveryEligiblePartners?.map {
                // Partner fields are copied without defaults. The result list is mutable, and so
                // is the empty list used when the response has no partners.
                DeliveryIntegrationEligiblePartnersV6(
                    name = it.name,
                    deliveryPartner = it.deliveryPartner,
                    clientId = it.clientID,
                    isLinked = it.isLinked
                )
            }?.toMutableList() ?: mutableListOf()
        )
}
