package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myprofile.GetSalesforceContactIdResponseV6Dto;

/**
 * Salesforce contact id lookup.
 */
public interface SalesforceContactApi {

    void getSalesforceContactId(
            RequestCallback<GetSalesforceContactIdResponseV6Dto> callback,
            ApiVersion apiVersion);

    /**
     * Default-argument helper: when the mask bit of the version parameter is set,
     * {@link ApiVersion#v6_0} is used instead of the passed version.
     */
    final class DefaultImpls {
        /**
         * callback is parameter 0 and apiVersion parameter 1, so mask bit 2 (1 << 1) selects v6_0;
         * a clear bit forwards apiVersion as given.
         */
        public static void getSalesforceContactId$default(SalesforceContactApi api, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            // A non-null superCall always throws first.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSalesforceContactId");
            }
            api.getSalesforceContactId(callback, (mask & 2) != 0 ? ApiVersion.v6_0 : apiVersion);
        }
    }
}
