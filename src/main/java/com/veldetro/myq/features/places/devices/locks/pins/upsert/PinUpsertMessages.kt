package com.veldetro.myq.features.places.devices.locks.pins.upsert

import com.veldetro.android.liftmaster.myq.R

/**
 * Error message and title resources for [PinUpsertStatus].
 */
internal fun PinUpsertStatus.errorMessageRes(): Int = when (this) {
  // Each when is exhaustive over PinUpsertStatus, so a new error value won't compile until it is mapped
  // here and in errorTitleRes.
  PinUpsertStatus.DEFAULT -> R.string.lock_upsert_pin_we_couldnt_save
  PinUpsertStatus.DUPLICATE_NAME -> R.string.lock_upsert_pin_duplicate_name_message
  PinUpsertStatus.DUPLICATE_PIN -> R.string.lock_upsert_pin_duplicate_pin_message
}

internal fun PinUpsertStatus.errorTitleRes(): Int = when (this) {
  PinUpsertStatus.DEFAULT -> R.string.lock_upsert_pin_save_error
  PinUpsertStatus.DUPLICATE_NAME -> R.string.lock_upsert_pin_duplicate_name_title
  PinUpsertStatus.DUPLICATE_PIN -> R.string.lock_upsert_pin_duplicate_pin_title
}
