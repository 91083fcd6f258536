// Stand-in for the Tealium Kotlin SDK's messaging (com.tealium:kotlin-core), which no registry
// serves: the listeners that an instance's modules tell of their events.
package com.tealium.core.messaging

interface Listener

/** A listener the app implements (VisitorUpdatedListener, ...). */
interface ExternalListener : Listener

interface Subscribable {
    fun subscribe(listener: Listener)

    fun unsubscribe(listener: Listener)
}

/** The listeners subscribed to one instance. */
class EventRouter : Subscribable {
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<Listener>()

    override fun subscribe(listener: Listener) {
        listeners.add(listener)
    }

    override fun unsubscribe(listener: Listener) {
        listeners.remove(listener)
    }
}
