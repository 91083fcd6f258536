/*
 * Closed set of device status request outcomes: a serial number with its online flag, an error
 * code, or empty; each data case prints a short label.
 */
package myq.sdk.external.api.device.model

sealed class DeviceStatusResult {
    data class DeviceStatusSuccess(val serialNumber: String,val online: Boolean):DeviceStatusResult() {
        override fun toString(): String = "Success(serialNumber=$serialNumber, isOnline=$online)"
    }
    data class DeviceStatusError(val messageErrorCode: String):DeviceStatusResult() {
        override fun toString(): String = "Error(messageErrorCode=$messageErrorCode)"
    }
    object DeviceStatusEmpty : DeviceStatusResult()

}
