/*
 * Validates the content of a full-screen promotion: header, media, button settings, terms text and
 * a list of text items. The companion create gathers already-read remote values and returns a
 * model only when every required piece is present. Otherwise it returns null for the caller to
 * skip.
 */
package myq.sdk.data.model.firebase_remote_config

/**
 * The enable flag is private, so it is visible only through the generated equals, hashCode,
 * toString and copy.
 */
data class PromoFullscreenModelV4(
    private val promoFullscreenV4Enable: Boolean,
    val promoHeaderV4: RemoteConfigItem,
    val promoMediaV4: String,
    val remoteConfigButton: RemoteConfigSettings,
    val remoteConfigTextTandC: RemoteConfigItem,
    val remoteConfigTextView: List<RemoteConfigItem>
) {
    companion object {
        // Returns a model only when enabled, all parts are present and the text list is not empty.
        fun create(
            promoFullscreenV4Enable: Boolean,
            promoHeaderV4: RemoteConfigItem,
            promoMediaV4: String?,
            remoteConfigButton: RemoteConfigSettings,
            remoteConfigTextTandC: RemoteConfigItem,
            remoteConfigTextView: List<RemoteConfigItem>,
        ): PromoFullscreenModelV4? {
            if (promoFullscreenV4Enable) {
                // Media is only null-checked, so an empty string passes. Header and terms need a
                // non-null description, and the button needs a non-null userId. The list needs at
                // least one item, whose own contents are not checked.
                if (promoMediaV4 != null && promoHeaderV4.description != null && remoteConfigButton.userId != null && remoteConfigTextTandC.description != null
                    && remoteConfigTextView.isNotEmpty()
                ) {
                    return PromoFullscreenModelV4(
                        promoFullscreenV4Enable = promoFullscreenV4Enable,
                        promoHeaderV4 = promoHeaderV4,
                        promoMediaV4 = promoMediaV4,
                        remoteConfigButton = remoteConfigButton,
                        remoteConfigTextTandC = remoteConfigTextTandC,
                        remoteConfigTextView = remoteConfigTextView
                    )
                }
            }
            // Reached when disabled or when any required part is missing, for example an empty
            // text list.
            return null
        }

    }
}
