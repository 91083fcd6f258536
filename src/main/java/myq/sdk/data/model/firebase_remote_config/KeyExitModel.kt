/*
 * Validates and holds the four texts of the key-exit pop-up. Callers pass possibly-null remote
 * values to the companion create, and a null result means the pop-up is off or incomplete.
 */
package myq.sdk.data.model.firebase_remote_config

/**
 * The enable flag is private, so nothing outside reads it; it still takes part in the generated
 * equals, hashCode, toString and copy. Create only builds an instance when the flag is true.
 */
data class KeyExitModel(
    private val keyExitPopUpEnable: Boolean,
    val keyExitPopUpTitle: String,
    val keyExitPopUpMessage: String,
    val keyExitPopUpExit: String,
    val keyExitPopUpContinue: String
) {
    companion object {
        // Returns a model only when the pop-up is enabled and every text is present, otherwise null.
        fun create(
            keyExitPopUpEnable: Boolean,
            keyExitPopUpTitle: String?,
            keyExitPopUpMessage: String?,
            keyExitPopUpExit: String?,
            keyExitPopUpContinue: String?,
        ): KeyExitModel? {
            if (keyExitPopUpEnable) {
                // Only null fails this check, so an empty title or button text still produces a
                // model.
                if (keyExitPopUpTitle != null && keyExitPopUpMessage != null
                    && keyExitPopUpExit != null && keyExitPopUpContinue != null
                ) {
                    return KeyExitModel(
                        keyExitPopUpEnable = keyExitPopUpEnable,
                        keyExitPopUpTitle = keyExitPopUpTitle,
                        keyExitPopUpMessage = keyExitPopUpMessage,
                        keyExitPopUpExit = keyExitPopUpExit,
                        keyExitPopUpContinue = keyExitPopUpContinue,
                    )
                }
            }
            // Reached when the flag is false or any one text is null, for example when the pop-up
            // is enabled but the message is null.
            return null
        }
    }
}
