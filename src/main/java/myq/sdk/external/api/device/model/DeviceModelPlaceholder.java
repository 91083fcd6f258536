/*
 * Empty final class: no fields, just a public no-argument constructor.
 */
package myq.sdk.external.api.device.model;

public final class DeviceModelPlaceholder {
    public DeviceModelPlaceholder() {
    }
}
