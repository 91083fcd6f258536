/*
 * Validates and holds the four texts of the key-reminder pop-up. The companion create turns
 * possibly-null remote values into a model, and a null result means the pop-up is off or
 * incomplete.
 */
package myq.sdk.data.model.firebase_remote_config

/**
 * The private enable flag is read only by the generated data-class members such as equals and
 * copy. Create passes it only when it is true.
 */
data class KeyReminderModel(
    private val keyReminderPopUpEnable: Boolean,
    val keyReminderPopUpTitle: String,
    val keyReminderPopUpMessage: String,
    val keyReminderPopUpExit: String,
    val keyReminderPopUpContinue: String
) {
    companion object {
        // Returns a model only when the pop-up is enabled and every text is non-empty, otherwise null.
        fun create(
            keyReminderPopUpEnable: Boolean,
            keyReminderPopUpTitle: String?,
            keyReminderPopUpMessage: String?,
            keyReminderPopUpExit: String?,
            keyReminderPopUpContinue: String?,
        ): KeyReminderModel? {
            if (keyReminderPopUpEnable) {
                // Both null and empty strings are rejected, but a text of only spaces passes. The
                // negated isNullOrEmpty calls smart-cast each text to String, so the non-null
                // constructor below accepts them.
                if (!keyReminderPopUpTitle.isNullOrEmpty() && !keyReminderPopUpMessage.isNullOrEmpty()
                    && !keyReminderPopUpExit.isNullOrEmpty() && !keyReminderPopUpContinue.isNullOrEmpty()
                ) {
                    return KeyReminderModel(
                        keyReminderPopUpEnable = keyReminderPopUpEnable,
                        keyReminderPopUpTitle = keyReminderPopUpTitle,
                        keyReminderPopUpMessage = keyReminderPopUpMessage,
                        keyReminderPopUpExit = keyReminderPopUpExit,
                        keyReminderPopUpContinue = keyReminderPopUpContinue,
                    )
                }
            }
            // Reached when disabled or when any of the four texts is null or empty.
            return null
        }
    }
}
