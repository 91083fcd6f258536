/*
 * Declares the call that saves an access schedule for one user and device serial within an
 * account; the outcome arrives as a MethodResult.Unsuccessful value.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface AccessScheduleApi {
    /**
     * A Java lambda passed as the callback must return Unit.INSTANCE.
     */
    void saveAccessSchedule(
            String accountId,
            String userId,
            String serialNumber,
            AccessScheduleItem.Schedule schedule,
            Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
