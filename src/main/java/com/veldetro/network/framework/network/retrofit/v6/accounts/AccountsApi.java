package com.veldetro.network.framework.network.retrofit.v6.accounts;

import com.veldetro.network.framework.model.v6.account.CreateAccount;
import com.veldetro.network.framework.model.v6.account.UpdateAccount;

import okhttp3.f0;

import retrofit2.http.a;
import retrofit2.http.f;
import retrofit2.http.o;
import retrofit2.http.p;
import retrofit2.http.s;

/**
 * getAccounts and createAccount share one path and differ only in method and body. updateAccount
 * adds the accountId segment. All three take apiVersion as a path value rather than fixing it, so
 * the caller chooses the version.
 */
public interface AccountsApi {

    /**
     * Route Uri: api/{apiVersion}/accounts
     * @param apiVersion    Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts")
    retrofit2.b<f0> getAccounts(
            @s("apiVersion") String apiVersion
            );

    /**
     * Route Uri: api/{apiVersion}/accounts
     * @param apiVersion    Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @o("api/{apiVersion}/accounts")
    retrofit2.b<f0> createAccount(
            @s("apiVersion") String apiVersion,
            @a CreateAccount createAccount
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}
     *
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param updateAccount Kotlin Data Type
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("api/{apiVersion}/accounts/{accountId}")
    retrofit2.b<f0> updateAccount(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @a UpdateAccount updateAccount
            );

}
