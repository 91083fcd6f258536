/*
 * Declares a single token fetch that delivers the token as a String result.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface TokenApi {
    void getToken(Function1<? super MethodResult.Result<String>, Unit> callback);
}
