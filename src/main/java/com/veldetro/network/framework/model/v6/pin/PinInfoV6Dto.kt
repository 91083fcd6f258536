/*
 * Response item that describes one pin, read by Gson from snake_case keys such as "myq_pin_id" and
 * "sync_status".
 */
package com.veldetro.network.framework.model.v6.pin

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * Keys missing from the JSON then keep these defaults: empty strings, 0 or null.
 */
data class PinInfoV6Dto (
    @SerializedName("account_id")
    val accountId: String = "",
    @SerializedName("account_user_id")
    val accountUserId: String = "",
    @SerializedName("account_user_role")
    val accountUserRole: String = "",
    @SerializedName("account_user_first_name")
    val accountUserFirstName: String? = null,
    @SerializedName("account_user_last_name")
    val accountUserLastName: String? = null,
    @SerializedName("serial_number")
    val serialNumber: String = "",
    @SerializedName("myq_pin_id")
    val myQPinId: Int = 0,
    @SerializedName("pin")
    val pin: String = "",
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("sync_status")
    val syncStatus: String = "",
    @SerializedName("sync_status_modified_at")
    val syncStatusModifiedAt: String? = null,
)
