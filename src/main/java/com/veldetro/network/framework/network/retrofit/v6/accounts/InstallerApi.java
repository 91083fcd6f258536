package com.veldetro.network.framework.network.retrofit.v6.accounts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.veldetro.network.framework.model.accountservice.InstallerProgram;

/**
 * apiVersion is marked encoded = true while accountId is not, so the two path values are not
 * handled alike when the path is built.
 */
public interface InstallerApi {

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/installer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/installer")
    Call<ResponseBody> updateInstaller(
            @Path(value = "apiVersion", encoded = true) String apiVersion,
            @Path("accountId") String accountId,
            @Body InstallerProgram installerProgram
            );

}
