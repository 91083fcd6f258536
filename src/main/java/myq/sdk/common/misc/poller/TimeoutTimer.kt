package myq.sdk.common.misc.poller

import android.os.Handler

/**
 * One-shot timeout on a Handler; state records the last action taken.
 */
class TimeoutTimer(
    private val timeoutMillis: Long,
    private val handler: Handler,
    private val onTimeoutExpired: () -> Unit
) {
    enum class State {
        CREATED,
        SCHEDULED,
        EXECUTED,
        CANCELED
    }

    private var state: State = State.CREATED

    // One instance for posting and removing, so a scheduled run can be cancelled
    private val timerRunnable = Runnable { onTimerFired() }

    private fun cancelCallback() {
        handler.removeCallbacks(timerRunnable)
        state = State.CANCELED
    }

    private fun onTimerFired() {
        state = State.EXECUTED
        val localCallback = onTimeoutExpired
        // The callback runs as its own message on the handler
        handler.post(localCallback)
    }

    private fun scheduleTimer(delay: Long) {
        handler.postDelayed(timerRunnable, delay)
        // The state changes only after the post has been queued.
        state = State.SCHEDULED
    }

    fun isScheduled(): Boolean = state == State.SCHEDULED

    fun start() {
        // A second start while scheduled does not restart the countdown. After EXECUTED or
        // CANCELED it schedules again.
        if (isScheduled()) return
        scheduleTimer(timeoutMillis)
    }

    fun stop() {
        // Removes only timerRunnable; once the timer has fired, the already posted
        // onTimeoutExpired still runs.
        cancelCallback()
    }
}
