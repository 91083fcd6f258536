package myq.sdk.common.misc.utils.feature;

/**
 * An interface for a provider that provides a feature controller
 */
public interface FeatureProvider {

    /**
     * A method to get the controller belonging to this provider
     * @return The FeatureController of the provider
     */
    FeatureController getController();
}
