package myq.sdk.common.misc.utils;

/**
 * An interface for a clock that returns the amount of time passed in milliseconds
 */
public interface ElapsedClock {

    /**
     * A method to get the total elapsed time of the clock's instance in milliseconds
     * @return The number of milliseconds the clock has run for
     */
    long elapsedMillis();
}
