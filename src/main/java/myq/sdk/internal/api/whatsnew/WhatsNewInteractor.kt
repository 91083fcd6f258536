/*
 * Decides whether there is new What's New content by comparing a release version fetched from
 * remote config with the one stored in preferences, and supplies remote items sorted by
 * sortPriority. hasUpdates caches the fetched version in lastSeenVersion and markSeen persists it,
 * so markSeen stores a version only after hasUpdates has run. Remote config callbacks are bridged
 * into suspend functions through suspendCoroutine.
 */
package myq.sdk.internal.api.whatsnew

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigKey
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.helpers.RemoteConfigItemListListener
import myq.sdk.data.model.firebase_remote_config.WhatsNewModel
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore

/**
 * Interactor gathers release versions together with dynamic items, provided
 * via [RemoteConfig][RemoteConfigManager], decides and indicates whether updates exist
 * or not.
 */
internal class WhatsNewInteractor(
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl()
) : WhatsNewApi {

    // -1 until the remote release version has been fetched
    private var lastSeenVersion = -1

    /**
     * Dealer-navigation items are kept only when isEligible holds for the current account; all
     * other items pass through in their sorted order.
     */
    override suspend fun getDiscoverItems(): List<WhatsNewModel> =
        fetchDiscoverItems().filter { item ->
            when (item.internalNavigation) {
                RemoteConfigKey.TO_MY_DEALER.value -> isEligible()
                else -> true
            }
        }

    override suspend fun hasUpdates(): Boolean {
        val storedVersion = preferenceHelper.getWhatsNewReleaseVersion()
        lastSeenVersion = fetchRemoteVersion()

        // When both versions are 0, the boolean seen flag decides instead; otherwise, for example,
        // stored 3 and remote 4 give true, while stored 4 and remote 4 give false.
        fun areBothUnset() = storedVersion == lastSeenVersion && lastSeenVersion == 0

        return if (areBothUnset()) {
            !preferenceHelper.getWhatIsNew()
        } else {
            storedVersion < lastSeenVersion
        }
    }

    override fun markSeen() {
        preferenceHelper.setWhatIsNew(true)
        // Skips saving the version while lastSeenVersion is still -1, which is its value before
        // hasUpdates has fetched one.
        if (lastSeenVersion != -1) preferenceHelper.setWhatsNewReleaseVersion(lastSeenVersion)
    }

    /**
     * Whether items that navigate to the dealer may be shown for the current account.
     */
    private fun isEligible(): Boolean =
        accountDataInteractor.isProfileAccountSelected && accountDataInteractor.isAccountOwner


    /**
     * Suspends until the remote config callback delivers a version; if it never calls back, the
     * caller stays suspended.
     */
    private suspend fun fetchRemoteVersion(): Int =
        suspendCoroutine { cont ->
            remoteConfigManager.fetchWhatsNewVersion { version: Int ->
                cont.resume(version)
            }
        }

    suspend fun fetchDiscoverItems(): List<WhatsNewModel> =
        suspendCoroutine { cont ->
            remoteConfigManager.fetchWhatsNewItems(object : RemoteConfigItemListListener {
                override fun onResultList(items: MutableList<WhatsNewModel>) {
                    val sorted = items.sortedBy { it.sortPriority }
                    cont.resume(sorted)
                }
            })
        }
}
