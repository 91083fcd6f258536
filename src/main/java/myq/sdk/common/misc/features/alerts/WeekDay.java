package myq.sdk.common.misc.features.alerts;

import myq.sdk.res.SdkResources;

/**
 * Days of the week, each paired with a string resource id for its display name and an order
 * number.
 */
public enum WeekDay {

    MONDAY(SdkResources.SdkStrings.INSTANCE.monday(), 1),
    TUESDAY(SdkResources.SdkStrings.INSTANCE.tuesday(), 2),
    WEDNESDAY(SdkResources.SdkStrings.INSTANCE.wednesday(), 3),
    THURSDAY(SdkResources.SdkStrings.INSTANCE.thursday(), 4),
    FRIDAY(SdkResources.SdkStrings.INSTANCE.friday(), 5),
    SATURDAY(SdkResources.SdkStrings.INSTANCE.saturday(), 6),
    /**
     * Sunday takes order 0, so sorting by getOrder puts it before Monday (1). By ordinal it still
     * comes last.
     */
    SUNDAY(SdkResources.SdkStrings.INSTANCE.sunday(), 0);

    private final int resourceName;
    private final int order;

    WeekDay(int resourceName, int order) {
        this.resourceName = resourceName;
        this.order = order;
    }

    public final int getOrder() {
        return order;
    }

    public final int getResourceName() {
        return resourceName;
    }

}
