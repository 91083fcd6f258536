/*
 * Assigns the given ProfileAccountApi to the CredentialsService field
 * changeCredentialsServiceV6pi; a null service throws NullPointerException.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.ProfileAccountApi;

public final class ProfileEndpointBinder {

    public static void setEndpoint(final CredentialsService credentialsService, final ProfileAccountApi profileAccountApi) {
        credentialsService.changeCredentialsServiceV6pi = profileAccountApi;
    }
}
