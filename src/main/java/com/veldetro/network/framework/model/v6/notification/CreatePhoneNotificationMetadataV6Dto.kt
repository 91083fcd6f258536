/*
 * Request body that describes a phone for notifications: its push token plus the device's product,
 * model, OS version, platform and app version. All six are non-null strings mapped to snake_case
 * JSON keys.
 */
package com.veldetro.network.framework.model.v6.notification

import com.google.gson.annotations.SerializedName

data class CreatePhoneNotificationMetadataV6Dto(
    @SerializedName("push_notification_token")
    private val pushNotificationToken: String,
    @SerializedName("product")
    private val product: String,
    @SerializedName("model")
    private val model: String,
    @SerializedName("os_version")
    private val osVersion: String,
    @SerializedName("platform")
    private val platform: String,
    @SerializedName("app_version")
    private val appVersion: String
)
