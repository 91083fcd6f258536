/*
 * Lists device kinds, each pairing a drawable icon with a sort key. The keys run 0 to 4 in
 * declaration order, with GDO first.
 */
package com.veldetro.myq.model;

import com.veldetro.android.liftmaster.myq.R;

public enum DeviceType {
    GDO(R.drawable.ic_icon_garage_door, 0),
    LOCK(R.drawable.ic_icon_lock_material, 1),
    GATE(R.drawable.ic_icon_gate_material, 2),
    LIGHT(R.drawable.ic_icon_light_material, 3),
    CDO(R.drawable.ic_icon_cdo, 4);

    private final int iconRes;
    /**
     * Stored apart from ordinal(), so the sort keys are independent of the order of the constants.
     */
    private final int sortingOrder;

    DeviceType(int iconRes, int sortingOrder) {
        this.iconRes = iconRes;
        this.sortingOrder = sortingOrder;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getSortingOrder() {
        return this.sortingOrder;
    }
}
