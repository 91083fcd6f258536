package myq.sdk.external.api.auth

import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Session-expiry events of the auth API. Each subscriber hears every later event until it
 * unsubscribes; subscribe and unsubscribe on the main thread.
 */
class AuthEvents(private val source: LiveData<Unit>) {

    fun subscribe(listener: Consumer<Unit>): Observer<Unit> {
        val observer = Observer<Unit> { listener.accept(it) }
        source.observeForever(observer)
        return observer
    }

    fun unsubscribe(observer: Observer<Unit>) {
        source.removeObserver(observer)
    }
}
