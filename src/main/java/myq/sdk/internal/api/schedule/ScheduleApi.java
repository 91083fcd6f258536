/*
 * Declares create, read, update and delete calls for device schedules expressed as AutomationRule
 * objects, each reporting an ApiError on failure.
 */
package myq.sdk.internal.api.schedule;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.AutomationRule;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface ScheduleApi {
    void createSchedule(AutomationRule rule, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    /**
     * Takes a device id rather than an AutomationRule, unlike create and update.
     */
    void deleteSchedules(String deviceId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    /**
     * Fetching yields a list of AutomationRule subtypes for the given device id.
     */
    void fetchSchedules(String deviceId, Function1<? super ApiResult<? extends ApiError, ? extends List<? extends AutomationRule>>, Unit> callback);

    void updateSchedule(AutomationRule rule, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
