/*
 * Defines account operations that report through callbacks. Each method takes a Function1 that
 * receives an ApiResult carrying an ApiError or the payload: Unit for a password change, a list of
 * Invitation, a set of AccountApi.AccountUpdate, or an Account. The interface also inherits the
 * members of AccountEvents.
 */
package myq.sdk.external.api;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.Invitation;
import myq.sdk.external.api.account.AccountEvents;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface AccountApi2 extends AccountEvents {
    void changePassword(String username, Function1<? super ApiResult<? extends ApiError, Unit>, Unit> callback);

    void fetchDeviceList(Function1<? super ApiResult<? extends ApiError, ? extends List<Invitation>>, Unit> callback);

    void fetchPermissions(Function1<? super ApiResult<? extends ApiError, ? extends Set<? extends AccountApi.AccountUpdate>>, Unit> callback);

    void fetchPrimaryDevice(Function1<? super ApiResult<? extends ApiError, Account>, Unit> callback);
}
