/*
 * Error response body whose errors array is read as a list of TendErrorDetails.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

data class TendErrors(
    @get:JvmName("getTendErrorDetails")
    @SerializedName("errors")
    val tendErrorDetails: ArrayList<TendErrorDetails> = ArrayList()
)
