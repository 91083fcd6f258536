/*
 * Assigns the given MyProfileApi to the service's myProfileServiceV6 field, replacing any value; a
 * null service throws NullPointerException.
 */
package com.veldetro.network.framework.service.v6.user_profile;

import com.veldetro.network.framework.network.retrofit.v6.profiles.MyProfileApi;

public final class ProfileAddressBinder {

    public static void setEndpoint(final MyProfileService myProfileService, final MyProfileApi myProfileApi) {
        myProfileService.myProfileServiceV6 = myProfileApi;
    }
}
