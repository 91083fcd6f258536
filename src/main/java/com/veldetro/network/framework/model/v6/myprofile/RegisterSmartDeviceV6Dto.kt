/*
 * Request body describing a device to register, with model, OS, platform, app version, token, hub
 * and two push settings, all nullable strings. Note that the push setting is written under the
 * wire key "silen_push" while the property is silentPush, so the JSON key must stay as annotated.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class RegisterSmartDeviceV6Dto(
    @field:SerializedName("model")
    val model: String?,
    @field:SerializedName("os_version")
    val osVersion: String?,
    @field:SerializedName("platform")
    val platform: String?,
    @field:SerializedName("app_version")
    val appVersion: String?,
    @field:SerializedName("device_token")
    val deviceToken: String?,
    @field:SerializedName("hub")
    val hub: String?,
    @field:SerializedName("silen_push")
    val silentPush: String?,
    @field:SerializedName("badge_push")
    val badgePush: String?
)
