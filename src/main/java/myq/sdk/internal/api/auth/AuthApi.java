/*
 * Authentication calls: login and refreshSession pass a callback an ApiResult typed by an
 * AuthOutcome subtype and an AuthToken, while logout, isAuthenticated and getAuthState return
 * directly.
 */
package myq.sdk.internal.api.auth;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.external.api.auth.model.AuthToken;
import myq.sdk.internal.api.ApiResult;

public interface AuthApi {
    void login(String username, String password, Function1<? super ApiResult<? extends AuthOutcome, AuthToken>, Unit> callback);
    void logout();
    boolean isAuthenticated();
    void refreshSession(Function1<? super ApiResult<? extends AuthOutcome, AuthToken>, Unit> callback);
    AuthState getAuthState();
}
