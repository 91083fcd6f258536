/*
 * Declares one Retrofit PUT that replaces a schedule attached to an invitation. Four path ids
 * select the target, and the converter serializes the AccountInvitationSchedules body; a null body
 * is rejected before anything is sent.
 */
package com.veldetro.network.framework.network.retrofit.v6.guestaccess;

import com.veldetro.network.framework.model.v6.accountinvitation_schedules.AccountInvitationSchedules;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface InvitationScheduleApi {
    @PUT("api/{apiVersion}/accounts/{accountId}/invitations/{invitationId}/schedules/{scheduleId}")
    Call<ResponseBody> updateInvitationSchedule(@Path("apiVersion") String apiVersion,
                                   @Path("accountId") String accountId,
                                   @Path("invitationId") String invitationId,
                                   @Path("scheduleId") String scheduleId,
                                   @Body AccountInvitationSchedules invitationScheduleModel);
}
