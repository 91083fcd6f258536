/*
 * Declares the call that updates an access schedule, keyed by account, user and device serial,
 * reporting through a Kotlin callback that receives a MethodResult.Unsuccessful value.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface AccessScheduleUpdateApi {
    void updateAccessSchedule(
            String accountId,
            String userId,
            String serialNumber,
            AccessScheduleItem.Schedule accessSchedule,
            Function1<? super MethodResult.Unsuccessful, Unit> callback
    );
}
