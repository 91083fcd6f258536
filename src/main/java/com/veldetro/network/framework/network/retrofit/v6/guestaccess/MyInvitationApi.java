/*
 * Declares Retrofit calls under the my/ path, which takes no account id: list invitations, delete
 * one and accept one, each by invitationId.
 */
package com.veldetro.network.framework.network.retrofit.v6.guestaccess;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MyInvitationApi {
    @GET("api/{apiVersion}/my/accountInvitations")
    Call<ResponseBody> getMyInvitations(@Path("apiVersion") String apiVersion);

    @DELETE("api/{apiVersion}/my/accountInvitations/{invitationId}")
    Call<ResponseBody> deleteMyInvitation(@Path("apiVersion") String apiVersion,
                             @Path("invitationId") String invitationId);

    /**
     * Accept is a bodyless PUT, so only the invitationId in the path says what is accepted, and
     * Retrofit sends an empty body.
     */
    @PUT("api/{apiVersion}/my/accountInvitations/{invitationId}/accept")
    Call<ResponseBody> acceptInvitation(@Path("apiVersion") String apiVersion,
                           @Path("invitationId") String invitationId);
}
