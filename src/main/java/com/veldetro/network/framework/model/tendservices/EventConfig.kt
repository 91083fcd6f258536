/*
 * Gives Gson a target for a JSON message that holds four named event groups. Each group has a URL
 * pattern, two string lists and a description. Every group and every field starts out empty, so a
 * key missing from the JSON leaves a non-null default in place.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

/**
 * A configuration message specifying the Vue event groups.
 */

@Suppress("unused")
class EventConfig {

    @SerializedName("mobileDvrEvents")
    var mobileDvrEvents = EventGroup()

    @SerializedName("vueMobileEvents")
    var vueMobileEvents = EventGroup()

    @SerializedName("vueEventFilters")
    var vueEventFilters = EventGroup()

    @SerializedName("vueMobileShowEvent")
    var vueMobileShowEvent = EventGroup()

    companion object

    class EventGroup {
        @SerializedName("urlPattern")
        var urlPattern = ""

        @SerializedName("params")
        var params = emptyList<String>()

        @SerializedName("routeParams")
        var routeParams = emptyList<String>()

        @SerializedName("descr")
        var descr = ""
    }
}
