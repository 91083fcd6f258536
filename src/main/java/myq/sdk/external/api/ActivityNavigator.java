package myq.sdk.external.api;

import android.app.Activity;

import androidx.core.util.a;

import kotlin.Unit;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

/**
 * Both methods take the Activity class, not an instance, and report back through an ApiResult of
 * ApiError and Unit.
 */
public interface ActivityNavigator {
    void launchActivity(Class<? extends Activity> activityClass, a<ApiResult<ApiError, Unit>> callback);

    void launchActivityWithResult(Class<? extends Activity> activityClass, a<ApiResult<ApiError, Unit>> callback);
}
