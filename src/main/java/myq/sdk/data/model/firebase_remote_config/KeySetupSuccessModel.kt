/*
 * Validates the key-setup success screen content: media, call-to-action text, title, subtitle and
 * a list of text items. The companion create checks the remote values, and callers treat a null
 * result as the screen being disabled or incomplete.
 */
package myq.sdk.data.model.firebase_remote_config

/**
 * The private enable flag is used only by the generated data-class members, and create sets it
 * only to true.
 */
data class KeySetupSuccessModel(
    private val keySetupSuccessEnable: Boolean,
    val keySetupSuccessMedia: String,
    val keySetupSuccessCtaText: String,
    val keySetupSuccessTitle: RemoteConfigItem,
    val keySetupSuccessSubtitle: RemoteConfigItem,
    val keySetupSuccessTextList: List<RemoteConfigItem>
) {
    companion object {
        // Returns a model only when enabled, all texts are present and the text list holds exactly three items.
        fun create(
            keySetupSuccessEnable: Boolean,
            keySetupSuccessMedia: String?,
            keySetupSuccessCtaText: String?,
            keySetupSuccessTitle: RemoteConfigItem,
            keySetupSuccessSubtitle: RemoteConfigItem,
            keySetupSuccessTextList: List<RemoteConfigItem>,
        ): KeySetupSuccessModel? {
            if (keySetupSuccessEnable) {
                // Media and CTA text must be non-empty, while title and subtitle only need a
                // non-null description. The list must hold exactly three items, so two or four
                // items yield null. The items inside the list are not inspected.
                if (!keySetupSuccessMedia.isNullOrEmpty() && !keySetupSuccessCtaText.isNullOrEmpty() && keySetupSuccessTitle.description != null &&
                    keySetupSuccessSubtitle.description != null && keySetupSuccessTextList.size == 3) {
                    return KeySetupSuccessModel(
                        keySetupSuccessEnable = keySetupSuccessEnable,
                        keySetupSuccessMedia = keySetupSuccessMedia,
                        keySetupSuccessCtaText = keySetupSuccessCtaText,
                        keySetupSuccessTitle = keySetupSuccessTitle,
                        keySetupSuccessSubtitle = keySetupSuccessSubtitle,
                        keySetupSuccessTextList = keySetupSuccessTextList
                    )
                }
            }
            // Reached when disabled or when any single check above fails.
            return null
        }
    }
}
