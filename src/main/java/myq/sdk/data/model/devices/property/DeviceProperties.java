package myq.sdk.data.model.devices.property;

import java.util.List;

import myq.sdk.data.model.Device2;

/**
 * Static forwarders over device predicates. Each method returns exactly what the called function
 * in DeviceKindPredicatesKt, GatewayTypePredicatesKt, DevicePropertiesKt or DeviceLabelResIdKt
 * returns for the same Device2, with no extra logic here. Each method is named after the
 * predicate it calls.
 */
public final class DeviceProperties {
    public static final boolean isGarageDoor(Device2 device) {
        return DeviceKindPredicatesKt.isGarageDoor(device);
    }

    public static final boolean isCdo(Device2 device) {
        return DeviceKindPredicatesKt.isCdo(device);
    }

    public static final boolean isCamera(Device2 device) {
        return DeviceKindPredicatesKt.isCamera(device);
    }

    public static final boolean isCameraEnabled(Device2 device) {
        return DeviceKindPredicatesKt.isCameraEnabled(device);
    }

    public static final boolean isClosing(Device2 device) {
        return DeviceKindPredicatesKt.isClosing(device);
    }

    public static final boolean isStopped(Device2 device) {
        return DeviceKindPredicatesKt.isStopped(device);
    }

    public static final boolean isOpenOrTiltedOpen(Device2 device) {
        return DeviceKindPredicatesKt.isOpenOrTiltedOpen(device);
    }

    public static final boolean isDoorDevice(Device2 device) {
        return DeviceKindPredicatesKt.isDoorDevice(device);
    }

    public static final boolean isGate(Device2 device) {
        return DeviceKindPredicatesKt.isGate(device);
    }

    public static final boolean isGateway(Device2 device) {
        return DeviceKindPredicatesKt.isGateway(device);
    }

    public static final boolean isGdo(Device2 device) {
        return DeviceKindPredicatesKt.isGdo(device);
    }

    /**
     * One of four methods that ask GatewayTypePredicatesKt instead of DeviceKindPredicatesKt. The
     * others are isSmartHubGateway, isWgdoGateway and isRjoGateway.
     */
    public static final boolean isHomeBridgeGateway(Device2 device) {
        return GatewayTypePredicatesKt.isHomeBridgeGateway(device);
    }

    public static final boolean isGatewayHub(Device2 device) {
        return DeviceKindPredicatesKt.isGatewayHub(device);
    }

    /**
     * Reads DevicePropertiesKt, as do isServiceFlagSet and the text, list and tag accessors at
     * the end.
     */
    public static final boolean isFhssOrAllType(Device2 device) {
        return DevicePropertiesKt.isFhssOrAllType(device);
    }

    public static final boolean isLamp(Device2 device) {
        return DeviceKindPredicatesKt.isLamp(device);
    }

    public static final boolean isOn(Device2 device) {
        return DeviceKindPredicatesKt.isOn(device);
    }

    public static final boolean isLockDevice(Device2 device) {
        return DeviceKindPredicatesKt.isLockDevice(device);
    }

    public static final boolean isLock(Device2 device) {
        return DeviceKindPredicatesKt.isLock(device);
    }

    public static final boolean isCameraOther(Device2 device) {
        return DeviceKindPredicatesKt.isCameraOther(device);
    }

    public static final boolean isServiceFlagSet(Device2 device) {
        return DevicePropertiesKt.getServiceFlag(device);
    }

    public static final boolean isSmartHubGateway(Device2 device) {
        return GatewayTypePredicatesKt.isSmartHubGateway(device);
    }

    public static final boolean isUnlocked(Device2 device) {
        return DeviceKindPredicatesKt.isUnlocked(device);
    }

    public static final boolean isCameraTend(Device2 device) {
        return DeviceKindPredicatesKt.isCameraTend(device);
    }

    public static final boolean isLockNotBlocked(Device2 device) {
        return DeviceKindPredicatesKt.isLockNotBlocked(device);
    }

    public static final boolean isVgdo(Device2 device) {
        return DeviceKindPredicatesKt.isVgdo(device);
    }

    public static final boolean isGatewayVkp(Device2 device) {
        return DeviceKindPredicatesKt.isGatewayVkp(device);
    }

    public static final boolean isWgdo(Device2 device) {
        return DeviceKindPredicatesKt.isWgdo(device);
    }

    public static final boolean isGatewayWgdo(Device2 device) {
        return DeviceKindPredicatesKt.isGatewayWgdo(device);
    }

