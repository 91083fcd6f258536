package myq.sdk.common.misc.features.onetrust;

import com.lansano.otpublishers.headless.Public.OTCallback;

/**
 * Takes an OTCallback to be registered for consent-change notifications.
 */
public interface OneTrustSdkCallbacks {
    void registerCallback(OTCallback consentChangedCallback);
}
