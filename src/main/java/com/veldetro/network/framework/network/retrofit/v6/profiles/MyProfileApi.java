/*
 * Declares Retrofit calls on the my/ profile: read it, replace it with an UpdateMyProfileV6Dto
 * body, and read features. Only apiVersion enters the path, so no account or user id goes in the
 * URL.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import com.veldetro.network.framework.model.v6.myprofile.UpdateMyProfileV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MyProfileApi {
    @GET("api/{apiVersion}/my/profile")
    Call<ResponseBody> getProfile(@Path("apiVersion") String apiVersion);

    @PUT("api/{apiVersion}/my/profile")
    Call<ResponseBody> updateProfile(@Path("apiVersion") String apiVersion,
                        @Body UpdateMyProfileV6Dto updateMyProfileModel);

    @GET("api/{apiVersion}/my/features")
    Call<ResponseBody> getFeatures(@Path("apiVersion") String apiVersion);
}
