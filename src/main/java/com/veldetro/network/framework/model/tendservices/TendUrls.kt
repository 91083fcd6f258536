package com.veldetro.network.framework.model.tendservices

/**
 * The camera cloud's URL patterns for the motion-event web views: the event list, one event, and
 * the event filters (the vueMobileEvents, vueMobileShowEvent and vueEventFilters groups of
 * EventConfig).
 */
data class TendUrls(
    val motionEventsUrl: String,
    val singleEventUrl: String,
    val filterUrl: String,
)
