/*
 * Gson-mapped device listing with a link, a count and an array of Device2 items; count is stored
 * as sent, not derived from items.
 */
package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName

data class DeviceList(
    @SerializedName("href")
    val href: String? = null,

    @JvmField
    @SerializedName("count")
    var count: Int = 0,

    @JvmField
    @SerializedName("items")
    var items: Array<Device2>? = null
)
