/*
 * Describes a device with a mutable pair index and serial, and a sort order defaulting to 0.
 */
package com.veldetro.myq.model

class DeviceInfo(
    val deviceType: String,
    val name: String,
    var pairIndex: String,
    var serialNumber: String,
    var sortOrder: Int = 0
)
