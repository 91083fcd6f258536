/*
 * Assigns the given UserApi to the UserCreationService field userCreationServiceV6Api, replacing
 * any earlier value.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.UserApi;

public final class ProfilePhotoBinder {

    public static void setEndpoint(final UserCreationService userCreationService, final UserApi userApi) {
        userCreationService.userCreationServiceV6Api = userApi;
    }
}
