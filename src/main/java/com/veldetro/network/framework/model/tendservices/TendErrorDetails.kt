/*
 * One entry of an error response. Only code is public, exposed to Java as getCode, while field and
 * description stay private.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

data class TendErrorDetails(
    @SerializedName("field")
    private val field: String? = null,
    @get:JvmName("getCode")
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("descr")
    private val description: String? = null
)
