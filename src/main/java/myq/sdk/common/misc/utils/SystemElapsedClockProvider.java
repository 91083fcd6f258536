package myq.sdk.common.misc.utils;

/**
 * A class that represents a clock provider that implements the ElapsedClockProvider interface
 */
public final class SystemElapsedClockProvider implements ElapsedClockProvider {
    /**
     * Shared instance; the private constructor prevents any other.
     */
    public static final SystemElapsedClockProvider INSTANCE = new SystemElapsedClockProvider();

    private SystemElapsedClockProvider() {
    }

    /**
     * A method to create a new SystemElapsedClock object and return it
     * @return A new SystemElapsedClock object
     */
    @Override
    public ElapsedClock getClock() {
        // Every call returns a fresh clock that starts from zero, not a shared one.
        return new SystemElapsedClock();
    }
}
