@file:JvmName("GatewayTypePredicatesKt")

package myq.sdk.data.model.devices.property

import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType

/**
 * Returns true if the SN resolves to a home bridge gateway
 */
val Device2.isHomeBridgeGateway get() = GatewayDeviceType.lookupDeviceType(serialNumber) == GatewayDeviceType.GATEWAY_HOME_BRIDGE

/**
 * Returns true if the SN resolves to a smart hub gateway
 */
val Device2.isSmartHubGateway get() = GatewayDeviceType.lookupDeviceType(serialNumber) == GatewayDeviceType.GATEWAY_SMART_HUB

/**
 * Returns true if the SN resolves to a wifi GDO gateway
 */
val Device2.isWgdoGateway get() = GatewayDeviceType.lookupDeviceType(serialNumber) == GatewayDeviceType.GATEWAY_WGDO

/**
 * Returns true if the SN resolves to an rjo gateway
 */
val Device2.isRjoGateway get() = GatewayDeviceType.lookupDeviceType(serialNumber) == GatewayDeviceType.GATEWAY_RJO
