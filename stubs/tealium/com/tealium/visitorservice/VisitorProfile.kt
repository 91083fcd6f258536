// Stand-in for the Tealium Kotlin SDK's VisitorProfile (com.tealium:kotlin-visitorservice), which
// no registry serves: what the visitor service knows of the visitor, by attribute id.
package com.tealium.visitorservice

data class VisitorProfile(
    var visitorId: String? = null,
    var audiences: Map<String, String>? = null,
    var badges: Map<String, Boolean>? = null,
    var strings: Map<String, String>? = null,
    var booleans: Map<String, Boolean>? = null,
    var numbers: Map<String, Double>? = null,
    var dates: Map<String, Long>? = null,
)
