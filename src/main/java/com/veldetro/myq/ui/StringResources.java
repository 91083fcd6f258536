/*
 * Holds two integer resource identifiers as public compile-time constants that other code reads by
 * name.
 */
package com.veldetro.myq.ui;

public final class StringResources
{
    /**
     * Resource identifier.
     */
    public static final int buttonStatusOff = 0x7f13085e;

    /**
     * Resource identifier.
     */
    public static final int buttonStatusOn = 0x7f13085f;
}
