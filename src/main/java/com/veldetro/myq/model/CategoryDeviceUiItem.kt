/*
 * Pairs a device type with an enabled flag; equality compares both fields.
 */
package com.veldetro.myq.model

import myq.sdk.data.model.devices.DeviceType

data class CategoryDeviceUiItem(
    val device: DeviceType,
    val isEnabled: Boolean
)
