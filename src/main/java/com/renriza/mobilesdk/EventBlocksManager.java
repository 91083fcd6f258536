/*
 * Routes fetched event pages into per-group block sets and answers coverage queries for a named
 * group. eventRequestObject turns a loosely typed parameter map into an EventRequestObject,
 * keeping only values of the expected type and non-empty strings. add picks a group name from the
 * request and builds one block from the page's first to last event. It stretches that block to the
 * requested bounds and marks the group's earliest or latest end as reached when the page came back
 * short. addToLast extends a group's latest block with newer single events. The query methods look
 * up the group by name and delegate to it.
 */
package com.renriza.mobilesdk;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EventBlocksManager
{
    public static final String TAG = "EventBlocksManager";

    /**
     * Keyed by group name and filled lazily by getGroup, so even a read-only query for a new
     * non-empty name adds an empty group.
     */
    private final ConcurrentHashMap<String, EventBlocksGroup> groups;

    static EventRequestObject eventRequestObject(Map<String, Object> parameters)
    {
        // An empty map yields null rather than an empty request; a null map throws here.
        if (parameters.isEmpty()) return null;

        EventRequestObject request = new EventRequestObject();
        Object srcId = parameters.get(EventsMasterService.Constants.SRC_ID_KEY);
        Object srcType = parameters.get(EventsMasterService.Constants.SRC_TYPE_KEY);
        Object startDttm = parameters.get(EventsMasterService.Constants.START_DTTM_KEY);
        Object endDttm = parameters.get(EventsMasterService.Constants.END_DTTM_KEY);
        Object date = parameters.get(EventsMasterService.Constants.DATE_KEY);
        Object sinceEvent = parameters.get(EventsMasterService.Constants.SINCE_EVENT_KEY);
        Object beforeEvent = parameters.get(EventsMasterService.Constants.BEFORE_EVENT_KEY);
        Object action = parameters.get(EventsMasterService.Constants.ACTION_KEY);
        Object eventId = parameters.get(EventsMasterService.Constants.EVENT_ID_KEY);
        Object limit = parameters.get(EventsMasterService.Constants.LIMIT_KEY);

        // Each field is copied only when its value has the exact boxed type, and empty strings are
        // skipped, leaving the field unset. Example: an Integer under the start key is ignored
        // because it is not a Long.
        if (srcId instanceof String && !((String) srcId).isEmpty())
        {
            request.srcId = (String) srcId;
        }

        if (srcType instanceof String && !((String) srcType).isEmpty())
        {
            request.srcType = (String) srcType;
        }

        if (startDttm instanceof Long)
        {
            request.startDttm = (long) startDttm;
        }

        if (endDttm instanceof Long)
        {
            request.endDttm = (long) endDttm;
        }

        if (date instanceof Long)
        {
            request.date = (long) date;
        }

        if (sinceEvent instanceof String && !((String) sinceEvent).isEmpty())
        {
            request.sinceEvent = (String) sinceEvent;
        }

        if (beforeEvent instanceof String && !((String) beforeEvent).isEmpty())
        {
            request.beforeEvent = (String) beforeEvent;
        }

        // An Action value is stored as its getValue() string, so the later checks such as "pre" or
        // "fol" compare strings in both cases.
        if (action instanceof EventsMasterService.Action)
        {
            request.action = ((EventsMasterService.Action) action).getValue();
        }
        else if (action instanceof String && !((String) action).isEmpty())
        {
            request.action = (String) action;
        }

        if (eventId instanceof String && !((String) eventId).isEmpty())
        {
            request.eventId = (String) eventId;
        }

        // Only an Integer is accepted; a limit of 0 or less makes add treat only an empty page as
        // short.
        if (limit instanceof Integer)
        {
            request.limit = (int) limit;
        }

        return request;
    }

    EventBlocksManager()
    {
        groups = new ConcurrentHashMap<>();
    }

    private EventBlocksGroup getGroup(String type)
    {
        // Null or empty names map to no group, so every delegating method returns null, 0 or false
        // for them.
        if (type == null || type.isEmpty())
        {
            return null;
        }

        if (groups.get(type) == null)
        {
            groups.put(type, new EventBlocksGroup(type));
        }

        return groups.get(type);
    }

    void add(List<Event> events, EventRequestObject request)
    {
        //add events to appropriate block

        //find appropriate block group
        String groupName = "all";
        // Group name by priority: srcType "user" gives "user"; an eventType gives eventType plus
        // srcId; a srcId alone gives srcId; action "id" with events gives the first event's id;
        // otherwise "all". Example: eventType "X" and srcId "7" give "X7".
        EventBlocksGroup group = null;

        if (request.srcType != null && request.srcType.equals("user"))
        {
            groupName = "user";
            group = getGroup(groupName);
        }
        else if (request.eventType != null)
        {
            groupName = request.eventType + (request.srcId != null ? request.srcId : "");
            group = getGroup(groupName);
        }
        else if (request.srcId != null)
        {
            groupName = request.srcId;
            group = getGroup(groupName);
        }
        else if (request.action != null && request.action.equals("id") && events.size() > 0)
        {
            groupName = events.get(0).getID();
            group = getGroup(groupName);
        }
        else
        {
            group = getGroup(groupName);
        }

        //create event block for eventRequest and add to group
        EventBlock block = null;

        // First and last come from list order, not from comparing times; the since/before ids let
        // the group join this page to the stored page it continues.
        if (events.size() > 0)
        {
            block = new EventBlock();
            block.setFirstEventId(events.get(0).getID());
            block.setFirstDateValue(events.get(0).getStartTime().getTime());
            block.setLastEventId(events.get(events.size() - 1).getID());
            block.setLastDateValue(events.get(events.size() - 1).getStartTime().getTime());
            block.setSinceEventId(request.sinceEvent);
            block.setBeforeEventId(request.beforeEvent);

            // startDttm and endDttm requests move the block's bound to the requested one, so later
            // queries inside the asked range count as covered. "pre" pushes the end out to the
            // reference date only when the date is past the last event, and "fol" pulls the start
            // back the same way. Example: pre with date 1000 and events 400..800 gives 400..1000.
            if (request.action != null && request.action.equals("startDttm") && request.startDttm > 0)
            {
                block.setFirstDateValue(request.startDttm);
            }

            if (request.action != null && request.action.equals("endDttm") && request.endDttm > 0)
            {
                block.setLastDateValue(request.endDttm);
            }

            if (request.action != null && request.action.equals("pre") && request.date > 0 && block.getLastDateValue() < request.date)
            {
                block.setLastDateValue(request.date);
            }

            if (request.action != null && request.action.equals("fol") && request.date > 0 && block.getFirstDateValue() > request.date)
            {
                block.setFirstDateValue(request.date);
            }
        }

        //fewer events than requested means the end of the range was reached
        if (events.size() == 0 || (request.limit > 0 && request.limit > events.size()))
        {
            // A short page marks the earliest end for pre and endDttm, the latest end for fol and
            // startDttm, and both ends when there is no action; any other action marks nothing
            // here. Example: limit 50 with 20 events is short, while limit 0 with 20 events is
            // not.
            if (request.action != null && request.action.equals("pre"))
            {
                if (group != null) group.setHasEarliestEvent(true);
            }
            else if (request.action != null && request.action.equals("fol"))
            {
                if (group != null) group.setHasLatestEvent(true);
            }
            else if (request.action != null && request.action.equals("startDttm"))
            {
                if (group != null) group.setHasLatestEvent(true);
            }
            else if (request.action != null && request.action.equals("endDttm"))
            {
                if (group != null) group.setHasEarliestEvent(true);
            }
            else if (request.action == null)
            {
                if (group != null) group.setHasEarliestEvent(true);
                if (group != null) group.setHasLatestEvent(true);
            }
        }

        // Separately, a null or empty action always marks the latest end, even for a full page.
        if (request.action == null || request.action.isEmpty())
        {
            if (group != null) group.setHasLatestEvent(true);
        }

        // block is null for an empty page and addBlock ignores it, so only the flags change.
        if (group != null) group.addBlock(block);
    }

    /**
     * Events are handled in list order. A camera event is grouped by its source id, falling back
     * to "cam", and is folded into that group's latest block. Other events keep the lastBlock left
     * by the previous event, and a new block for a user event goes to the "user" group.
     */
    void addToLast(List<Event> events, EventRequestObject request)
    {
        EventBlock lastBlock = null;
        EventBlocksGroup group = null;

        for (Event event : events)
        {
            String groupName = "cam";

            if (event.getSourceType() == Event.SourceType.CAM)
            {
                groupName = "cam";

                if (event.getSourceId() != null && !event.getSourceId().isEmpty())
                {
                    groupName = event.getSourceId();
                }

                lastBlock = latestBlockForGroup(groupName);
            }
            else if (event.getSourceType() == Event.SourceType.USER)
            {
                groupName = "user";
            }

            Date eventDate = event.getStartTime();

            // A new block starts at the event's id and time, or at request.date when that is
            // positive, and marks both ends of its group reached. lastBlock keeps pointing at it,
            // so following events extend it directly.
            if (lastBlock == null || eventDate == null)
            {
                lastBlock = new EventBlock();
                String eventId = event.getID();

                if (eventId != null && !eventId.isEmpty())
                {
                    lastBlock.setFirstEventId(eventId);
                    lastBlock.setLastEventId(eventId);
                }

                if (eventDate != null)
                {
                    long time = eventDate.getTime();
                    lastBlock.setFirstDateValue(time);
                    lastBlock.setLastDateValue(time);
                }

                if (request.date > 0)
                {
                    lastBlock.setFirstDateValue(request.date);
                }

                group = getGroup(groupName);

                if (group != null)
                {
                    group.setHasEarliestEvent(true);
                    group.setHasLatestEvent(true);
                    group.addBlock(lastBlock);
                }
                continue;
            }

            long time = eventDate.getTime();

            // The end only moves forward. Example: a block ending at 500 given events at 600 then
            // 550 ends at 600 with the 600 event's id. The block is the stored object, so the
            // group changes in place without the overlap merge running.
            if (lastBlock.getLastDateValue() < time)
            {
                lastBlock.setLastDateValue(time);
                lastBlock.setLastEventId(event.getID());
            }
        }
    }

    int blockCount(String groupName)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.blockCount();
        }

        return 0;
    }

    EventBlock blockForContiguousDateRange(String groupName, long startTime, long endTime)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.blockForContiguousDateRange(startTime, endTime);
        }
        else
        {
            return null;
        }
    }

    EventBlock blockForContiguousEventRange(String groupName, Event startEvent, Event endEvent)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.blockForContiguousEventRange(startEvent, endEvent);
        }
        else
        {
            return null;
        }
    }

    EventBlock blockForEvent(String groupName, Event event)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.blockForEvent(event);
        }
        else
        {
            return null;
        }
    }

    EventBlock blockForTime(String groupName, long time)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.blockForTime(time);
        }
        else
        {
            return null;
        }
    }

    void clear()
    {
        // Each group's blocks are cleared before the map is emptied, so a group object still
        // referenced elsewhere is left empty too.
        for (EventBlocksGroup group : groups.values())
        {
            group.clear();
        }

        groups.clear();
    }

    EventBlock earliestBlockForGroup(String groupName)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.earliestBlock();
        }
        else
        {
            return null;
        }
    }

    boolean hasEarliestEvent(String groupName)
    {
        // A freshly created group starts with both flags false, so an unseen name reports false.
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.getHasEarliestEvent();
        }

        return false;
    }

    boolean hasLatestEvent(String groupName)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.getHasLatestEvent();
        }

        return false;
    }

    EventBlock latestBlockForGroup(String groupName)
    {
        EventBlocksGroup group = getGroup(groupName);

        if (group != null)
        {
            return group.latestBlock();
        }
        else
        {
            return null;
        }
    }
}
