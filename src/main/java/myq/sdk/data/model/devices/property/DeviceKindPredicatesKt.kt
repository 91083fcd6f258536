/*
 * Classifies a Device2 through extension properties: some compare its status2 category with
 * DeviceType2, others compare its deviceType2 kind with DeviceType3, and the state checks pair a
 * category test with state2. Composite flags are built only from these predicates, so each
 * property is a plain read of the device with no shared state.
 */
@file:JvmName("DeviceKindPredicatesKt")

package myq.sdk.data.model.devices.property

import myq.sdk.common.DoorState
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType2
import myq.sdk.data.model.devices.DeviceType3

val Device2.isCamera get() = status2 == DeviceType2.CAMERAS

val Device2.isCameraEnabled get() = isCamera && isOnline

val Device2.isCdo get() = deviceType2 == DeviceType3.CDO

val Device2.isClosing get() = isGarageDoor && state2 == DoorState.CLOSING

val Device2.isStopped get() = isGarageDoor && state2 == DoorState.STOPPED

val Device2.isOpenOrTiltedOpen
    get() = isGarageDoor && state2.isState(DoorState.OPEN, DoorState.NOT_CLOSED_TILT_SWITCH)

/**
 * True only for garage doors that are open, tilted open, closing or stopped; a closed garage door,
 * or any device outside the garage-door category, gives false.
 */
val Device2.isDoorDevice
    get() = isOpenOrTiltedOpen || isClosing || isStopped

val Device2.isGate get() = deviceType2 == DeviceType3.GATE

val Device2.isGatewayHub get() = deviceType2 == DeviceType3.GATEWAY_HUB

val Device2.isGatewayVkp get() = deviceType2 == DeviceType3.GATEWAY_VKP

val Device2.isGatewayWgdo get() = deviceType2 == DeviceType3.GATEWAY_WGDO

val Device2.isGarageDoor get() = status2 == DeviceType2.GARAGE_DOORS

val Device2.isGateway get() = status2 == DeviceType2.GATEWAYS

val Device2.isGdo get() = deviceType2 == DeviceType3.GDO

val Device2.isLamp get() = deviceType2 == DeviceType3.LAMP

val Device2.isOn get() = isLamp && state2 == DoorState.ON

val Device2.isLockDevice get() = status2 == DeviceType2.LOCKS

val Device2.isLock get() = deviceType2 == DeviceType3.LOCK

/**
 * True for a lock-category device without a unique id; any device with hasUniqueId set gives
 * false.
 */
val Device2.isLockNotBlocked get() = isLockDevice && hasUniqueId.not()

val Device2.isUnlocked get() = isLockDevice && state2 == DoorState.UNLOCKED

val Device2.isCameraOther get() = status2 == DeviceType2.CAMERAS && deviceType2 != DeviceType3.CAMERA_TEND

val Device2.isCameraTend get() = deviceType2 == DeviceType3.CAMERA_TEND

val Device2.isVgdo get() = deviceType2 == DeviceType3.VGDO

val Device2.isWgdo get() = deviceType2 == DeviceType3.WGDO
