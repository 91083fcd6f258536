/*
 * Reads What's New cards and the page release version from remote config string values, and
 * filters the cards by the current user's role. The constructor hands the config to the base
 * helper. getVisibleWhatsNewCards builds each valid card through getWhatsNewCards, which parses
 * the active id list and fills the WhatsNewCard key templates for each id. It then drops add-user
 * cards for anyone but a primary user. The account and device managers default to the MyQTools
 * ones and are resolved only on first use. Cards keep the order of the id list, and sortPriority
 * is stored but not used for sorting.
 */
package myq.sdk.common.misc.helpers

import com.veldetro.utility.helpers.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigKey
import myq.sdk.data.model.firebase_remote_config.WhatsNewModel
import myq.sdk.common.misc.AccountManager

class WhatsNewCardLoader(
    firebaseRemoteConfig: FirebaseRemoteConfig,
    accountManager: AccountManager? = null,
    deviceManager: DeviceManager? = null
) : RemoteConfigHelper() {

    // The account and device state is read only when cards are filtered, so the release version
    // can be read before MyQTools is set up.
    private val accountManager: AccountManager by lazy { accountManager ?: MyQTools.accountManager }
    private val deviceManager: DeviceManager by lazy { deviceManager ?: MyQTools.deviceManager }

    init {
        setFirebaseConfig(firebaseRemoteConfig)
    }

    /**
     * Returns null when the key is missing or its value is not a whole number; the second case is
     * also logged.
     */
    fun getReleaseVersion(): Int? {
        return getIntValue("whats_new_page_release_version")
    }

    fun getVisibleWhatsNewCards(): List<WhatsNewModel> {
        // A card is kept unless its internal navigation equals the add-user key. For example, a
        // card that navigates elsewhere stays for a co-owner, while an add-user card is shown only
        // when isPrimaryUser is true.
        return getWhatsNewCards().filter {
            (it.internalNavigation != RemoteConfigKey.TO_ADD_USER.value) || isPrimaryUser()
        }
    }

    // True for a signed-in user who is not a co-owner of the selected account.
    private fun isPrimaryUser(): Boolean {
        // This is also false without an active account opener or before the profile is loaded.
        return deviceManager.hasActiveAccountOpener() && accountManager.isProfileInitialized() &&
            !accountManager.isCoOwner()
    }

    private fun getWhatsNewCards(): List<WhatsNewModel> {
        // A missing key becomes "", which fails to parse, so no cards are returned and an error is
        // logged.
        val activeCardIds = getString("whats_new_page_active_ids")  ?: ""
        val cardIds = parseIdList(activeCardIds)
        val cards = mutableListOf<WhatsNewModel>()

        for (cardId in cardIds) {
            try {
                val mediaUrl = requireNonEmpty(readFormattedString(WhatsNewCard.media, cardId))
                val title = requireNonEmpty(readFormattedString(WhatsNewCard.title, cardId))
                val description = requireNonEmpty(readFormattedString(WhatsNewCard.description, cardId))
                val buttonTitle = requireNonEmpty(
                    readFormattedString(
                        WhatsNewCard.buttonTitle,
                        cardId
                    )
                )
                // These three fields are optional and become empty strings when absent. The other
                // five are checked by requireNonEmpty or requireNotNull, and a failure caught
                // below skips the card.
                val destinationUrlKey = readFormattedString(WhatsNewCard.destinationUrlKey, cardId)
                val internalNavigationDestination =
                    readFormattedString(WhatsNewCard.internalNavigationDestination, cardId)
                val eventName = readFormattedString(WhatsNewCard.eventName, cardId)
                // A missing or non-numeric priority makes getIntValue return null. requireNotNull
                // then throws IllegalArgumentException, and the catch logs the card id and moves
                // on to the next card.
                val sortPriority = requireNotNull(
                    getIntValue(
                        formatIndexed(
                            WhatsNewCard.sortingPriority,
                            cardId
                        )
                    )
                )

                cards.add(
                    WhatsNewModel(
                        media = mediaUrl,
                        title = title,
                        description = description,
                        buttonTitle = buttonTitle,
                        destinationUrl = destinationUrlKey,
                        internalNavigation = internalNavigationDestination,
                        analyticsEventName = eventName,
                        sortPriority = sortPriority
                    )
                )
            } catch (e: IllegalArgumentException) {
                Logger.errorMessage("Error parsing card $cardId")
            }
        }

        return cards
    }

    private fun readFormattedString(format: String, tag: Int): String = getString(formatIndexed(format, tag)) ?: ""

    private fun logError(e: Exception) {
        Logger.errorMessage(e.message ?: "")
    }

    private fun getIntValue(key: String): Int? {
        return try {
            getString(key)?.toInt()
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    // Parses a comma-separated list of ids; any malformed entry yields an empty list.
    private fun parseIdList(ids: String): List<Int> {
        return try {
            // For example, "4, 2" gives [4, 2], while "4,,2" fails on the blank entry and yields
            // no ids at all.
            ids.split(",").map { it.trim().toInt() }
        } catch (e: Exception) {
            logError(e)
            emptyList()
        }
    }

    /**
     * Each key template has one %s slot, which formatIndexed is given the card id for.
     */
    private data object WhatsNewCard {
        const val media = "whats_new_card_%s_media"
        const val title = "whats_new_card_%s_title"
        const val description = "whats_new_card_%s_description"
        const val buttonTitle = "whats_new_card_%s_button_title"
        const val destinationUrlKey = "whats_new_card_%s_destination_url_content_key"
        const val internalNavigationDestination = "whats_new_card_%s_internal_navigation"
        const val eventName = "whats_new_card_%s_event_name"
        const val sortingPriority = "whats_new_card_%s_sort_priority"
    }
}
