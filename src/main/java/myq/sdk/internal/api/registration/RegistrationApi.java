/*
 * Declares one call that registers a UserRegistration and passes the callback a Boolean on success
 * or a RegistrationResult on failure.
 */
package myq.sdk.internal.api.registration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.UserRegistration;
import myq.sdk.external.api.registration.RegistrationResult;
import myq.sdk.internal.api.ApiResult;

public interface RegistrationApi {
    void registerAccount(UserRegistration user, Function1<? super ApiResult<? extends RegistrationResult, Boolean>, Unit> callback);
}
