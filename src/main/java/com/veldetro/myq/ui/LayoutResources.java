/*
 * Holds two integer resource identifiers as public compile-time constants that other code reads by
 * name.
 */
package com.veldetro.myq.ui;

public final class LayoutResources
{
    /**
     * Resource identifier.
     */
    public static final int primaryLayoutId = 0x7f040319;

    /**
     * Resource identifier.
     */
    public static final int secondaryLayoutId = 0x7f040330;
}
