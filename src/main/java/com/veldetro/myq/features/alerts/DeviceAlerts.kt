package com.veldetro.myq.features.alerts

import myq.sdk.data.model.Device2
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.devices.DeviceType3

/**
 * Converts a device into what the alert setup screen receives.
 */
fun Device2.toAlertDevice(): DeviceInfo2 {
    val deviceLabel = label
    // locks are named by their serial number
    val nonAccessoryName = if (deviceType2 == DeviceType3.LOCK) serialNumber else deviceLabel

    // The alert keeps the serial as its device's serial (a new alert has no id yet), the
    // description as the device name shown in the header and the label as the device label.
    return DeviceInfo2(
        serialNumber,
        getAttribute("desc", "Light"),
        deviceLabel,
        deviceType2
    ).apply {
        name = nonAccessoryName
    }
}
