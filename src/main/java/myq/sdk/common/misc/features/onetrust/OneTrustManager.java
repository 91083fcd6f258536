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
     * Show the OneTrust consent UI
     */
    void showConsentUi(androidx.fragment.app.h fragmentManager, OneTrustDisplayType displayType, boolean showReturningUsers);

}
