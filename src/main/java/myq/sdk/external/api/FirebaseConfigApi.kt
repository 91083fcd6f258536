package myq.sdk.external.api

import myq.sdk.data.model.firebase_remote_config.WhatsNewModel

interface FirebaseConfigApi {
    suspend fun getRemoteConfigs(): List<WhatsNewModel>

    /**
     * Kotlin suspend signature: the result is returned directly, or the continuation is resumed
     * later.
     */
    suspend fun isRemoteConfigReady(): Boolean

    fun refreshRemoteConfig()
}
