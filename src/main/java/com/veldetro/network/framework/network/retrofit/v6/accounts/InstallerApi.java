package com.veldetro.network.framework.network.retrofit.v6.accounts;

import okhttp3.f0;

import retrofit2.http.a;
import retrofit2.http.p;
import retrofit2.http.s;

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
    @p("api/{apiVersion}/accounts/{accountId}/installer")
    retrofit2.b<f0> updateInstaller(
            @s(value = "apiVersion", encoded = true) String apiVersion,
            @s("accountId") String accountId,
            @a InstallerProgram installerProgram
            );

}
