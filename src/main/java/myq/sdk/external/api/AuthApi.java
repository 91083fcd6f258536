/*
 * Declares one asynchronous sign-in call: the user and password go in, and the outcome arrives
 * later through a Kotlin callback instead of a return value.
 */
package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.auth.DeliverySetupToken;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface AuthApi {
    /**
     * The callback receives an ApiResult holding either an ApiError subtype or a
     * DeliverySetupToken.
     */
    void authenticate(String user, String password, Function1<? super ApiResult<? extends ApiError, DeliverySetupToken>, Unit> callback);
}
