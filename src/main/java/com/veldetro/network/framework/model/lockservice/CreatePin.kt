/*
 * Body for creating a lock PIN; with Gson's default settings any field left null is omitted from
 * the JSON.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

data class CreatePin(@SerializedName("name") val name: String? = null,
                     @SerializedName("access") val access: String? = null,
                     @SerializedName("pin") val pin: String? = null

)
