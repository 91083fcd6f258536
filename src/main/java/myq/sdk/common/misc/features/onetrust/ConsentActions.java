package myq.sdk.common.misc.features.onetrust;

/**
 * Consent operations: accept or reject everything, or toggle targeting cookies alone.
 */
public interface ConsentActions {
    void acceptAll();

    void rejectAll();

    void setTargetingCookies(boolean allow);
}
