/*
 * Maps a raw battery status id to a display string and icon; fromId resolves ids by exact,
 * case-sensitive match.
 */
package com.veldetro.myq.features.devicehealth

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R

enum class BatteryHealth(
    val id: String,
    @StringRes val stringRes: Int,
    @DrawableRes val drawableRes: Int) {
    IDLE("Idle", R.string.health_status_battery_charged, R.drawable.ic_battery_charged),
    CHARGING("Charging", R.string.health_status_battery_charging, R.drawable.ic_battery_charging),
    BAD("Bad", R.string.health_status_battery_bad, R.drawable.ic_battery_bad),
    DISCONNECTED("Disconnected", R.string.health_status_battery_disconnected, R.drawable.ic_battery_disconnected),
    NONE("none", R.string.None, R.drawable.ic_battery_unknown),
    UNKNOWN("Unknown", R.string.Unknown, R.drawable.ic_battery_unknown)
    ;

    companion object {
        fun fromId(id: String?): BatteryHealth {
            // Rebuilds the id map on every call. A null or unmatched id, such as "idle" in lower
            // case, falls back to UNKNOWN, while NONE matches only the lower-case "none".
            return BatteryHealth.values().associateBy { it.id }.get(id) ?: UNKNOWN
        }
    }
}
