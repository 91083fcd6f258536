/*
 * Provides static reflection helpers for ObjectMerger. It offers deep element-wise equality for
 * arrays and lists, a test for leaf "simple" types, and a rule for which fields to ignore.
 * Equality recurses into nested arrays and lists and otherwise falls back to equals.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

abstract class ObjectComparator {

    /**
     * Two nulls count as identical, one null does not, and lengths must match. Elements are then
     * compared by position, with the type taken from the base element: arrays and lists recurse,
     * and anything else uses equals. For example, [[1,2],"a"] against [[1,2],"a"] recurses into
     * the inner array, then compares "a" with equals, and returns true.
     */
    protected static <T> boolean isArrayIdentical(T[] base, T[] update) {
        if (base == null && update == null) {
            return true;
        }
        else if (base == null || update == null) {
            return false;
        }
        else if (base.length != update.length) {
            return false;
        }
        for (int i = 0; i < base.length; i++) {
            T baseValue = base[i];
            T updateValue = update[i];
            if (baseValue.getClass().isArray() && !isArrayIdentical((Object[]) baseValue, (Object[]) updateValue))	{
                return false;
            }
            else if (List.class.isAssignableFrom(baseValue.getClass()) && !isListIdentical((List) baseValue, (List) updateValue)) {
                return false;
            }
            else if (!baseValue.getClass().isArray() && !List.class.isAssignableFrom(baseValue.getClass()) && !baseValue.equals(updateValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same rules as isArrayIdentical, but for lists, using size and index-based get.
     */
    protected static <T> boolean isListIdentical(List<T> base, List<T> update) {
        if (base == null && update == null) {
            return true;
        }
        if (base == null || update == null) {
            return false;
        }
        if (base.size() != update.size()) {
            return false;
        }
        for (int i = 0; i < base.size(); i++) {
            T baseValue = base.get(i);
            T updateValue = update.get(i);
            if (baseValue.getClass().isArray() && !isArrayIdentical((Object[]) baseValue, (Object[]) updateValue))	{
                return false;
            }
            else if (List.class.isAssignableFrom(baseValue.getClass()) && !isListIdentical((List) baseValue, (List) updateValue)) {
                return false;
            }
            else if (!baseValue.getClass().isArray() && !List.class.isAssignableFrom(baseValue.getClass()) && !baseValue.equals(updateValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A simple type is any type that is in the java namespace (eg. String, Long), is derived from Number (eg. Short, Integer)
     * or is derived from Date (eg. Timestamp) or is a primitive (eg. boolean). Essentially all standard Java types are
     * included in the definition of simple type.
     *
     * @param clazz The class to check
     */
    protected static boolean isSimpleType(Class<?> clazz) {
        // Any class under java.* qualifies, so collection and map classes count as simple too. The
        // Number and Date checks also cover subclasses outside java.*.
        return clazz.getName().startsWith("java.")
                || Number.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz)
                || clazz.isPrimitive();
    }

    protected static boolean shouldSkipAttribute(Class<?> clazz, Field f) {
        String fieldName = f.getName();
        if (!f.isAnnotationPresent(Expose.class) || fieldName.equals("Class") || fieldName.toLowerCase().startsWith("_ebean")) {
            return true;
        }
        return false;
    }

}
