/*
 * Keeps the event blocks fetched for one group and answers which stored block covers a time, an
 * event or a range. addBlock first tries to widen a stored block whose edge id matches the new
 * block's since/before request id, otherwise stores the new block, then merges overlapping blocks
 * until no pair overlaps. The hasEarliestEvent and hasLatestEvent flags are set by the caller and
 * mean the oldest or newest end of all events has been reached. The lookups use them to let the
 * extreme blocks cover open-ended ranges. The list is synchronized and every multi-step scan locks
 * it; the two flags are plain fields.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EventBlocksGroup
{
    public static final String TAG = "EventBlocksGroup";
    private String groupId;

    private boolean hasEarliestEvent;
    private boolean hasLatestEvent;

    private final List<EventBlock> blocks;

    EventBlocksGroup(String groupId)
    {
        this.groupId = groupId;
        this.hasEarliestEvent = false;
        this.hasLatestEvent = false;
        // Iterating a synchronizedList requires holding its own lock, which is why the scans below
        // synchronize on blocks.
        blocks = Collections.synchronizedList(new ArrayList<EventBlock>());
    }

    //add block to the list
    void addBlock(EventBlock block)
    {
        // The manager passes null when a request returned no events; only the group flags change
        // then.
        if (block == null) return;
        if (!combineByEventRequest(block))
        {
            blocks.add(block);
        }
        // Merging runs even when combineByEventRequest widened a stored block, because the widened
        // block may now overlap others.
        combineOverlapping();
    }

    /**
     * Only the first matching stored block is widened, and the caller then drops the new block.
     * Example: stored 100..200 ending at id B, new block since B spanning 210..300; oldest keeps
     * the stored start, newest picks the new end, giving 100..300 with the new last id.
     */
    private Boolean combineByEventRequest(EventBlock block)
    {
        synchronized (blocks)
        {
            for (EventBlock containerBlock : blocks)
            {
                String containerBlockLastEventId = containerBlock.getLastEventId();
                String containerBlockFirstEventId = containerBlock.getFirstEventId();

                //if the request's since/before event id matches the container block's last/first event id
                if ((block.getSinceEventId() != null && containerBlockLastEventId != null && containerBlockLastEventId.equals(block.getSinceEventId())) || (block.getBeforeEventId() != null && containerBlockFirstEventId != null && containerBlockFirstEventId.equals(block.getBeforeEventId())))
                {
                    //combine blocks
                    EventBlock oldestBlock = EventBlock.oldest(containerBlock, block);
                    EventBlock newestBlock = EventBlock.newest(containerBlock, block);

                    if (oldestBlock != null)
                    {
                        containerBlock.setFirstEventId(oldestBlock.getFirstEventId());
                        containerBlock.setFirstDateValue(oldestBlock.getFirstDateValue());
                    }

                    if (newestBlock != null)
                    {
                        containerBlock.setLastEventId(newestBlock.getLastEventId());
                        containerBlock.setLastDateValue(newestBlock.getLastDateValue());
                    }

                    return Boolean.TRUE;
                }
            }
        }

        return Boolean.FALSE;
    }

    /**
     * On the first overlapping pair, block j is folded into block i and removed, and the scan
     * restarts from the start, because the widened block i may now overlap earlier entries. It
     * ends only after a full pass finds no overlap, and each merge removes one block, so the
     * restarts are bounded by the list size.
     */
    private void combineOverlapping()
    {
        synchronized (blocks)
        {
            boolean removed = false;

            // size() is re-read on every pass, so removals shrink the bound; with zero or one
            // block the body never runs.
            for (int i = 0; i < blocks.size() - 1; i++)
            {
                removed = false;

                for (int j = i + 1; j < blocks.size(); j++)
                {
                    if (EventBlock.overlap(blocks.get(i), blocks.get(j)))
                    {
                        EventBlock.combine(blocks.get(i), blocks.get(j));
                        blocks.remove(j);
                        removed = true;
                        break;
                    }
                }

                //restart the scan after a merge
                if (removed)
                {
                    // -1 so the loop increment resumes at index 0.
                    i = -1;
                }
            }
        }
    }

    int blockCount()
    {
        return blocks.size();
    }

    /**
     * Returns the first stored block that strictly spans startTime..endTime. It also accepts a
     * block that starts before startTime and is the latest one while the newest end is reached, or
     * that ends after endTime and is the earliest one while the oldest end is reached. Example: a
     * block 100..500 covers 200..400. block.equals here is EventBlock's overload, comparing ids
     * and dates rather than identity.
     */
    EventBlock blockForContiguousDateRange(long startTime, long endTime)
    {
        EventBlock latestBlock = latestBlock();
        EventBlock earliestBlock = earliestBlock();

        synchronized (blocks)
        {
            for (EventBlock block : blocks)
            {
                if ((block.getFirstDateValue() < startTime && block.getLastDateValue() > endTime) ||
                        (block.getFirstDateValue() < startTime && block.equals(latestBlock) && hasLatestEvent) ||
                        (block.getLastDateValue() > endTime && block.equals(earliestBlock) && hasEarliestEvent))
                {
                    return block;
                }
            }
        }

        return null;
    }

    EventBlock blockForContiguousEventRange(Event startEvent, Event endEvent)
    {
        synchronized (blocks)
        {
            for (EventBlock block : blocks)
            {
                String firstEventId = block.getFirstEventId();
                String lastEventId = block.getLastEventId();

                // The block must reach back to the start event, by an earlier first date or an
                // equal first id, and forward to the end event, by a later last date or an equal
                // last id. An event with a null start time throws here.
                if ((block.getFirstDateValue() < startEvent.getStartTime().getTime() || (firstEventId != null && firstEventId.equals(startEvent.getID()))) && (endEvent.getStartTime().getTime() < block.getLastDateValue() || (lastEventId != null && lastEventId.equals(endEvent.getID()))))
                {
                    return block;
                }
            }
        }

        return null;
    }

    EventBlock blockForEvent(Event event)
    {
        synchronized (blocks)
        {
            for (EventBlock block : blocks)
            {
                String firstEventId = block.getFirstEventId();
                String lastEventId = block.getLastEventId();

                // Dates must strictly enclose the event's start time, so an event sitting exactly
                // on a block edge is found only through the first or last id.
                if ((block.getFirstDateValue() < event.getStartTime().getTime() && block.getLastDateValue() > event.getStartTime().getTime()) || (firstEventId != null && firstEventId.equals(event.getID())) || (lastEventId != null && lastEventId.equals(event.getID())))
                {
                    return block;
                }
            }
        }

        return null;
    }

    EventBlock blockForTime(long time)
    {
        synchronized (blocks)
        {
            for (EventBlock block : blocks)
            {
                // Strict enclosure first; a time equal to a block's edge falls through to the
                // extreme-block checks below.
                if (block.getFirstDateValue() < time && block.getLastDateValue() > time)
                {
                    return block;
                }
            }
        }

        EventBlock latestBlock = latestBlock();

        // With the newest end reached, any time at or after the latest block's end maps to it.
        // Example: latest 100..500 and time 600 returns that block. The earliest block covers
        // times at or before its start in the same way.
        if (latestBlock != null && latestBlock.getLastDateValue() <= time && hasLatestEvent)
        {
            return latestBlock;
        }

        EventBlock earliestBlock = earliestBlock();

        if (earliestBlock != null && earliestBlock.getFirstDateValue() >= time && hasEarliestEvent)
        {
            return earliestBlock;
        }

        return null;
    }

    void clear()
    {
        // Only the blocks are removed; the two flags keep their values.
        blocks.clear();
    }

    EventBlock earliestBlock()
    {
        // The size checks run inside the lock. On equal dates the earlier block in list order is
        // kept.
        EventBlock returnBlock;

        synchronized (blocks)
        {
            if (blocks.size() == 0) return null;
            if (blocks.size() == 1) return blocks.get(0);
            returnBlock = blocks.get(0);

            for (EventBlock block : blocks)
            {
                if (block.getFirstDateValue() < returnBlock.getFirstDateValue())
                {
                    returnBlock = block;
                }
            }
        }

        return returnBlock;
    }

    //get hasEarliestEvent
    boolean getHasEarliestEvent()
    {
        return hasEarliestEvent;
    }

    //get hasLatestEvent
    boolean getHasLatestEvent()
    {
        return hasLatestEvent;
    }

    EventBlock latestBlock()
    {
        // The size checks run inside the lock. On equal dates the earlier block in list order is
        // kept.
        EventBlock returnBlock;

        synchronized (blocks)
        {
            if (blocks.size() == 0) return null;
            if (blocks.size() == 1) return blocks.get(0);
            returnBlock = blocks.get(0);

            for (EventBlock block : blocks)
            {
                if (block.getLastDateValue() > returnBlock.getLastDateValue())
                {
                    returnBlock = block;
                }
            }
        }

        return returnBlock;
    }

    //set hasEarliestEvent
    void setHasEarliestEvent(boolean hasEarliestEvent)
    {
        this.hasEarliestEvent = hasEarliestEvent;
    }

    //set hasLatestEvent
    void setHasLatestEvent(boolean hasLatestEvent)
    {
        this.hasLatestEvent = hasLatestEvent;
    }
}
