/*
 * Copies a network delivery location field by field into DeliveryLocationV6. Only deviceSerials
 * gets a default: null becomes an empty list, and every other field passes through as it is.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.delivery.DeliveryLocationsV6Dto.DeliveryLocations as DeliveryLocation
import myq.sdk.data.model.v6.DeliveryLocationV6

internal class DeliveryMapper {

    fun toDelivery(networkModel: DeliveryLocation): DeliveryLocationV6 = DeliveryLocationV6(
        deliveryLocationId = networkModel.deliveryLocationId,
        enabled = networkModel.enabled,
        enabledChangeTime = networkModel.enabledChangeTime,
        partnerID = networkModel.partnerID,
        deviceSerials = networkModel.deviceSerials ?: emptyList()
    )
}
