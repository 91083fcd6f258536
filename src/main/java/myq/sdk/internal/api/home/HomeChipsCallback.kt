/*
 * Turns the remote-config list listener into a coroutine result by resuming the stored
 * continuation with the delivered items.
 */
package myq.sdk.internal.api.home

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import myq.sdk.common.misc.helpers.RemoteConfigListListener
import myq.sdk.data.model.firebase_remote_config.CarouselItem

internal class HomeChipsCallback(
    private val continuation: Continuation<List<CarouselItem>>
) : RemoteConfigListListener {
    override fun onResultList(items: MutableList<CarouselItem>) {
        continuation.resume(items)
    }
}
