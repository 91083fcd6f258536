package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.userservice.Terms;

/**
 * GDPR-compliance operations.
 */
public interface GdprApi {

    void acceptGDPRTerms(
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    void getGDPRComplianceStatus(
            RequestCallback<Terms> callback,
            ApiVersion apiVersion);

    /**
     * Default-argument helpers: when the mask bit of the version parameter is set,
     * {@link ApiVersion#v6_0} is used instead of the passed version.
     */
    final class DefaultImpls {
        /**
         * With only callback before it, apiVersion is parameter 1, so its mask bit is 2 (1 << 1),
         * not the 4 used where a leading id or payload is present.
         */
        public static void acceptGDPRTerms$default(GdprApi api, RequestCallback callback, ApiVersion apiVersion,
                int mask, Object superCall) {
            // A non-null superCall throws before any call, whatever the mask holds.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: acceptGDPRTerms");
            }
            api.acceptGDPRTerms(callback, (mask & 2) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        /**
         * Same rule: bit 2 selects v6_0.
         */
        public static void getGDPRComplianceStatus$default(GdprApi api, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGDPRComplianceStatus");
            }
            api.getGDPRComplianceStatus(callback, (mask & 2) != 0 ? ApiVersion.v6_0 : apiVersion);
        }
    }
}
