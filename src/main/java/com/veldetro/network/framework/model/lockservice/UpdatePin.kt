/*
 * Body for changing a PIN; the new code goes under updated_pin where CreatePin uses pin, and null
 * fields follow Gson's default omission.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

data class UpdatePin(@SerializedName("name") val name: String? = null,
                     @SerializedName("access") val access: String? = null,
                     @SerializedName("updated_pin") val updatedPin: String? = null)
