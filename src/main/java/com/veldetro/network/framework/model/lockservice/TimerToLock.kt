/*
 * Pairs the auto-relock flag with its relock time, which is typed as a String rather than a
 * number.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

data class TimerToLock(
    @SerializedName("auto_relock_enabled") val autoRelockEnabled: Boolean,
    @SerializedName("auto_relock_time") val autoRelockTime: String
)
