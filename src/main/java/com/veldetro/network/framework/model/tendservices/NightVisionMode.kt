package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

/**
 * The camera's infrared night vision setting, read and written by Gson as "auto", "on" or "off".
 */
enum class NightVisionMode {
    @SerializedName("auto")
    AUTO,

    @SerializedName("on")
    ON,

    @SerializedName("off")
    OFF
}
