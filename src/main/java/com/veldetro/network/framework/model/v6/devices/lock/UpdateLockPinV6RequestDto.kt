/*
 * Request body for changing a lock PIN's name, value or access; the new PIN goes under the
 * snake-case key updated_pin.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

data class UpdateLockPinV6RequestDto(

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("updated_pin")
    val updatedPin: String? = null,

    @SerializedName("access")
    val access: String? = null
)
