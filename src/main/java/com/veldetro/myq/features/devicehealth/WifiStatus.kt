/*
 * Maps a Wi-Fi status string id to a label string resource and an icon drawable.
 */
package com.veldetro.myq.features.devicehealth

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R

enum class WifiStatus(
    val id: String,
    @StringRes val stringRes: Int,
    @DrawableRes val drawableRes: Int
) {
    EXCELLENT(
        id = "excellent",
        stringRes = R.string.health_status_wifi_excellent,
        drawableRes = R.drawable.ic_wifi_excellent
    ),
    GOOD(
        id = "good",
        stringRes = R.string.health_status_wifi_good,
        drawableRes = R.drawable.ic_wifi_good
    ),
    FAIR(
        id = "fair",
        stringRes = R.string.health_status_wifi_fair,
        drawableRes = R.drawable.ic_wifi_fair
    ),
    WEAK(
        id = "weak",
        stringRes = R.string.health_status_wifi_weak,
        drawableRes = R.drawable.ic_wifi_weak
    ),
    UNKNOWN(
        id = "unknown",
        stringRes = R.string.Unknown,
        drawableRes = R.drawable.ic_wifi_unknown
    );
    
    companion object {
        fun fromId(status: String?): WifiStatus {
            // The id map is rebuilt on every call. A null or unmatched id falls back to UNKNOWN,
            // and that includes a different letter case such as "Good".
            val byId = values().associateBy { it.id }
            return byId[status] ?: UNKNOWN
        }
    }
}
