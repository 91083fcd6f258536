/*
 * Assigns the given DataProtectionApi to the GdprService field api, replacing any earlier value.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.DataProtectionApi;

public final class ProfileStatusBinder {

    public static void setEndpoint(final GdprService gdprService, final DataProtectionApi dataProtectionApi) {
        gdprService.api = dataProtectionApi;
    }
}
