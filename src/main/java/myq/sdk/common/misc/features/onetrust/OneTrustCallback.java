package myq.sdk.common.misc.features.onetrust;

/**
 * Consent UI callback
 */
public interface OneTrustCallback {
    /**
     * Called when the banner is closed
     */
    void onBannerClosed();
}
