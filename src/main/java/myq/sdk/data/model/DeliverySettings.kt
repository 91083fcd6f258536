/*
 * Wraps a delivery-service DTO as app delivery settings, converting each lock entry to a
 * LockDeliverySettings.
 */
package myq.sdk.data.model

import com.veldetro.network.framework.model.deliveryservice.dto.delivery.DeliverySettingsDTO

class DeliverySettings(
    val isAllowsDelivery: Boolean,
    private val requiresSignature: Boolean,
    val options: List<LockDeliverySettings>?
) {
    /**
     * A null locks list stays null rather than becoming empty, and the signature flag comes from
     * secureLocksDuringDelivery.
     */
    constructor(deliverySettingsDTO: DeliverySettingsDTO) : 
        this(
            isAllowsDelivery = deliverySettingsDTO.canSecureLocks,
            requiresSignature = deliverySettingsDTO.secureLocksDuringDelivery,
            options = deliverySettingsDTO.locks?.map { LockDeliverySettings(it) }
        )
}
