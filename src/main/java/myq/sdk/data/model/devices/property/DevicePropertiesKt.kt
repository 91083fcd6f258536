@file:JvmName("DevicePropertiesKt")

package myq.sdk.data.model.devices.property

import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.RadioType

/**
 * Get service "id" from Device
 */
val Device2.serviceName: String
    get() = this.state?.associatedCameraSerialNumber ?: ""

/**
 * Get list of associated gateways serial numbers from Device
 */
val Device2.serviceTags: List<String>
    get() = this.state?.associatedGdoSerialNumbers ?: emptyList()

/**
 * Get boolean value that shows if the radio type is FHSS or ALL
 */
val Device2.isFhssOrAllType: Boolean
    get() = RadioType.fromMwString(this.state?.learnStatus).let { type ->
        type == RadioType.ALL || type == RadioType.FHSS
    }

/**
 * Tells if the device was paired offline, false when unknown.
 */
val Device2.serviceFlag: Boolean
    get() = this.state?.pairedOfflineGdo ?: false

/**
 * Detect that device has any service tags
 */
val Device2.hasServiceTags: Boolean
    get() = serviceTags.isNotEmpty()

/**
 * True once a video keypad reports the garage door opener (motor) it is paired with: the
 * associated GDO serial numbers are present.
 */
fun Device2.hasConnectedMotor(): Boolean = hasServiceTags
