/*
 * Gson reads the "items" array into PinInfoV6Dto entries, and pinList stays null when that key is
 * absent.
 */
package com.veldetro.network.framework.model.v6.pin

import com.google.gson.annotations.SerializedName

data class PinListV6Dto (
    @SerializedName("items")
    var pinList: List<PinInfoV6Dto>? = null
)
