package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.delivery.DeliveryLocationsV6Dto.DeliveryLocation
import myq.sdk.data.model.v6.DeliveryLocationV6

internal class DeliveryMapper {

    /**
     * Only deviceSerials gets a default (an empty list). The other fields pass through unchanged,
     * including nulls.
     */
    fun toDelivery(networkModel: DeliveryLocation): DeliveryLocationV6 = DeliveryLocationV6(
        id = networkModel.deliveryLocationId,
        enabled = networkModel.isEnabled,
        enabledChangeTime = networkModel.enabledChangeTime,
        partnerId = networkModel.partnerId,
        deviceSerials = networkModel.deviceSerials ?: emptyList()
    )
}
