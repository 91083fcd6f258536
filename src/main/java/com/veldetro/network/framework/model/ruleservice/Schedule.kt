package com.veldetro.network.framework.model.ruleservice

import java.io.Serializable
import java.util.Objects

/**
 * Schedule definition as returned by the Rule Service.
 */
open class Schedule : Serializable {
    /**
     * Sort position of the schedule.
     */
    var sortOrder = 0

    /**
     * Whether or not the schedule is turned on.
     */
    var isEnabled = true

    /**
     * The time zone of the schedule.
     */
    var timeZone = ""

    /**
     * Whether or not the schedule repeats.
     */
    var isRepeating = false

    /**
     * Whether or not the schedule is a holiday schedule.
     */
    var isHoliday = false

    /**
     * The schedule label.
     */
    var label = ""

    /**
     * The schedule notes.
     */
    var notes = ""

    /**
     * The time windows of the schedule.
     */
    var windows: MutableList<TimeWindow> = ArrayList()

    /**
     * Summary of the selected days, updated whenever [dayFlags] is set.
     */
    var summaryText = ""

    /**
     * Which days of the week the schedule covers, Monday first.
     */
    var dayFlags: BooleanArray = BooleanArray(7)
        set(value) {
            // Assigning a new array is the only path that refreshes summaryText. For example,
            // [true, false, true, false, false, false, true] sets it to "M, W, Su".
            field = value
            summaryText = summarizeDays(value)
        }

    /**
     * Sets every day flag to [value].
     */
    fun fillDayFlags(value: Boolean) {
        // This writes into the existing array without going through the setter, so summaryText
        // keeps its previous value.
        for (index in dayFlags.indices) {
            dayFlags[index] = value
        }
    }

    /**
     * A single time window of a schedule.
     */
    class TimeWindow : Serializable, Cloneable {
        /**
         * Position of this window in its list.
         */
        var sequence = 0

        /**
         * The start time of the window.
         */
        var startTime = ""

        /**
         * The end time of the window.
         */
        var endTime = ""

        /**
         * The window label.
         */
        var label = ""

        /**
         * The window period.
         */
        var period = ""

        /**
         * Make a copy of the current TimeWindow instance.
         */
        public override fun clone(): Any {
            // This is a new instance with copied fields rather than super.clone().
            val window = TimeWindow()
            window.sequence = sequence
            window.endTime = endTime
            window.label = label
            window.period = period
            window.startTime = startTime
            return window
        }

        override fun equals(obj: Any?): Boolean {
            return if (obj !is TimeWindow) {
                false
            } else if (obj === this) {
                true
            } else {
                obj.sequence == sequence && (
                    obj.startTime == startTime &&
                        (
                            endTime == obj.endTime &&
                                label == obj.label && period == obj.period
                            ) || false
                    )
            }
        }

        override fun hashCode(): Int {
            // sequence is left out of the hash. Equal windows still hash alike, because equals
            // also compares these four strings.
            return Objects.hashCode(startTime + label + period + endTime)
        }
    }

    companion object {
        /**
         * Day abbreviations, Monday first.
         */
        @JvmField
        val DAY_LABELS = arrayOf("M", "T", "W", "Th", "F", "Sa", "Su")

        /**
         * Joins the abbreviations of the selected days with ", ".
         */
        fun summarizeDays(days: BooleanArray): String {
            val builder = StringBuilder()
            var index = 0
            for (dayFlag in days) {
                if (dayFlag) {
                    if (builder.isEmpty()) {
                        // The first selected day has no leading separator, so no trailing ", " is
                        // ever produced. Days beyond the seventh entry have no label and would
                        // fail here.
                        builder.append(DAY_LABELS[index])
                    } else {
                        builder.append(", ").append(DAY_LABELS[index])
                    }
                }
                ++index
            }
            return builder.toString()
        }
    }

    /**
     * Because fillDayFlags bypasses the setter, summaryText stays "" here even though all seven
     * days are on.
     */
    init {
        fillDayFlags(true)
    }
}
