/*
 * Adapts the internal what's-new interactor to the FirebaseConfigApi contract. getRemoteConfigs
 * returns its discover items, isRemoteConfigReady reports whether it has updates, and
 * refreshRemoteConfig calls its markSeen.
 */
package myq.sdk.external.api.whatsnew

import myq.sdk.data.model.firebase_remote_config.WhatsNewModel
import myq.sdk.external.api.FirebaseConfigApi
import myq.sdk.internal.api.whatsnew.WhatsNewInteractor

class WhatsNewApi(
    private val whatsNewInteractor: myq.sdk.internal.api.whatsnew.WhatsNewApi = WhatsNewInteractor()
) : FirebaseConfigApi {

    override suspend fun getRemoteConfigs(): List<WhatsNewModel> {
        return whatsNewInteractor.getDiscoverItems()
    }

    override suspend fun isRemoteConfigReady(): Boolean {
        return whatsNewInteractor.hasUpdates()
    }

    override fun refreshRemoteConfig() {
        whatsNewInteractor.markSeen()
    }
}
