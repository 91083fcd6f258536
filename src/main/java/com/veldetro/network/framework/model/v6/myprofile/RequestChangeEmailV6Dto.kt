/*
 * Carries a new email address, which Gson writes under the JSON key "email".
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class RequestChangeEmailV6Dto (
    @SerializedName("email")
    private val newEmail: String
)
