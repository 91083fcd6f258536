/*
 * Holds the event names AnalyticsTracker may log; an empty set allows all.
 */
package com.veldetro.utility.analytics

class EventAllowlist {

    var allowedEvents: Set<String> = HashSet()

}
