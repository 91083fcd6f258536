package com.veldetro.myq.features.places.devices.locks.pins.upsert.validation

import android.util.Patterns

/**
 * Default implementation of [PinValidator] for the name, PIN and email fields.
 * Uses Android framework for email pattern matching.
 */
internal class FieldValidator : PinValidator {
  /**
   * One Matcher is reused through reset. Matcher is not thread-safe, so an instance must not be
   * shared across threads.
   */
  private val emailMatcher = Patterns.EMAIL_ADDRESS.matcher("")

  override fun isValidPin(s: String?): Boolean =
    // Accepts an empty value or a trimmed value matching the email pattern
    (s ?: "").trim().let {
      it.isEmpty() || emailMatcher.reset(it).matches()
    }

  override fun isDuplicateName(s: String?): Boolean =
    // Accepts a trimmed value that is not empty
    (s ?: "").trim().isNotEmpty()

  /**
   * For example, " 12 " trims to length 2 and fails, while " 1234 " passes.
   */
  override fun isDuplicatePin(s: String?): Boolean =
    // Accepts a trimmed value of at least four characters
    (s ?: "").trim().length >= 4

  override fun isValidName(s: String?): Boolean =
    // Null is accepted; a given value must not be blank
    s == null || s.trim().isNotEmpty()
}
