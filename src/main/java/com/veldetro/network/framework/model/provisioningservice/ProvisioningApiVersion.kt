package com.veldetro.network.framework.model.provisioningservice

import com.google.gson.annotations.SerializedName

/**
 * Provisioning API version.
 */
data class ProvisioningApiVersion(
    @SerializedName("version")
    val version: String = "0",

    @SerializedName("https_support")
    val isHttps: Boolean = false
)
