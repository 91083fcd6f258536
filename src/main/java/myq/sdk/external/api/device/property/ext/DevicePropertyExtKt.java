package myq.sdk.external.api.device.property.ext;

public final class DevicePropertyExtKt {
    /**
     * Gives the same answer as DeviceExtKt.isDeviceAvailable for the same string.
     */
    public static final boolean isValidProperty(String propertyName) {
        return DeviceExtKt.isDeviceAvailable(propertyName);
    }
}
