/*
 * Declares Retrofit calls for email and password changes: request an email change, confirm it,
 * change a password and reset one. Each sends a typed DTO body through the Retrofit converter.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import com.veldetro.network.framework.model.v6.myprofile.ChangePasswordV6Dto;
import com.veldetro.network.framework.model.v6.myprofile.PushChangeEmailV6Dto;
import com.veldetro.network.framework.model.v6.myprofile.RequestChangeEmailV6Dto;
import com.veldetro.network.framework.model.v6.myprofile.ResetPasswordV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ProfileAccountApi {
    /**
     * These paths are capitalized (My/Email, Login/...) and are sent with that exact casing,
     * unlike the lowercase my/ paths in the other interfaces.
     */
    @PUT("api/{apiVersion}/My/Email")
    Call<ResponseBody> updateEmail(@Path("apiVersion") String apiVersion,
                      @Body RequestChangeEmailV6Dto requestChangeEmailV6Dto);

    @POST("api/{apiVersion}/My/Email/ConfirmChange")
    Call<ResponseBody> confirmEmailChange(@Path("apiVersion") String apiVersion,
                             @Body PushChangeEmailV6Dto pushChangeEmailV6Dto);

    /**
     * Change and reset are POSTs under Login rather than My; a null DTO makes Retrofit throw
     * IllegalArgumentException before any request.
     */
    @POST("api/{apiVersion}/Login/ChangePassword")
    Call<ResponseBody> changePassword(@Path("apiVersion") String apiVersion,
                         @Body ChangePasswordV6Dto changePasswordV6Dto);

    @POST("api/{apiVersion}/Login/ResetPassword")
    Call<ResponseBody> resetPassword(@Path("apiVersion") String apiVersion,
                        @Body ResetPasswordV6Dto resetPasswordV6Dto);
}
