/*
 * Declares Salesforce connect and disconnect calls; each takes the Activity class to return to and
 * reports Unit or an ApiError to the callback.
 */
package myq.sdk.internal.api.salesforce;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface SalesforceApi {
    void connectSalesforce(Class<? extends Activity> returnActivity, Function1<? super ApiResult<? extends ApiError, Unit>, Unit> callback);

    void disconnectSalesforce(Class<? extends Activity> returnActivity, Function1<? super ApiResult<? extends ApiError, Unit>, Unit> callback);
}
