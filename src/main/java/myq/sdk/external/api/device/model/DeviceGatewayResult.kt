/*
 * Closed set of outcomes for a device gateway request: a found ethernet gateway, a hub error
 * carrying return code, owning partner and message, or one of two data-free states.
 */
package myq.sdk.external.api.device.model

import myq.sdk.data.model.devices.EthernetGateway

sealed class DeviceGatewayResult {
    data class DeviceGatewaySuccess(val gateway: EthernetGateway):DeviceGatewayResult() {
        override fun toString(): String = "Success(gateway=$gateway)"
    }
    data class DeviceHubError(val returnCode: String, val owningPartner: String, val errorMessage: String):DeviceGatewayResult() {
        override fun toString(): String =
            "HubError(returnCode=$returnCode, owningPartner=$owningPartner, errorMessage=$errorMessage)"
    }
    object DeviceGatewayEmpty : DeviceGatewayResult()
    object DeviceGatewayUnset : DeviceGatewayResult()

}
