/*
 * One callback-based call fetching session scopes as a set of AccountApi.AccountUpdate, with the
 * ApiResult typed by AuthOutcome and that set.
 */
package myq.sdk.internal.api.auth;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.internal.api.ApiResult;

public interface AuthSessionApi {
    void fetchSessionScopes(Function1<? super ApiResult<AuthOutcome, Set<AccountApi.AccountUpdate>>, Unit> callback);

}
