package myq.sdk.common.misc.utils;

import android.os.SystemClock;

/**
 * A class that represents a system clock that implements the ElapsedClock interface
 */
public final class SystemElapsedClock implements ElapsedClock {
    /**
     * Fixed at creation; elapsedRealtime counts through deep sleep and ignores wall-clock changes.
     */
    private volatile long startTime = SystemClock.elapsedRealtime();

    /**
     * A method that gives the elapsed time from when the clock started to now
     * @return Amount of milliseconds between now and when startTime was measured
     */
    @Override
    public long elapsedMillis() {
        // Created at 5000 and read at 7500, this returns 2500.
        return SystemClock.elapsedRealtime() - this.startTime;
    }
}
