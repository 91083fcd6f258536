/*
 * Card data for one device; isSelected is mutable, yet equals and hashCode include it.
 */
package com.veldetro.myq.model

import myq.sdk.data.model.Device2

data class DeviceCardUIItem(
    val device: Device2,
    val type: DeviceType,
    val serialNumber: String,
    val deviceName: String,
    val subtitle: String = "",
    var isSelected: Boolean = false
)
