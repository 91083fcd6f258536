/*
 * Declares one Retrofit POST that creates a user from a CreateAccountV6Dto body; only apiVersion
 * appears in the path, and a null body is rejected before sending.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserApi {
    @POST("api/{apiVersion}/users")
    Call<ResponseBody> createUser(@Path("apiVersion") String apiVersion,
                     @Body CreateAccountV6Dto createAccount);
}
