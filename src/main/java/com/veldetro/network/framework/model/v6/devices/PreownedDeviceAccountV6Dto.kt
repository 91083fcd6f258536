package com.veldetro.network.framework.model.v6.devices

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson gets a no-arg constructor; missing keys stay null.
 */
data class PreownedDeviceAccountV6Dto(

    // Email address currently associated with the device
    @SerializedName("account_email")
    val accountEmail: String? = null
)
