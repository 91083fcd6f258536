/*
 * Offers one top-level device check, visible to Java under the class name DeviceExtKt.
 */
@file:JvmName("DeviceExtKt")

package myq.sdk.external.api.device.property.ext

import myq.sdk.data.model.Device2
import myq.sdk.external.api.device.helper.DeviceHelperImpl

fun isDeviceAvailable(serialNumber: String): Boolean {
   val device: Device2? = DeviceHelperImpl().findDeviceByUrl(serialNumber)
   // False when no device matches; otherwise the device's isCameraVkp flag decides.
   return device != null && device.isCameraVkp
}
