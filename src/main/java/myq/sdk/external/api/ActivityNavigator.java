/*
 * Opts an Activity class in or out, and reports the outcome to a Consumer as an ApiResult of
 * ApiError or Unit.
 */
package myq.sdk.external.api;

import android.app.Activity;


import kotlin.Unit;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import androidx.core.util.Consumer;

public interface ActivityNavigator {
    void optIn(Class<? extends Activity> activityClass, Consumer<ApiResult<ApiError, Unit>> callback);

    void optOut(Class<? extends Activity> activityClass, Consumer<ApiResult<ApiError, Unit>> callback);
}
