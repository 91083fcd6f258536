/*
 * Two constants naming device info modes, with no behavior attached.
 */
package com.veldetro.myq.features.places.devices;

public enum DeviceInfoMode {
    DEVICE_INFO_WHOLE,
    DEVICE_INFO_MIC_SETTINGS
}
