/*
 * Mutable holder for a time range. It keeps a start time and an end time, each paired with the ID
 * of the event that marks it. Nothing checks that start is before end.
 */
package com.renriza.mobilesdk;

public class Interval {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = Interval.class.getSimpleName();

    private long endTime;
    private String endTimeEventId;
    private long startTime;
    private String startTimeEventId;

    public Interval(long startTime, String startTimeEventId, long endTime, String endTimeEventId) {
        this.startTime = startTime;
        this.startTimeEventId = startTimeEventId;
        this.endTime = endTime;
        this.endTimeEventId = endTimeEventId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTimeEventId() {
        return endTimeEventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStartTimeEventId() {
        return startTimeEventId;
    }

    /**
     * Logs the end before the start, one line each, as "id - time".
     */
    public void printEventBlockInterval() {
        LogUtils.println(TAG, "Interval() - EndEvent => " + endTimeEventId + " - " + endTime);
        LogUtils.println(TAG, "Interval() - StaEvent => " + startTimeEventId + " - " + startTime);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeEventId(String endTimeEventId) {
        this.endTimeEventId = endTimeEventId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeEventId(String startTimeEventId) {
        this.startTimeEventId = startTimeEventId;
    }
}
