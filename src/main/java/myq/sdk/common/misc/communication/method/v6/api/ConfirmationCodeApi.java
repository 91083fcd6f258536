/*
 * Declares a request for a confirmation code by email and phone, delivered as a String result
 * through a Kotlin callback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface ConfirmationCodeApi {
    void getConfirmationCode(String email, String phone, Function1<? super MethodResult.Result<String>, Unit> callback);
}
