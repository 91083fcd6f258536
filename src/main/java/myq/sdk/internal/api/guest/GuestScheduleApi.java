/*
 * Declares one call that updates guest access. It takes the same uuid, brand name, email and
 * schedule inputs as the add call and sends a Unit-valued result to the delegate.
 */
package myq.sdk.internal.api.guest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.external.api.guest.model.GuestApiError;
import myq.sdk.internal.api.ApiResult;

public interface GuestScheduleApi {

    void updateGuestAccess(String uuid, String brandName, String email, AccessScheduleItem.Schedule schedule,
            Function1<? super ApiResult<? extends GuestApiError, Unit>, Unit> resultDelegate);
}
