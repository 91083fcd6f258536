package myq.sdk.common.misc.utils;

/**
 * An interface for a provider that gives access to an ElapsedClock object
 */
public interface ElapsedClockProvider {

    /**
     * A method to get the clock the provider holds
     * @return The ElapsedClock instance the provider is holding
     */
    ElapsedClock getClock();
}
