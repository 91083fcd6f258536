/*
 * Converts between property names and values, and resolves a value from device JSON, a condition
 * and a group.
 */
package myq.sdk.external.api.device.property;

import myq.sdk.common.misc.DeviceManager;

public interface DevicePropertyReader {
    String resolvePropertyValue(String deviceJson, String condition, DeviceManager.DeviceGroup group);

    String getPropertyValue(String propertyName);

    String getPropertyName(String propertyValue);
}
