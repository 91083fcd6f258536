package myq.sdk.internal.api.whatsnew

import myq.sdk.data.model.firebase_remote_config.WhatsNewModel

/**
 * What's-new items from remote config and whether the user has seen the latest release.
 */
interface WhatsNewApi {
    suspend fun getDiscoverItems(): List<WhatsNewModel>

    suspend fun hasUpdates(): Boolean

    fun markSeen()
}
