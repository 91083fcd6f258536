/*
 * Declares Retrofit calls on an account's invitations: create one from
 * CreateAccountInvitationV6Dto, list them, delete one, change its expiration and change a role
 * with InvitationRoleDto. Typed bodies need a converter factory on the Retrofit instance, and
 * every path value here is percent-encoded.
 */
package com.veldetro.network.framework.network.retrofit.v6.guestaccess;

import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationV6Dto;
import com.veldetro.network.framework.model.v6.accountinvitations.InvitationRoleDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface InvitationApi {
    @POST("api/{apiVersion}/accounts/{accountId}/invitations")
    Call<ResponseBody> createInvitation(@Path("apiVersion") String apiVersion,
                           @Path("accountId") String accountId,
                           @Body CreateAccountInvitationV6Dto invitationModel);

    @GET("api/{apiVersion}/accounts/{accountId}/invitations")
    Call<ResponseBody> getInvitations(@Path("apiVersion") String apiVersion,
                         @Path("accountId") String accountId);

    @DELETE("api/{apiVersion}/accounts/{accountId}/invitations/{invitationId}")
    Call<ResponseBody> deleteInvitation(@Path("apiVersion") String apiVersion,
                           @Path("accountId") String accountId,
                           @Path("invitationId") String invitationId);

    /**
     * This PUT carries no body, so Retrofit sends an empty one and nothing in the request supplies
     * an expiration value.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/invitations/{invitationId}/expiration")
    Call<ResponseBody> updateInvitationExpiration(@Path("apiVersion") String apiVersion,
                                     @Path("accountId") String accountId,
                                     @Path("invitationId") String invitationId);

    /**
     * Unlike the other methods, this one targets the users collection: the given id fills the
     * segment after users/, and the role change goes in the body.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/users/{invitationId}")
    Call<ResponseBody> updateInvitationUser(@Path("apiVersion") String apiVersion,
                               @Path("accountId") String accountId,
                               @Path("invitationId") String invitationId,
                               @Body InvitationRoleDto roleModel);

}
