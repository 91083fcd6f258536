package com.veldetro.network.framework.model.ruleservice

import java.io.Serializable

/**
 * Rule definition as returned by the Rule Service.
 */
open class Rule : Serializable {
    /**
     * The rule's ID in the rule service.
     */
    val ruleId = -1

    /**
     * The rule name.
     */
    var name = ""

    /**
     * The rule description.
     */
    var ruleDescription = ""

    /**
     * The rule summary.
     */
    var summary = ""

    /**
     * The action target of the rule.
     */
    var target = ""

    var deviceId = ""

    /**
     * Which days of the week the rule is enabled, Monday first.
     */
    var dayFlags = BooleanArray(7)

    /**
     * `true` if this rule is shared.
     */
    var isShared = false

    /**
     * `true` while this rule is pending.
     */
    var isPending = false

    /**
     * `true` if this rule has been triggered.
     */
    var isTriggered = false

    /**
     * `true` if this rule is currently active.
     */
    var isActive = false

    /**
     * `true` if this rule is currently paused.
     */
    var isPaused = false

    /**
     * The override flag of this rule.
     */
    var isOverriddenFlag = false

    /**
     * `true` if this rule reports a person seen by a camera.
     */
    var personDetected = false

    /**
     * Contains the number of retries attempted.
     */
    var retryCount = 0

    /**
     * Returns `true` if this rule is scheduled.
     */
    var isScheduled = true

    /**
     * Returns an integer representing the beginning of the time window that the rule is
     * scheduled to run.
     */
    var startTime = 0

    /**
     * Returns an integer representing the end of the time window that the rule is scheduled to
     * run, by default `86399`, the last second of the day.
     */
    var endTime = 86399

    /**
     * Returns a [String] version of the days that the rule is scheduled to run, one letter per
     * day from "MTWRFSU", lowercase where the day is not enabled.
     */
    var daysString = "MTWRFSU"

    /**
     * Returns `true` if the notification on opening is enabled.
     */
    var isNotifyWhenOpened = false

    /**
     * Returns `true` if the notification on closing is enabled.
     */
    var isNotifyWhenClosed = false

    /**
     * Returns `true` if this rule is visible.
     */
    var isVisible = true

    fun setOverriddenValue(value: Boolean) {
        isOverriddenFlag = value
    }

    fun setOverridden(value: Boolean) {
        isOverriddenFlag = value
    }

    fun setActiveState(value: Boolean) {
        isActive = value
    }

    fun setPausedState(value: Boolean) {
        isPaused = value
    }

    /**
     * When isResetEnabled is false, retryCount is left unchanged.
     */
    fun resetRetryCount(isResetEnabled: Boolean) {
        if (isResetEnabled) {
            retryCount = 0
        }
    }

    /**
     * This changes dayFlags only. daysString is not updated, so call setDaysFromArray to keep the
     * two in step.
     */
    fun fillDayFlags(value: Boolean) {
        for (i in dayFlags.indices) {
            dayFlags[i] = value
        }
    }

    /**
     * Sets the value of [daysString] from a boolean array to synchronize the two
     * representations.
     *
     * @param daysArray The array of boolean values to be stored as a string.
     */
    fun setDaysFromArray(daysArray: BooleanArray) {
        val builder = StringBuilder()
        for (aDayFlag in daysArray) {
            if (aDayFlag) {
                // The letter is chosen by builder.length, which equals the current index. For
                // example, [true, false, true, false, false, false, true] gives "MtWrfsU". The
                // array must have at most seven entries, or the lookup runs past "MTWRFSU".
                builder.append("MTWRFSU"[builder.length])
            } else {
                builder.append(
                    "MTWRFSU"[builder.length].lowercaseChar(),
                )
            }
        }
        daysString = builder.toString()
    }

    /**
     * Returns `true` if this rule's action has been triggered to run.
     */
    fun isTriggeredNow(): Boolean {
        return isTriggered
    }

    /**
     * Get the override state of this rule.
     */
    fun isOverriddenValue(): Boolean {
        return isOverriddenFlag
    }

    /**
     * Returns `true` if the rule is currently active.
     */
    fun isActiveValue(): Boolean {
        return isActive
    }

    /**
     * Returns `true` if the rule is currently paused.
     */
    fun isPausedValue(): Boolean {
        return isPaused
    }

    /**
     * Returns `true` if no retries are pending.
     */
    fun hasNoRetries(): Boolean {
        return retryCount == 0
    }

    /**
     * Returns `true` if all days of the week are selected for scheduling, false if any days
     * are excluded.
     */
    fun allDaysSelected(): Boolean {
        // An empty dayFlags array returns true.
        for (aDayFlag in dayFlags) {
            if (!aDayFlag) {
                return false
            }
        }
        return true
    }

    override fun toString(): String {
        return name
    }

    /**
     * This runs after the property initializers, so a new rule starts with all seven days enabled,
     * matching the "MTWRFSU" default of daysString.
     */
    init {
        fillDayFlags(true)
    }
}
