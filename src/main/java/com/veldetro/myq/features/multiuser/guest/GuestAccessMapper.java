/*
 * Maps an access schedule item to one of three access window variants, chosen by its schedule
 * type. Always keeps only the item's timezone, while Temporary and Recurring pass the whole item
 * to the factory of the matching variant.
 */
package com.veldetro.myq.features.multiuser.guest;

import kotlin.NoWhenBranchMatchedException;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.data.model.invitation.access_type.AccessWindow;

public final class GuestAccessMapper {

    /**
     * Converts an access schedule item to the matching access type.
     */
    public static AccessWindow toAccessType(AccessScheduleItem schedule) {
        return buildAccessType(schedule);
   }

    private static AccessWindow buildAccessType(AccessScheduleItem schedule) {
        AccessWindow result;
        switch (schedule.getScheduleType()) {
            case Always:
                result = new AccessWindow.AlwaysAccess(schedule.getTimezone());
                break;
            case Temporary:
                result = AccessWindow.DateRangeAccess.DateRangeFactory.create(schedule);
                break;
            case Recurring:
               result = AccessWindow.TimeWindowAccess.TimeWindowFactory.create(schedule);
                break;
            // Any schedule type besides these three throws NoWhenBranchMatchedException instead of
            // returning null.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return result;
    }


}
