package myq.sdk.external.api;

import android.app.Activity;

import androidx.core.util.a;
import androidx.lifecycle.LiveData;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import myq.sdk.external.api.auth.WebAuthHandler;
import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.external.api.auth.model.AuthState;
import myq.sdk.external.api.auth.model.AuthToken;
import myq.sdk.external.api.model.ApiResult;

public interface AuthenticationApi extends WebAuthHandler {

    public static final class Defaults {
        /**
         * Fills omitted arguments from mask. Bit 1 sets username to "" and bit 2 sets password to
         * "", so mask 3 calls authenticate("", "", callback). callback has no default. A non-null
         * marker throws before any argument is touched.
         */
        public static void authenticate(AuthenticationApi authenticationApi, String username, String password, a callback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: authenticate");
            }
            if ((mask & 1) != 0) {
                username = "";
            }
            if ((mask & 2) != 0) {
                password = "";
            }
            authenticationApi.authenticate(username, password, callback);
        }

        /**
         * Applies the same mask rules as authenticate, then forwards to login.
         */
        public static void login(AuthenticationApi authenticationApi, String username, String password, a callback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: login");
            }
            if ((mask & 1) != 0) {
                username = "";
            }
            if ((mask & 2) != 0) {
                password = "";
            }
            authenticationApi.login(username, password, callback);
        }
    }

    boolean isAuthenticated();

    void authenticate(String username, String password, a<ApiResult<AuthOutcome, AuthToken>> callback);

    void fetchAccountUpdates(a<ApiResult<AuthOutcome, Set<AccountUpdates.AccountUpdate>>> callback);

    LiveData<Unit> getAuthEvents();

    void launchLogin(Class<? extends Activity> activityClass, Function0<Unit> onComplete);

    /**
     * Takes the same inputs as authenticate but answers with AuthState instead of AuthToken.
     */
    void login(String username, String password, a<ApiResult<AuthOutcome, AuthState>> callback);

    void refreshToken(a<ApiResult<AuthOutcome, AuthToken>> callback);
}
