/*
 * Request body holding one new password, sent by Gson under the capitalised key NewPassword.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class ChangePasswordV6Dto(
    @field:SerializedName("NewPassword")
    val newPassword: String
)