    public static final boolean isWgdoGateway(Device2 device) {
        return GatewayTypePredicatesKt.isWgdoGateway(device);
    }

    public static final boolean isRjoGateway(Device2 device) {
        return GatewayTypePredicatesKt.isRjoGateway(device);
    }

    /**
     * Returns DevicePropertiesKt.getServiceName unchanged, so this wrapper adds no default of its
     * own.
     */
    public static final String getServiceName(Device2 device) {
        return DevicePropertiesKt.getServiceName(device);
    }

    public static final List<String> getServiceTags(Device2 device) {
        return DevicePropertiesKt.getServiceTags(device);
    }

    /**
     * The int comes from DeviceLabelResIdKt, a different helper from the other accessors in this
     * class.
     */
    public static final int getLabelResId(Device2 device) {
        return DeviceLabelResIdKt.getLabelResId(device);
    }

    public static final boolean hasServiceTags(Device2 device) {
        return DevicePropertiesKt.getHasServiceTags(device);
    }

    // The names the device cards, status handler and setup screens call, each joined to the
    // device-kind check it stands for.

    /** Tend cameras: their settings live in the vendor's app, so the card hides its own. */
    public static final boolean hidesSettings(Device2 device) {
        return DeviceKindPredicatesKt.isCameraTend(device);
    }

    /** Gateways get no device card. */
    public static final boolean isExcludedFromCard(Device2 device) {
        return DeviceKindPredicatesKt.isGateway(device);
    }

    /** The label icon of a device in an error state (the offline label for an open door). */
    public static final int getErrorIconRes(Device2 device) {
        return DeviceLabelResIdKt.getLabelResId(device);
    }

    /** A garage door that is open or tilted open. */
    public static final boolean isInOpenState(Device2 device) {
        return DeviceKindPredicatesKt.isOpenOrTiltedOpen(device);
    }

    /** A garage door stopped part-way. */
    public static final boolean isInActiveState(Device2 device) {
        return DeviceKindPredicatesKt.isStopped(device);
    }

    /** An open, tilted, closing or stopped barrier (needs an unattended close). */
    public static final boolean isBarrier(Device2 device) {
        return DeviceKindPredicatesKt.isDoorDevice(device);
    }

    /** Gates: a command is watched for 60 seconds. */
    public static final boolean isMinuteTimeoutDevice(Device2 device) {
        return DeviceKindPredicatesKt.isGate(device);
    }

    /** Commercial door operators: a command is watched for 60 seconds. */
    public static final boolean isMinuteTimeoutAccessory(Device2 device) {
        return DeviceKindPredicatesKt.isCdo(device);
    }

    /** Lockitron locks: a command is watched for 120 seconds. */
    public static final boolean isLongTimeoutDevice(Device2 device) {
        return DeviceKindPredicatesKt.isLock(device);
    }

    /** Other lock-category devices (through a hub): a command is watched for 120 seconds. */
    public static final boolean isLongTimeoutAccessory(Device2 device) {
        return DeviceKindPredicatesKt.isLockDevice(device);
    }

    /** Openers with the close-error screen. */
    public static final boolean supportsCloseErrorScreen(Device2 device) {
        return DeviceKindPredicatesKt.isGdo(device);
    }

    /** Wi-Fi GDO gateways with the close-error screen. */
    public static final boolean supportsGatewayCloseErrorScreen(Device2 device) {
        return DeviceKindPredicatesKt.isGatewayWgdo(device);
    }

    /** myQ cameras (every camera but Tend) take firmware updates through the app. */
    public static final boolean supportsCameraFirmwareUpdate(Device2 device) {
        return DeviceKindPredicatesKt.isCameraOther(device);
    }

    /** Smart garage hubs: they carry the door sensor and take firmware updates. */
    public static final boolean isSensorCapable(Device2 device) {
        return GatewayTypePredicatesKt.isSmartHubGateway(device);
    }

    /** A device type the app does not know. */
    public static final boolean isUnsupported(Device2 device) {
        return device.getDeviceType2() == myq.sdk.data.model.devices.DeviceType3.UNKNOWN;
    }

    /** Gateways that devices can be added to. */
    public static final boolean isHub(Device2 device) {
        return DeviceKindPredicatesKt.isGateway(device);
    }

    /** Gateways no device can be added to: the HomeKit bridge. */
    public static final boolean isExcludedHub(Device2 device) {
        return GatewayTypePredicatesKt.isHomeBridgeGateway(device);
    }
}
