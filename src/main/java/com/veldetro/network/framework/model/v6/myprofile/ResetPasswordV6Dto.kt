/*
 * Request body that pairs a username with an application id, which Gson writes under the keys
 * "UserName" and "application_id".
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class ResetPasswordV6Dto (
    @SerializedName("UserName")
    private val username: String,
    @SerializedName("application_id")
    private val applicationId: String
)
