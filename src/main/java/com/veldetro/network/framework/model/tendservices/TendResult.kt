/*
 * Holds a single boolean result from JSON, false when absent, with a private setter.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

class TendResult {
    @get:JvmName("getResult")
    @SerializedName("result")
    var result: Boolean = false
        private set

    companion object
}
