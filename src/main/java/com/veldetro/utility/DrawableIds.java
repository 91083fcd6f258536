/*
 * Gathers three drawable resource ids under generic primary, secondary and tertiary names.
 */
package com.veldetro.utility;

public final class DrawableIds {
    public static final int IMAGE_PRIMARY = R.drawable.ic_admin;
    public static final int IMAGE_SECONDARY = R.drawable.one;
    public static final int IMAGE_TERTIARY = R.drawable.plus_green;
}
