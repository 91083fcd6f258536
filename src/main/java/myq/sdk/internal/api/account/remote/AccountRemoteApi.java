/*
 * Account calls that return void and report through a Kotlin Function1 callback, which receives an
 * ApiResult typed by ApiError and the payload.
 */
package myq.sdk.internal.api.account.remote;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.Account;
import myq.sdk.data.model.Invitation;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface AccountRemoteApi {
    void checkAccountExists(Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);

    void fetchLocation(Function1<? super ApiResult<ApiError, Account>, Unit> callback);

    /**
     * Delivers a set of AccountApi.AccountUpdate, the same type that AccountEvents listeners and
     * AuthSessionApi scopes carry.
     */
    void fetchSharedDevices(Function1<? super ApiResult<ApiError, Set<AccountApi.AccountUpdate>>, Unit> callback);

    /**
     * Sends an invitation to add a user to the account
     */
    void inviteUser(String email, Function1<? super ApiResult<ApiError, Unit>, Unit> callback);

    void fetchUsers(Function1<? super ApiResult<ApiError, List<Invitation>>, Unit> callback);

}
