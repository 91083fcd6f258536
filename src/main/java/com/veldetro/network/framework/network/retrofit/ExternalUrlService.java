/*
 * Two GET calls to any URL the caller passes through @Url. An absolute URL replaces the base; a
 * relative one resolves against it.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ExternalUrlService {

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    @GET
    Call<ResponseBody> getRawUrl(@Url String url);
}
