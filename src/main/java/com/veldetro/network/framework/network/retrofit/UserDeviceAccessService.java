/*
 * A single DELETE that removes an access type for a user device at a caller-chosen API version.
 * Both segments are inserted verbatim, and the leading "/" ignores any base URL path.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

public interface UserDeviceAccessService {

    @DELETE("/api/{apiVersion}/my/access_types/{userDeviceId}")
    Call<ResponseBody> deleteAccessType(
            @Path(value = "apiVersion", encoded = true) String apiVersion,
            @Path(value = "userDeviceId", encoded = true) String userDeviceId
    );
}
