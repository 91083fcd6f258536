package com.veldetro.myq.features.places.devices.locks.pins.upsert.validation

/**
 * Tracks validation state for all form fields.
 * Wraps a [PinValidator] and records the result of each check as fields are edited.
 */
internal class ValidationTracker(
  private val validator: PinValidator,
  private var nameValid: Boolean = false,
  private var pinValid: Boolean = false,
  private var notBlankValid: Boolean = false,
  private var emailValid: Boolean = false
) : PinValidator by validator {

  // Companion factory methods for common configurations
  companion object {
    /**
     * Creates a ValidationTracker backed by [FieldValidator]; only the email state starts valid.
     */
    fun createDefault(): ValidationTracker {
      return ValidationTracker(FieldValidator(), emailValid = true)
    }

    /**
     * Creates a ValidationTracker that only checks the name field.
     * All other states start valid.
     */
    fun createOptionalName(): ValidationTracker {
      val baseValidator = NotBlankOnlyValidator(FieldValidator())
      return ValidationTracker(
        baseValidator,
        pinValid = true,
        notBlankValid = true,
        emailValid = true
      )
    }
  }

  /**
   * Each override stores its latest result in the flag it assigns, so a failing check clears an
   * earlier pass.
   */
  override fun isValidPin(input: String?): Boolean {
    emailValid = validator.isValidPin(input)
    return emailValid
  }

  override fun isDuplicateName(input: String?): Boolean {
    pinValid = validator.isDuplicateName(input)
    return pinValid
  }

  override fun isDuplicatePin(input: String?): Boolean {
    notBlankValid = validator.isDuplicatePin(input)
    return notBlankValid
  }

  override fun isValidName(input: String?): Boolean {
    nameValid = validator.isValidName(input)
    return nameValid
  }

  /**
   * All four flags must hold. A flag keeps its constructor default until its check runs, so
   * createDefault stays invalid until isValidName, isDuplicateName and isDuplicatePin have each
   * returned true.
   */
  fun isValid(): Boolean {
    return nameValid && pinValid && emailValid && notBlankValid
  }
}
