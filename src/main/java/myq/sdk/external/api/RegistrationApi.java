/*
 * Submits a UserRegistration. The callback's ApiResult carries a RegistrationResult in the slot
 * where the other APIs here carry ApiError, and a Boolean in the other slot.
 */
package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.UserRegistration;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.registration.RegistrationResult;

public interface RegistrationApi {
    void submitRegistration(UserRegistration dependencies, Function1<? super ApiResult<? extends RegistrationResult, Boolean>, Unit> callback);
}
