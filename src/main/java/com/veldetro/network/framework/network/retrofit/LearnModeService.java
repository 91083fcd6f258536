/*
 * Bodiless PUT calls under v5.2 that switch a door opener into or out of all-learn mode. The
 * accountId and serialNumber values are inserted verbatim, and the leading "/" ignores any base
 * URL path.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface LearnModeService {

    @PUT("/api/v5.2/accounts/{accountId}/door_openers/{serialNumber}/enter_all_learn_mode")
    Call<ResponseBody> enterAllLearnMode(@Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    @PUT("/api/v5.2/accounts/{accountId}/door_openers/{serialNumber}/exit_all_learn_mode")
    Call<ResponseBody> exitAllLearnMode(@Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);
}
