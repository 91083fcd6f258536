/*
 * Declares one Retrofit PUT that replaces a guest user's access schedule, addressed by account,
 * user and schedule ids. The AccountGuestAccessSchedule body is serialized by the converter the
 * Retrofit instance was built with, and each path id is percent-encoded.
 */
package com.veldetro.network.framework.network.retrofit.v6.guestaccess;

import com.veldetro.network.framework.model.v6.accountguest_access_schedule.AccountGuestAccessSchedule;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AccessScheduleApi {
    @PUT("api/{apiVersion}/accounts/{accountId}/users/{accountUserId}/accessSchedules/{accessScheduleId}")
    Call<ResponseBody> updateAccessSchedule(@Path("apiVersion") String apiVersion,
                               @Path("accountId") String accountId,
                               @Path("accountUserId") String accountUserId,
                               @Path("accessScheduleId") String accessScheduleId,
                               @Body AccountGuestAccessSchedule accessScheduleModel);
}
