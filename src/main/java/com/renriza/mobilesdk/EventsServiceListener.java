/*
 * Callback contract through which an EventsService reports its filtered, upcoming and removed
 * event lists.
 */
package com.renriza.mobilesdk;

import java.util.List;

public interface EventsServiceListener {
    void eventsService(EventsService eventsService,
                       List<EventInfo> filteredEventInfo,
                       List<EventInfo> upcomingEventInfo,
                       List<EventInfo> removedEventInfo);
}
