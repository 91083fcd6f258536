package com.veldetro.myq.features.places.devices.locks.pins.upsert.validation

/**
 * Validator wrapper that delegates name validation and accepts every other value.
 */
internal class NotBlankOnlyValidator(private val delegate: PinValidator) : PinValidator by delegate {
  /**
   * Only isValidName reaches the delegate. These three overrides always pass.
   */
  override fun isValidPin(s: String?): Boolean = true

  override fun isDuplicateName(s: String?): Boolean = true

  override fun isDuplicatePin(s: String?): Boolean = true
}
