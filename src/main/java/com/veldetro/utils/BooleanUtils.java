/*
 * Returns the first non-null argument unboxed, or else throws IllegalStateException, including for
 * an empty argument list.
 */
package com.veldetro.utils;

public class BooleanUtils {
    public static boolean firstNonNull(Boolean... booleans) {
        for (Boolean bool : booleans) {
            if (bool != null) {
                return bool;
            }
        }
        throw new IllegalStateException("Non null value not found.");
    }
}
