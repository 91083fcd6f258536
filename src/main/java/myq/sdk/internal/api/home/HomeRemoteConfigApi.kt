package myq.sdk.internal.api.home

import myq.sdk.data.model.firebase_remote_config.CarouselItem

interface HomeRemoteConfigApi {
    /**
     * From Kotlin this is a suspending call. Java callers get either the carousel item list or the
     * suspension marker, with the value delivered later through the continuation.
     */
    suspend fun loadRemoteConfigs(): List<CarouselItem>

    fun applyKey(chipType: String)

    fun isKeyValid(chipType: String): Boolean

    fun isFeatureEnabled(): Boolean
}
