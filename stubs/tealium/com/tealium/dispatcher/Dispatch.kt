// Stand-in for the Tealium Kotlin SDK's Dispatch and TealiumEvent (com.tealium:kotlin-core), which
// no registry serves: one tracked event and the data that goes with it.
package com.tealium.dispatcher

import java.util.UUID

interface Dispatch {
    val id: String
    val timestamp: Long

    fun payload(): Map<String, Any>

    fun addAll(data: Map<String, Any>)
}

class TealiumEvent(eventName: String, data: Map<String, Any?>? = null) : Dispatch {
    override val id: String = UUID.randomUUID().toString()
    override val timestamp: Long = System.currentTimeMillis()

    private val payload = LinkedHashMap<String, Any>().apply {
        data?.forEach { (key, value) -> if (value != null) put(key, value) }
        put(TEALIUM_EVENT_TYPE, EVENT_TYPE)
        put(TEALIUM_EVENT, eventName)
        put(REQUEST_UUID, id)
    }

    override fun payload(): Map<String, Any> = payload.toMap()

    /** Adds data the event does not hold yet; the event's own values stay. */
    override fun addAll(data: Map<String, Any>) {
        data.forEach { (key, value) -> payload.putIfAbsent(key, value) }
    }

    companion object {
        const val TEALIUM_EVENT_TYPE = "tealium_event_type"
        const val TEALIUM_EVENT = "tealium_event"
        const val REQUEST_UUID = "request_uuid"
        const val EVENT_TYPE = "event"
    }
}
