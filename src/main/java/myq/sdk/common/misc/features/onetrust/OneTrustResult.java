package myq.sdk.common.misc.features.onetrust;

/**
 * Outcome of a OneTrust operation, reported as either success or failure.
 */
public enum OneTrustResult {
    /**
     * The method succeeded.
     */
    SUCCESS,
    /**
     * The method failed.
     */
    FAILURE;
}
