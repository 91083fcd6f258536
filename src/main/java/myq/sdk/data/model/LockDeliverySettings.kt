/*
 * Holds whether a lock is secured during deliveries, built directly or from the delivery DTO,
 * whose serial number becomes lockName.
 */
package myq.sdk.data.model

import com.veldetro.network.framework.model.deliveryservice.dto.delivery.LockDeliverySettingsDTO

class LockDeliverySettings(
    val enabled: Boolean,
    val lockName: String?
) {
    constructor(lockDeliverySettingsDTO: LockDeliverySettingsDTO) : this(
        enabled = lockDeliverySettingsDTO.secureLockDuringDelivery,
        lockName = lockDeliverySettingsDTO.serialNumber
    )
}
