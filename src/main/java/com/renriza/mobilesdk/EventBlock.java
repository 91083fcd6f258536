/*
 * Describes one stretch of already-fetched events by the id and millisecond time of its first and
 * last event, plus the since/before ids of the request that produced it. The static helpers
 * compare two blocks. oldest and newest pick the block whose bound wins, combine widens the first
 * block to the union of both ranges, and overlap decides whether two blocks touch by a shared edge
 * id or by crossing dates. A date of 0 means unset, and oldest and newest treat any date of 0 or
 * less as missing.
 */
package com.renriza.mobilesdk;

class EventBlock
{
    /**
     * Times are compared as plain longs; leaving either bound at 0 makes oldest or newest return
     * null for any pair that includes this block.
     */
    private long firstDateValue = 0;
    private long lastDateValue = 0;
    private String firstEventId;
    private String lastEventId;
    /**
     * Ids from the request that fetched this block; EventBlocksGroup matches them against a stored
     * block's last and first ids to join consecutive pages.
     */
    private String sinceEventId;
    private String beforeEventId;

    EventBlock()
    {
    }

    //static methods

    //combine - modifies the first block
    static void combine(EventBlock firstBlock, EventBlock secondBlock)
    {
        // If either block lacks a first date, oldest returns null and the first block keeps its
        // own first id and date; the last bound works the same way through newest. Example: first
        // 100..200 and second 50..150 leave the first block at 50..200.
        EventBlock oldestBlock = EventBlock.oldest(firstBlock, secondBlock);
        EventBlock newestBlock = EventBlock.newest(firstBlock, secondBlock);

        if (oldestBlock != null)
        {
            firstBlock.setFirstEventId(oldestBlock.getFirstEventId());
            firstBlock.setFirstDateValue(oldestBlock.getFirstDateValue());
        }

        if (newestBlock != null)
        {
            firstBlock.setLastEventId(newestBlock.getLastEventId());
            firstBlock.setLastDateValue(newestBlock.getLastDateValue());
        }
    }

    //block with the later last date, null if either last date is unset
    static EventBlock newest(EventBlock firstBlock, EventBlock secondBlock)
    {
        // On equal last dates the first block is returned, since only a strictly later second date
        // selects the second block.
        if (firstBlock.getLastDateValue() > 0 && secondBlock.getLastDateValue() > 0)
        {
            if (secondBlock.getLastDateValue() > firstBlock.getLastDateValue())
            {
                return secondBlock;
            }
            else
            {
                return firstBlock;
            }
        }

        return null;
    }

    //block with the earlier first date, null if either first date is unset
    static EventBlock oldest(EventBlock firstBlock, EventBlock secondBlock)
    {
        // On equal first dates the first block is returned, since only a strictly earlier second
        // date selects the second block.
        if (firstBlock.getFirstDateValue() > 0 && secondBlock.getFirstDateValue() > 0)
        {
            if (secondBlock.getFirstDateValue() < firstBlock.getFirstDateValue())
            {
                return secondBlock;
            }
            else
            {
                return firstBlock;
            }
        }

        return null;
    }

    //overlap - true if the two blocks share an event id or their date ranges overlap
    static Boolean overlap(EventBlock firstBlock, EventBlock secondBlock)
    {
        String firstBlockFirstEventId = firstBlock.getFirstEventId();
        String firstBlockLastEventId = firstBlock.getLastEventId();
        String secondBlockFirstEventId = secondBlock.getFirstEventId();
        String secondBlockLastEventId = secondBlock.getLastEventId();
        String id = null;

        // The id test runs only when all four ids are set. A match between any edge id of one
        // block and any edge id of the other counts, so pages that share a boundary event merge;
        // id only serves as a found flag.
        if (firstBlockFirstEventId != null && firstBlockLastEventId != null && secondBlockFirstEventId != null && secondBlockLastEventId != null)
        {
            if (firstBlockFirstEventId.equals(secondBlockLastEventId)) id = firstBlockFirstEventId;
            else if (firstBlockLastEventId.equals(secondBlockFirstEventId)) id = firstBlockLastEventId;
            else if (firstBlockFirstEventId.equals(secondBlockFirstEventId)) id = firstBlockFirstEventId;
            else if (firstBlockLastEventId.equals(secondBlockLastEventId)) id = firstBlockLastEventId;

            if (id != null)
            {
                return Boolean.TRUE;
            }
        }

        // Dates are compared strictly, so blocks that only touch at the same millisecond need a
        // shared id to overlap. Example: 100..200 and 200..300 fail all three tests and give
        // false.
        if ((firstBlock.getFirstDateValue() < secondBlock.getFirstDateValue() && firstBlock.getLastDateValue() > secondBlock.getFirstDateValue())
                || (firstBlock.getFirstDateValue() < secondBlock.getLastDateValue() && firstBlock.getLastDateValue() > secondBlock.getLastDateValue())
                || (secondBlock.getFirstDateValue() < firstBlock.getFirstDateValue() && secondBlock.getLastDateValue() > firstBlock.getFirstDateValue()))
        {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    //not static methods

    Boolean equals(EventBlock checkBlock)
    {
        String firstEventId = this.getFirstEventId();
        String lastEventId = this.getLastEventId();

        // Overloads rather than overrides Object.equals, so only calls whose argument is
        // statically an EventBlock reach it. It needs both own ids non-null, ignores the
        // since/before ids, and returns false for null.
        if (checkBlock != null && firstEventId != null && firstEventId.equals(checkBlock.getFirstEventId()) && lastEventId != null && lastEventId.equals(checkBlock.getLastEventId()) && this.getFirstDateValue() == checkBlock.getFirstDateValue() && this.getLastDateValue() == checkBlock.getLastDateValue())
        {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    //getters/setters
    String getBeforeEventId()
    {
        return beforeEventId;
    }

    long getFirstDateValue()
    {
        return this.firstDateValue;
    }

    String getFirstEventId()
    {
        return this.firstEventId;
    }

    long getLastDateValue()
    {
        return this.lastDateValue;
    }

    String getLastEventId()
    {
        return this.lastEventId;
    }

    String getSinceEventId()
    {
        return sinceEventId;
    }

    void setBeforeEventId(String beforeEventId)
    {
        this.beforeEventId = beforeEventId;
    }

    void setFirstDateValue(long firstDateValue)
    {
        this.firstDateValue = firstDateValue;
    }

    void setFirstEventId(String firstEventId)
    {
        this.firstEventId = firstEventId;
    }

    void setLastDateValue(long lastDateValue)
    {
        this.lastDateValue = lastDateValue;
    }

    void setLastEventId(String lastEventId)
    {
        this.lastEventId = lastEventId;
    }

    void setSinceEventId(String sinceEventId)
    {
        this.sinceEventId = sinceEventId;
    }
}
