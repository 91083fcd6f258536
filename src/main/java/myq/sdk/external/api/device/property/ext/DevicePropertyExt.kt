@file:JvmName("DevicePropertyExtKt")

package myq.sdk.external.api.device.property.ext

/**
 * Gives the same answer as DeviceExtKt.isDeviceAvailable for the same string.
 */
fun isValidProperty(propertyName: String): Boolean {
    return isDeviceAvailable(propertyName)
}
