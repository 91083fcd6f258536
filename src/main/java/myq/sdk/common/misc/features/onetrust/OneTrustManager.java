package myq.sdk.common.misc.features.onetrust;

import android.app.Application;

/**
 * Abstraction for the OneTrust SDK
 */
public interface OneTrustManager {
    /**
     * Checks if OneTrust has been initialized
     * @return true if it has been initialized, otherwise false.
     */
    boolean isInitialized();

    /**
     * Get the domain id for the app
     */
    String getDomainId();

    /**
     * Initializes the OneTrust SDK
     */
    void initialize(Application application);

    /**
     * Set a callback to listen for events from the OneTrust SDK
     */
    void setCallback(OneTrustCallback callback);

    /**
     * Show the OneTrust consent UI. With onlyWhenNeeded the SDK decides: the preference center
     * always shows, the banner only while the user has not chosen yet.
     */
    void showConsentUi(androidx.fragment.app.FragmentActivity activity, OneTrustDisplayType displayType, boolean onlyWhenNeeded);

}
