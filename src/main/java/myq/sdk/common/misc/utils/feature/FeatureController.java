package myq.sdk.common.misc.utils.feature;

/**
 * An interface for a controller that tracks features based on their name and enables resetting tracking
 */
public interface FeatureController {

    /**
     * Track a feature by its name
     * @param featureName String of the name of the feature to track
     */
    void track(String featureName);

    /**
     * Track the error that occurred for a feature by its name
     * @param featureName String of the name of the feature that errored
     */
    void trackError(String featureName);

    /**
     * Reset the tracking back to default
     */
    void reset();
}
