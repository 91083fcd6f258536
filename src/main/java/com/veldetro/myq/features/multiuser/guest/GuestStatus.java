/*
 * Lists the guest statuses, each tied to an Android color resource that getColorRes returns.
 */
package com.veldetro.myq.features.multiuser.guest;

import com.veldetro.android.liftmaster.myq.R;

public enum GuestStatus {
    ACTIVE(R.color.green),
    PENDING(R.color.ucla_gold),
    EXPIRED(R.color.red)

    ;
    private final int colorRes;
    GuestStatus(int colorRes) {
        this.colorRes = colorRes;
    }

    public final int getColorRes() {
        return this.colorRes;
    }
}
