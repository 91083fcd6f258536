package myq.sdk.common.misc.features.setup.smartgaragehub

import myq.sdk.data.model.RequestState

/**
 * A Kotlin suspend function; from Java it takes a Continuation and returns either the
 * RequestState or the coroutine suspension marker.
 */
interface SmartGarageHubSetup {
    suspend fun registerHub(deviceNumber: String): RequestState
}
