/*
 * Holds one device schedule exchanged as JSON through Gson, with the wire names taken from the
 * SerializedName annotations on its fields and enum constants. Each setter compares the new value
 * with the current one and sets isSettingsChanged only on a real change; changesCommitted clears
 * the flag afterwards. Times are HH:mm or HH:mm:ss strings, converted to seconds of the day by
 * getSecondsOfDay and parseTime and back by getTimeString. When no end type is set, the end is not
 * stored: it is derived from startTime plus duration, so getEndTime and setEndTime both work
 * through the duration.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@WholeUpdate
public class Scheduler implements Cloneable {

    /**
     * Each constant carries its wire string twice: SerializedName drives Gson, and getValue
     * returns the same text.
     */
    public enum Function {
        @SerializedName("cam/motion") CAM_MOTION("cam/motion"),
        @SerializedName("feed/motion") FEED_MOTION("feed/motion"),
        @SerializedName("feed/notification") FEED_NOTIFICATION("feed/notification"),
        @SerializedName("feed/pushNotification") FEED_NOTIFICATION_PUSH("feed/pushNotification"),
        @SerializedName("feed/emailNotification") FEED_NOTIFICATION_EMAIL("feed/emailNotification");

        private String function;

        Function(String function) {
            this.function = function;
        }

        public String getValue() {
            return function;
        }
    }

    public enum Type {
        @SerializedName("action") ACTION("action"),
        @SerializedName("filter") FILTER("filter");

        private String type;

        Type(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }

    /**
     * Statuses are single letters on the wire. isActive treats every value other than INACTIVE as
     * active, including SINGLE_RUN and null.
     */
    public enum Status {
        @SerializedName("A") ACTIVE("A"),
        @SerializedName("I") INACTIVE("I"),
        @SerializedName("S") SINGLE_RUN("S");

        private String status;

        Status(String status) {
            this.status = status;
        }

        public String getValue() {
            return status;
        }
    }

    public enum EndOccasion {
        @SerializedName("sunrise") SUNRISE("sunrise"),
        @SerializedName("sunset") SUNSET("sunset");

        private String endOccasion;

        EndOccasion(String endOccasion) {
            this.endOccasion = endOccasion;
        }

        public String getValue() {
            return endOccasion;
        }
    }

    public enum StartOccasion {
        @SerializedName("sunrise") SUNRISE("sunrise"),
        @SerializedName("sunset") SUNSET("sunset");

        private String startOccasion;

        StartOccasion(String startOccasion) {
            this.startOccasion = startOccasion;
        }

        public String getValue() {
            return startOccasion;
        }
    }

    public enum EndType {
        @SerializedName("time") TIME("time"),
        @SerializedName("occasion") OCCASION("occasion"),
        @SerializedName("duration") DURATION("duration");

        private String endType;

        EndType(String endType) {
            this.endType = endType;
        }

        public String getValue() {
            return endType;
        }
    }

    public enum StartType {
        @SerializedName("time") TIME("time"),
        @SerializedName("occasion") OCCASION("occasion");

        private String startType;

        StartType(String startType) {
            this.startType = startType;
        }

        public String getValue() {
            return startType;
        }
    }

    /**
     * Dirty flag, set by the setters only on an actual change. It has no Expose annotation, so a
     * Gson instance configured to honor only Expose leaves it out of the JSON.
     */
    private boolean isSettingsChanged = false;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("function")
    private Function function;
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("startOccasion")
    private StartOccasion startOccasion;
    @Expose
    @SerializedName("startOffsetSec")
    private Integer startOffsetSec;
    @Expose
    @SerializedName("startType")
    private StartType startType;
    @Expose
    @SerializedName("endTime")
    private String endTime;
    @Expose
    @SerializedName("endOccasion")
    private EndOccasion endOccasion;
    @Expose
    @SerializedName("endOffsetSec")
    private Integer endOffsetSec;
    @Expose
    @SerializedName("endType")
    private EndType endType;
    @Expose
    @SerializedName("status")
    private Status status;
    @Expose
    @SerializedName("type")
    private Type type;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("lastModTime")
    private Date lastModTime;
    /**
     * The day flags are nullable so that a missing JSON field stays distinct from false; the
     * is...Scheduled getters map null to false.
     */
    @Expose
    @SerializedName("su")
    private Boolean isSundayScheduled;
    @Expose
    @SerializedName("mo")
    private Boolean isMondayScheduled;
    @Expose
    @SerializedName("tu")
    private Boolean isTuesdayScheduled;
    @Expose
    @SerializedName("we")
    private Boolean isWednesdayScheduled;
    @Expose
    @SerializedName("th")
    private Boolean isThursdayScheduled;
    @Expose
    @SerializedName("fr")
    private Boolean isFridayScheduled;
    @Expose
    @SerializedName("sa")
    private Boolean isSaturdayScheduled;
    /**
     * Kept as the time string as given (HH:mm or HH:mm:ss), not as seconds; getDurationSeconds
     * parses it on each call.
     */
    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * Clears the dirty flag so that the next comparison starts clean.
     */
    void changesCommitted() {
        this.isSettingsChanged = false;
    }

    @Override
    public Scheduler clone() {
        Scheduler copy = null;
        try {
            copy = (Scheduler) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getDurationSeconds() {
        // Returns -1 when duration is null or cannot be parsed, which getEndTime treats as having
        // no end.
        return getSecondsOfDay(duration);
    }

    public EndOccasion getEndOccasion() {
        return endOccasion;
    }

    public Integer getEndOffsetSec() {
        return endOffsetSec;
    }

    /**
     * Retrieve end time. Format is HH:mm:ss. Without an end type, it is computed
     * from start time and duration and can be null if either is invalid.
     *
     * @return The end time or null.
     */
    public String getEndTime() {
        // Example without an end type: start 22:30 (81000 s) plus duration 03:00 (10800 s) gives
        // 91800. Modulo 86400 this wraps past midnight to 5400 s, which is returned as 01:30:00.
        if (endType == null) {
            Long duration = getDurationSeconds();
            Long startSeconds = getSecondsOfDay(startTime);
            if (duration < 0 || startSeconds < 0) {
                return null;
            } else {
                return getTimeString((startSeconds + duration) % 86400);
            }
        } else {
            return endTime;
        }
    }

    public EndType getEndType() {
        return endType;
    }

    public Function getFunction() {
        return function;
    }

    public String getId() {
        return id;
    }

    public Date getLastModTime() {
        return lastModTime;
    }

    public StartOccasion getStartOccasion() {
        return startOccasion;
    }

    public Integer getStartOffsetSec() {
        return startOffsetSec;
    }

    public String getStartTime() {
        return startTime;
    }

    public StartType getStartType() {
        return startType;
    }

    public Status getStatus() {
        return status;
    }

    public Type getType() {
        return type;
    }

    public boolean isActive() {
        return status != Status.INACTIVE;
    }

    public boolean isForFunction(Function function) {
        return this.function == function;
    }

    public boolean isFridayScheduled() {
        return (isFridayScheduled == null) ? false : isFridayScheduled.booleanValue();
    }

    public boolean isMondayScheduled() {
        return (isMondayScheduled == null) ? false : isMondayScheduled.booleanValue();
    }

    public boolean isOfType(Type type) {
        return this.type == type;
    }

    public boolean isSaturdayScheduled() {
        return (isSaturdayScheduled == null) ? false : isSaturdayScheduled.booleanValue();
    }

    boolean isSettingsChanged() {
        return isSettingsChanged;
    }

    public boolean isSundayScheduled() {
        return (isSundayScheduled == null) ? false : isSundayScheduled.booleanValue();
    }

    public boolean isThursdayScheduled() {
        return (isThursdayScheduled == null) ? false : isThursdayScheduled.booleanValue();
    }

    public boolean isTuesdayScheduled() {
        return (isTuesdayScheduled == null) ? false : isTuesdayScheduled.booleanValue();
    }

    public boolean isWednesdayScheduled() {
        return (isWednesdayScheduled == null) ? false : isWednesdayScheduled.booleanValue();
    }

    public void setDeviceId(String deviceId) {
        if (deviceId == null) {
            return;
        }
        // Null is ignored rather than clearing the id, so once set, the device id can only be
        // replaced.
        if (!deviceId.equals(this.deviceId)) {
            this.deviceId = deviceId;
            this.isSettingsChanged = true;
        }
    }

    /**
     * Format HH:mm:ss or HH:mm. A value that cannot be parsed is ignored.
     *
     * @param duration
     */
    public void setDuration(String duration) {
        // getSecondsOfDay returns -1 for null or malformed input, so such a value leaves the
        // duration untouched. The equality check compares text, so "1:00" replacing "01:00" still
        // counts as a change.
        long parsedDuration = getSecondsOfDay(duration);
        if (parsedDuration < 0) {
            return;
        }
        if (!duration.equals(this.duration)) {
            this.duration = duration;
            this.isSettingsChanged = true;
        }
    }

    /**
     * Set occasion at which schedule ends.
     *
     * @param occasion
     */
    public void setEndOccasion(EndOccasion occasion) {
        if (endOccasion != occasion) {
            endOccasion = occasion;
            isSettingsChanged = true;
        }
    }

    public void setEndOffsetSec(Integer offsetSec) {
        // Null-safe equality: null to null is no change, while null to a number, or a number to
        // null, is a change.
        if (endOffsetSec == null ? offsetSec != null : !endOffsetSec.equals(offsetSec)) {
            endOffsetSec = offsetSec;
            isSettingsChanged = true;
        }
    }

    /**
     * Set time at which schedule ends. Without an end type, the duration is
     * derived from the start time instead. Pass in null to clear the end time;
     * this only works if an end type is set.
     *
     * @param endTime End time as a string.
     */
    public void setEndTime(String endTime) {
        // Without an end type, the new end time is turned into a duration measured from startTime.
        // Nothing happens until a valid start time exists.
        if (endType == null) {
            if (startTime == null) {
                return;
            }
            long startSeconds = getSecondsOfDay(startTime);
            if (startSeconds < 0) {
                return;
            }
            // The comparison is against the derived HH:mm:ss form, so "01:30" never matches
            // "01:30:00" and goes on to recompute. The private setDuration then sets the flag only
            // if the duration text really changes.
            if (endTime != null && endTime.equals(getEndTime())) {
                return;
            }
            // A null end time makes calculateDuration return -1, which the long overload ignores,
            // so null cannot clear anything in this branch.
            setDuration(calculateDuration(endTime));
            return;
        } else {
            // With an end type set, a null end time always clears the field and counts as a
            // change, even if the field was already null.
            if (endTime != null && endTime.equals(this.endTime)) {
                return;
            }
            this.endTime = endTime;
        }
        this.isSettingsChanged = true;
    }

    public void setEndType(EndType endType) {
        if (this.endType != endType) {
            this.endType = endType;
            isSettingsChanged = true;
        }
    }

    public void setFridayScheduled(boolean isFridayScheduled) {
        // The null check comes first because comparing a null Boolean with a boolean would unbox
        // it and throw NullPointerException. An unset day therefore always counts as a change.
        if (this.isFridayScheduled == null || this.isFridayScheduled != isFridayScheduled) {
            this.isFridayScheduled = isFridayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setFunction(Function function) {
        if (this.function != function) {
            this.function = function;
            isSettingsChanged = true;
        }
    }

    public void setMondayScheduled(boolean isMondayScheduled) {
        if (this.isMondayScheduled == null || this.isMondayScheduled != isMondayScheduled) {
            this.isMondayScheduled = isMondayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setSaturdayScheduled(boolean isSaturdayScheduled) {
        if (this.isSaturdayScheduled == null || this.isSaturdayScheduled != isSaturdayScheduled) {
            this.isSaturdayScheduled = isSaturdayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setStartOccasion(StartOccasion startOccasion) {
        if (this.startOccasion != startOccasion) {
            this.startOccasion = startOccasion;
            isSettingsChanged = true;
        }
    }

    public void setStartOffsetSec(Integer offsetSec) {
        if (startOffsetSec == null ? offsetSec != null : !startOffsetSec.equals(offsetSec)) {
            startOffsetSec = offsetSec;
            isSettingsChanged = true;
        }
    }

    /**
     * Set start time in the format HH:mm or HH:mm:ss.
     *
     * @param startTime
     */
    public void setStartTime(String startTime) {
        // A null start time always counts as a change, even when the field is already null.
        if (startTime == null || !startTime.equals(this.startTime)) {
            this.startTime = startTime;
            isSettingsChanged = true;
        }
    }

    public void setStartType(StartType startType) {
        if (this.startType != startType) {
            this.startType = startType;
            isSettingsChanged = true;
        }
    }

    public void setStatus(Status status) {
        if (this.status != status) {
            this.status = status;
            isSettingsChanged = true;
        }
    }

    public void setSundayScheduled(boolean isSundayScheduled) {
        if (this.isSundayScheduled == null || this.isSundayScheduled != isSundayScheduled) {
            this.isSundayScheduled = isSundayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setThursdayScheduled(boolean isThursdayScheduled) {
        if (this.isThursdayScheduled == null || this.isThursdayScheduled != isThursdayScheduled) {
            this.isThursdayScheduled = isThursdayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setTuesdayScheduled(boolean isTuesdayScheduled) {
        if (this.isTuesdayScheduled == null || this.isTuesdayScheduled != isTuesdayScheduled) {
            this.isTuesdayScheduled = isTuesdayScheduled;
            this.isSettingsChanged = true;
        }
    }

    public void setType(Type type) {
        if (this.type != type) {
            this.type = type;
            isSettingsChanged = true;
        }
    }

    public void setWednesdayScheduled(boolean isWednesdayScheduled) {
        if (this.isWednesdayScheduled == null || this.isWednesdayScheduled != isWednesdayScheduled) {
            this.isWednesdayScheduled = isWednesdayScheduled;
            this.isSettingsChanged = true;
        }
    }

    /**
     * Returns the forward distance from start to end in seconds, wrapping past midnight, or -1 if
     * either time is missing or malformed. Example: start 22:00 (79200) and end 01:00 (3600) give
     * -75600, and adding 86400 gives 10800. Equal times give a full day, 86400, not zero.
     */
    private long calculateDuration(final String endTime) {
        if (startTime == null || endTime == null) {
            return -1;
        }
        long startSeconds = getSecondsOfDay(startTime);
        long endSeconds = getSecondsOfDay(endTime);
        if (startSeconds < 0 || endSeconds < 0) {
            return -1;
        }
        long duration = endSeconds - startSeconds;
        if (endSeconds <= startSeconds) {
            duration += 86400;
        }
        return duration;
    }

    private long getSecondsOfDay(String timeString) {
        // The literal "now" yields the current UTC time of day, because epoch milliseconds divided
        // by 1000 and taken modulo 86400 ignore the device's time zone.
        if ("now".equals(timeString)) {
            long currentTimeInMillis = System.currentTimeMillis();
            long secondsOfDay = (currentTimeInMillis / 1000) % 86400;
            return secondsOfDay;
        }

        int[] startTimeParts = parseTime(timeString);
        if (startTimeParts == null) {
            return -1L;
        }

        // The parts are not range-checked: "01:30:15" gives 5415, but "25:00" gives 90000. A
        // negative hour such as "-1:30" gives -1800, and callers treat any negative total as
        // invalid.
        long startSeconds = startTimeParts[0] * 3600 + startTimeParts[1] * 60;
        if (startTimeParts.length == 3) {
            startSeconds += startTimeParts[2];
        }
        return startSeconds;
    }

    private String getTimeString(long seconds) {
        if (seconds < 0) {
            return null;
        }
        // Only the minutes and seconds come from the formatter, set to UTC so the local offset
        // cannot shift them. The hours are computed directly and are not wrapped, so 5415 becomes
        // 01:30:15 and 86400 becomes 24:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat(":mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(seconds * 1000);
        return String.format("%02d", seconds / 3600) + sdf.format(date);
    }

    /**
     * Parse a time string in the format "HH:mm:ss" or "HH:mm".
     *
     * @param timeString Time as string. Must be in the format "HH:mm:ss" or "HH:mm".
     * @return For a valid timeString, returns an int[2] (hours and minutes) or
     * int[3] array (hours, minutes and seconds). The hours is always stored in the
     * 0-index of the array. For an invalid timeString, this method returns null.
     */
    private int[] parseTime(String timeString) {
        if (timeString == null) {
            return null;
        }

        try {
            // Two or three colon-separated parts are accepted. A non-numeric part throws
            // NumberFormatException, which is swallowed so the method returns null.
            String[] parts = timeString.split(":");
            if (parts == null || parts.length < 2 || parts.length > 3) {
                return null;
            }
            int[] numbers = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
            return numbers;
        } catch (Exception e) {
        }
        return null;
    }

    private void setDuration(long seconds) {
        // Zero and the -1 failure value from calculateDuration are both ignored. A stored duration
        // always takes the HH:mm:ss form.
        if (seconds <= 0) {
            return;
        }
        String durationString = getTimeString(seconds);
        if (durationString != null && !durationString.equals(this.duration)) {
            this.duration = durationString;
            isSettingsChanged = true;
        }
    }

}
