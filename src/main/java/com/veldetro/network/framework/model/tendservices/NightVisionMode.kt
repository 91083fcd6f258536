package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

/**
 * The camera's infrared night vision setting, read and written by Gson as the camera cloud's "ir"
 * values (the camera SDK's Device.IRMode): "2" auto, "1" on, "0" off.
 */
enum class NightVisionMode {
    @SerializedName("2")
    AUTO,

    @SerializedName("1")
    ON,

    @SerializedName("0")
    OFF
}
