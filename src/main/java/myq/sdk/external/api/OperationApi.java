/*
 * Declares one asynchronous call that runs a named operation for an account and device dsn,
 * reporting only success as Unit or an ApiError.
 */
package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface OperationApi {
    void runOperation(String accountId, String dsn, String operation, Function1<? super ApiResult<? extends ApiError, Unit>, Unit> callback);
}
