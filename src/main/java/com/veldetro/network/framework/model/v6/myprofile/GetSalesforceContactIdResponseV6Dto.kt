/*
 * Response mapping user_id and contact_id; both default to empty strings, which also gives Gson a
 * no-arg constructor.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class GetSalesforceContactIdResponseV6Dto(
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("contact_id")
    val contactId: String = ""
)
