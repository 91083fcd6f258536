/*
 * One PIN entry with id, name, access and status; every field is mutable, nullable and defaults to
 * null.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

data class Pin(@SerializedName("id") var id: String? = null,
               @SerializedName("name") var name: String? = null,
               @SerializedName("access") var access: String? = null,
               @SerializedName("status") var status: String? = null
)
