package com.veldetro.network.framework

/**
 * Reports the empty result to the given callback right away.
 */
object SuccessCallbackInvoker: Observer {
    /**
     * Ignores the event's contents and always reports EmptyState synchronously.
     */
    override fun onEvent(callback: Observer.ObserverEvent) {
        callback.onResult(EmptyState)
    }

}
