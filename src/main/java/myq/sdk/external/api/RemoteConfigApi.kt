package myq.sdk.external.api

import myq.sdk.data.model.firebase_remote_config.CarouselItem

interface RemoteConfigApi {
    fun setConfigKey(chipType: String)

    /**
     * Suspends and yields CarouselItem entries. The other three methods answer or set values
     * synchronously.
     */
    suspend fun fetchRemoteConfig(): List<CarouselItem>

    fun hasRemoteConfig(): Boolean

    fun isFeatureEnabled(chipType: String): Boolean
}
