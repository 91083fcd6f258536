package com.veldetro.myq.features.places.devices.locks.pins.upsert

import com.veldetro.android.liftmaster.myq.R

/**
 * Error message and title resources for [PinError].
 */
internal fun PinError.errorMessageRes(): Int = when (this) {
  // Each when is exhaustive over PinError, so a new error value won't compile until it is mapped
  // here and in errorTitleRes.
  PinError.DEFAULT -> R.string.lock_upsert_pin_we_couldnt_save
  PinError.DUPLICATE_NAME -> R.string.lock_upsert_pin_duplicate_name_message
  PinError.DUPLICATE_PIN -> R.string.lock_upsert_pin_duplicate_pin_message
}

internal fun PinError.errorTitleRes(): Int = when (this) {
  PinError.DEFAULT -> R.string.lock_upsert_pin_save_error
  PinError.DUPLICATE_NAME -> R.string.lock_upsert_pin_duplicate_name_title
  PinError.DUPLICATE_PIN -> R.string.lock_upsert_pin_duplicate_pin_title
}
