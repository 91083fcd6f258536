/*
 * Builds the home screen feature chip list from remote config string values. The constructor hands
 * the config to the base helper. getFeatureChips then reads a comma-separated id list and, for
 * each id, fills the FeatureTips key templates to read the image, title, order, type and optional
 * destination. A chip whose required value fails its check, or whose order is not a number, is
 * logged and skipped while the other chips are kept. Chips come back in id-list order, and
 * position is stored but not used for sorting.
 */
package myq.sdk.common.misc.helpers

import com.veldetro.utility.helpers.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.data.model.firebase_remote_config.CarouselItem

class HomeScreenChipLoader(
    firebaseRemoteConfig: FirebaseRemoteConfig
) : RemoteConfigHelper() {

    init {
        setFirebaseConfig(firebaseRemoteConfig)
    }

    fun getFeatureChips(): List<CarouselItem> {
        // A missing id key becomes "", which parseIdList cannot parse, so the result is an empty
        // list plus an error log.
        val activeIds = getString("home_screen_feature_chip_active_ids") ?: ""
        val chipIds = parseIdList(activeIds)
        val chips = mutableListOf<CarouselItem>()

        for (chipId in chipIds) {
            try {
                val mediaUrl = requireNonEmpty(
                    readFormattedString(FeatureTips.imageUrl, chipId)
                )

                val headline = requireNonEmpty(
                    readFormattedString(FeatureTips.headline, chipId)
                )

                // getIntValue gives null for a missing or non-numeric order, and requireNotNull
                // then throws IllegalArgumentException, which sends this chip to the catch below.
                val order = requireNotNull(
                    getIntValue(
                        formatIndexed(FeatureTips.order, chipId)
                    )
                )

                val type = requireNonEmpty(
                    readFormattedString(FeatureTips.type, chipId)
                )

                // The destination is not checked; when absent it reads as an empty string.
                val destinationUrlKey: String? =
                    readFormattedString(FeatureTips.destinationUrl, chipId)

                chips.add(
                    CarouselItem(
                        imageUrl = mediaUrl,
                        title = headline,
                        position = order,
                        type = type,
                        destinationUrl = destinationUrlKey ?: "",
                    )
                )
            } catch (e: IllegalArgumentException) {
                // The headline is read again for the message, so a chip with no headline logs just
                // " chip has invalid values".
                Logger.errorMessage(
                    readFormattedString(FeatureTips.headline, chipId) + " chip has invalid values"
                )
            }
        }

        return chips
    }

    private fun readFormattedString(format: String, tag: Int): String {
        return getString(formatIndexed(format, tag)) ?: ""
    }

    private fun logError(e: Exception) {
        Logger.errorMessage(e.message ?: "")
    }

    // Parses a comma-separated list of ids; any malformed entry yields an empty list.
    private fun parseIdList(ids: String): List<Int> {
        return try {
            ids.split(",").map { it.trim().toInt() }
        } catch (e: Exception) {
            logError(e)
            emptyList()
        }
    }

    private fun getIntValue(key: String): Int? {
        return try {
            getString(key)?.toInt()
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    private data object FeatureTips {
        const val imageUrl = "home_screen_feature_chip_%s_image"
        const val headline = "home_screen_feature_chip_%s_title"
        const val order = "home_screen_feature_chip_%s_order"
        const val type = "home_screen_feature_chip_%s_type"
        const val destinationUrl = "home_screen_feature_chip_%s_destination_url"
    }
}
