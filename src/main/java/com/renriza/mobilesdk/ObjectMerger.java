/*
 * Copies non-null values from one object onto another of the same shape by reflection, walking the
 * target's class hierarchy. Simple and enum fields are replaced when the source has a value,
 * arrays are replaced whole, nested objects are merged recursively, and lists are merged either by
 * matching row-id fields or by index. The source is read through the target's Field objects, so it
 * must be an instance of each class the walk reaches, or Field.get throws. Reflection access
 * failures are rethrown as RuntimeException.
 */
package com.renriza.mobilesdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

class ObjectMerger extends ObjectComparator {
    
    /**
     * Returns the first field, in getDeclaredFields order, that carries ConfigRowId or Id. Only
     * fields declared on the class itself are searched, so a row id declared on a superclass is
     * not found.
     */
    private static Field getRowIdField(Class<? extends Object> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(ConfigRowId.class)) {
                return f;
            }
            else if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Matches list elements by row id rather than by position.
     */
    public static void overlay(Object to, Object from) {
        overlay(to, from, false);
    }

    public static void overlay(Object to, Object from, boolean useListPositions) {
        if (from == null) {
            return;
        }
        else if (to == null) {
            return;
        }

        try {
            // walk up the class hierarchy and overlay every non-static, non-final field
            Class<?> toClass = to.getClass();
            // Stops at Object, so fields declared by every superclass are visited as well.
            while (!toClass.getName().equals("java.lang.Object")) {
                Field[] toFields = toClass.getDeclaredFields();
                for (Field f : toFields) {
                    // Calls the name-based overload below, which does not require @Expose, so
                    // unannotated fields are merged too.
                    if (shouldSkipAttribute(toClass, f.getName())) {
                        continue;
                    }
                    else if ((f.getModifiers() & Modifier.STATIC) > 0 || ((f.getModifiers() & Modifier.FINAL) > 0)) {
                        continue;
                    }

                    // Needed so that private fields can be read and written.
                    f.setAccessible(true);
                    // Arrays are not merged element by element; a non-null source array replaces
                    // the target's reference, and the two objects then share it.
                    if (f.getType().isArray()) {
                        Object fromDataArray = f.get(from);
                        if (fromDataArray != null) {
                            f.set(to, fromDataArray);
                        }
                    }
                    else if (List.class.isAssignableFrom(f.getType())) {
                        List<Object> toDataList = (List<Object>)f.get(to);
                        List<Object> fromDataList = (List<Object>)f.get(from);

                        // An existing target list is changed in place. When the target list is
                        // null, the source list reference is assigned instead, even if it is null.
                        if (toDataList != null) {
                            if (useListPositions) {
                                overlayListByPosition(toDataList, fromDataList, f.getName(), toClass);
                            }
                            else {
                                overlayListById(toDataList, fromDataList, f.getName(), toClass);
                            }
                        } else {
                            f.set(to, fromDataList);
                        }
                    }
                    else if (isSimpleType(f.getType())) {
                        Object val = f.get(from);
                        // A null source value never clears a target value, which is what makes
                        // this an overlay rather than a copy.
                        if (val != null) {
                            f.set(to, val);
                        }
                    }
                    else if (f.getType().isEnum()) {
                        Object val = f.get(from);
                        if (val != null) {
                            f.set(to, val);
                        }
                    }
                    else {
                        Object toObj = f.get(to);
                        Object fromObj = f.get(from);
                        // When both nested objects exist they are merged recursively. When the
                        // target is null, the source reference is taken as is.
                        if (toObj != null) {
                            if (fromObj != null) {
                                overlay(toObj, fromObj, useListPositions);
                            }
                        } else {
                            f.set(to, fromObj);
                        }
                    }
                }
                toClass = toClass.getSuperclass();
            }
        } catch (IllegalAccessException iae) {
            throw new RuntimeException(iae);
        }
    }

    @SuppressWarnings("unchecked")
	private static <T> void overlayListById(List<T> toList, List<T> fromList, String fieldName, Class<?> dataType) {
        if (fromList == null) {
            return;
        }
        else if (fromList.size() == 0) {
            return;
        }
        else if (toList.size() == 0) {
            toList.addAll(fromList);
            return;
        }

        try {
            for (T fromValue : fromList) {
                if (fromValue == null) {
                    continue;
                }
                // look for matching row ID in the list
                T toValue;
                boolean found = false;
                Field rowIdField = getRowIdField(fromValue.getClass());
                if (rowIdField != null) {
                    rowIdField.setAccessible(true);
                    for (int i = 0; i < toList.size(); i++) {
                        toValue = toList.get(i);
                        // The row-id field comes from the source element's class and is applied to
                        // each target element. A source element whose id is null never matches and
                        // goes on to the append check.
                        if (rowIdField.get(fromValue) != null && rowIdField.get(fromValue).equals(rowIdField.get(toValue))) {
                            if (isSimpleType(toValue.getClass()) || toValue.getClass().isEnum()) {
                                // if the value is a simple type, simply replace the value with the new from value
                                toList.set(i, fromValue);
                            }
                            else {
                                overlay(toValue, fromValue, false);
                            }
                            found = true;
                            break;
                        }
                    }
                }
                try {
                    if (!found) {
                        // contains uses equals, so an unmatched element equal to one already
                        // present is not added twice.
                        if (!toList.contains(fromValue)) {
                            // no match found, add to the list
                            try {
                                toList.add(fromValue);
                            } catch (java.lang.UnsupportedOperationException uoe) {
                                String values = "";
                                for (T value : toList) {
                                    values += value.toString() + ",";
                                }
                                LogUtils.println("Encountered read-only list adding value " + fromValue + " to list with values " + values + " at " + dataType.getName() + "." +  fieldName);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException("error adding value " + fromValue + " of type " + fromValue.getClass().getName(), e);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("error in overlayList list with base list " + toList.getClass().getName() + " " + dataType.getName() + "." + fieldName, e);
        }
    }

    @SuppressWarnings("unchecked")
	private static <T> void overlayListByPosition(List<T> toList, List<T> fromList, String fieldName, Class<?> dataType) {
        if (fromList == null) {
            return;
        }
        else if (fromList.size() == 0) {
            return;
        }
        else if (toList.size() == 0) {
            toList.addAll(fromList);
            return;
        }

        try {
            for (int i = 0; i < fromList.size(); i++) {
                if (fromList.get(i) == null) {
                    continue;
                }
                if (i < toList.size()) {
                    // Null or simple target slots are replaced outright, enum slots likewise, and
                    // any other object is overlaid recursively.
                    if (toList.get(i) == null || isSimpleType(toList.get(i).getClass())) {
                    	if (fromList.get(i) != null) {
                    		toList.set(i, fromList.get(i));
                    	}
                    } else if (toList.get(i).getClass().isEnum()) {
                    	if (fromList.get(i) != null) {
                    		toList.set(i, fromList.get(i));
                    	}
                    } else {
                        overlay(toList.get(i), fromList.get(i), true);
                    }
                }
                else {
                    toList.add(fromList.get(i));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("error in overlayList list with base list " + toList.getClass().getName() + " " + dataType.getName() + "." + fieldName, e);
        }
    }

    protected static boolean shouldSkipAttribute(Class<?> clazz, String fieldName) {
        if (fieldName.equals("Class")) {
            return true;
        }
        else if (fieldName.toLowerCase().startsWith("_ebean")) {
            return true;
        }
        return false;
    }
}
