package com.veldetro.network.framework.model.userservice

import com.google.gson.annotations.SerializedName

/**
 * The notification channels (tags) a smart device is registered for.
 */
data class Channels(
    @SerializedName("channels") val channels: List<String> = emptyList(),
)
