/*
 * Assigns the given SalesforceContactApi to the service's salesforceContactIdServiceV6Api field,
 * replacing any earlier value; a null service throws NullPointerException.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.SalesforceContactApi;

public final class ProfileDeviceBinder {

    public static void setEndpoint(final SalesforceContactIdService salesforceContactIdService, final SalesforceContactApi salesforceContactApi) {
        salesforceContactIdService.salesforceContactIdServiceV6Api = salesforceContactApi;
    }
}
