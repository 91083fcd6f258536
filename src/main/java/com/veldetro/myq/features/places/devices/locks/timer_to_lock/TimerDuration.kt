/*
 * Pairs each supported timer delay in seconds with its label string and radio button id, and maps
 * a stored duration back to its entry.
 */
package com.veldetro.myq.features.places.devices.locks.timer_to_lock

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R

enum class TimerDuration(val duration: Int, @StringRes val stringResId: Int, @IdRes val buttonResId: Int) {
  DURATION_30(30, R.string.thirty_seconds, R.id.timer_to_lock_rad_btn_thirty),
  DURATION_60(60, R.string.sixty_seconds, R.id.timer_to_lock_rad_btn_sixty),
  DURATION_90(90, R.string.ninety_seconds, R.id.timer_to_lock_rad_btn_ninety),
  DURATION_120(120, R.string.one_twenty_seconds, R.id.timer_to_lock_rad_btn_one_twenty),
  DURATION_180(180, R.string.one_eighty_seconds, R.id.timer_to_lock_rad_btn_one_eighty);

  companion object {
    fun findByDuration(duration: Int?, default:TimerDuration = DURATION_90): TimerDuration {
      // Matches exact seconds only, so null or an unlisted value such as 45 returns default, which
      // is DURATION_90 unless the caller passes another.
      return values().firstOrNull { it.duration == duration } ?: default
    }
  }
}
