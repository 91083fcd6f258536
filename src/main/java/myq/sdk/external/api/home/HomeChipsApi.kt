/*
 * Forwards each RemoteConfigApi call to a HomeRemoteConfigApi (HomeChipsInteractor by default) and
 * keeps no state of its own.
 */
package myq.sdk.external.api.home

import myq.sdk.data.model.firebase_remote_config.CarouselItem
import myq.sdk.external.api.RemoteConfigApi
import myq.sdk.internal.api.home.HomeChipsInteractor
import myq.sdk.internal.api.home.HomeRemoteConfigApi

/**
 * Implementation of `RemoteConfigApi`.
 *
 * Bridges the public remote-config API with the internal interactor.
 */
class HomeChipsApi(
    private val homeChipsInteractor : HomeRemoteConfigApi = HomeChipsInteractor()
) : RemoteConfigApi {

    override fun setConfigKey(chipType: String) {
        homeChipsInteractor.applyKey(chipType)
    }

    /**
     * Suspends, so it must be called from a coroutine, and returns the interactor's list as is.
     */
    override suspend fun fetchRemoteConfig(): List<CarouselItem> =
        homeChipsInteractor.loadRemoteConfigs()

    /**
     * Answered by the interactor's isFeatureEnabled, not by a same-named call.
     */
    override fun hasRemoteConfig(): Boolean =
        homeChipsInteractor.isFeatureEnabled()

    /**
     * The public isFeatureEnabled is answered by the interactor's isKeyValid for the same
     * chipType.
     */
    override fun isFeatureEnabled(chipType: String): Boolean =
        homeChipsInteractor.isKeyValid(chipType)
}
