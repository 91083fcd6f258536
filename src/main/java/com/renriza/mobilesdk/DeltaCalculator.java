/*
 * Builds a change-only copy of an object by comparing two instances of the same class through
 * reflection. It walks the declared fields of the class and each superclass up to Object. Static,
 * final and skipped fields are ignored. Changed fields are written into a fresh no-argument
 * instance, and nested objects and collection elements recurse through getValueDelta. The method
 * returns null when nothing changed or the classes differ. It returns newObject whole when any
 * reflective step throws.
 */
package com.renriza.mobilesdk;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

class DeltaCalculator extends ObjectComparator {
	public static final String TAG = "DeltaCalculator";
	
	static Object getDelta(Object oldObject, Object newObject) {
		Object delta = null;
		if(newObject == null) {
			return null;
		}
		
		if(oldObject == null) {
			return newObject;
		}
		
		try{
			{
			// Taken from oldObject, but the check below makes both classes equal, so either works.
			Class<?> newObjectClass = oldObject.getClass();
			if(!newObjectClass.equals(newObject.getClass())){
				return null;
			}
	
			// Simple types are compared as a whole with equals: either null for no change, or the
			// new value.
			if(isSimpleType(newObjectClass)) {
				if(newObject.equals(oldObject)) {
					return null;
				}
				
				return newObject;
				
			}
	
			Class<?> fieldOwnerClass = newObjectClass;
			while(!(fieldOwnerClass.getName().equals(Object.class.getName()))) {
				Field[] methods = fieldOwnerClass.getDeclaredFields();	
				for(Field field : methods) {
					if(shouldSkipAttribute(fieldOwnerClass, field)) {
						continue;
					}
					if((field.getModifiers() & Modifier.STATIC) > 0) {
						continue;
					}
					
					if((field.getModifiers() & Modifier.FINAL) > 0) {
						continue;
					}
						
					// Needed so that private fields can be read from both objects and written into
					// the delta.
					field.setAccessible(true);
					
					Object newObjectValue = null;
					
					if (field.getType().isArray()) {
						Object[] oj1 = (Object[])field.get(oldObject);
						Object[] oj2 = (Object[])field.get(newObject);
						
						// An absent or empty old array means the new one is copied whole. The
						// exception is when both are empty, which is skipped, while a null old
						// array with an empty new one still copies the empty array.
						if((oj1 == null || oj1.length == 0) && (oj2 != null)) {
							// both empty: nothing changed
							if(oj1 != null && oj2.length <= 0) {
								continue;
							}
							
							if(delta == null) {
								delta = newObjectClass.newInstance();
							}
	
							field.set(delta, oj2);
							continue;
						}
						
						// both are not null and is of same type
						if(oj1 == null || oj2 == null) {	
							continue;
						}
						
						// Reaching here means the old array is non-empty, so its first element
						// fixes the element class.
						Object o = oj1[0];
						Class<?> eleClass = o.getClass();
						if(isSimpleType(eleClass)) {
							if(isArrayIdentical(oj1, oj2)) {
								continue;
							}
							else {
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
								
								field.set(delta, oj2);
							}
						}
						else {	// complex type			
							// Positional delta: unchanged slots get an empty element instance so
							// indices stay aligned, and changed slots get their nested delta.
							// Extra slots are copied whole. For example, old [a,b] and new
							// [a,b',c] give [empty, delta(b,b'), c].
							List<Object> deltaList = new ArrayList<Object>();
							boolean isDeltaRequired = false;
							for(int i = 0; i < oj2.length; i++) {
								if(oj1.length <= i) {
									deltaList.add(oj2[i]);
								}
								else {
									Object deltaEle = getValueDelta(oj1[i], oj2[i]);
									if(deltaEle == null) {
										// unchanged element: placeholder only
										deltaList.add(eleClass.newInstance());
										continue;
									}
									else {
										deltaList.add(deltaEle);
									}
								}
		
								isDeltaRequired = true;
							}
							
							// an emptied or shortened array always needs a delta
							if (oj2.length == 0 || oj2.length < oj1.length) {
								isDeltaRequired = true;
							}
							
							if(isDeltaRequired) {
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
								
								// The typed array matches the field's element class, so field.set
								// accepts it.
								Object objArray = Array.newInstance(eleClass, deltaList.size());
								for(int i = 0; i < deltaList.size(); i++) {
									Array.set(objArray, i, deltaList.get(i));
								}
								
								field.set(delta, objArray);
							}
						}
					}
					else {
						// Lists follow the same rules as arrays, but the delta is stored as an
						// ArrayList.
						if(List.class.isAssignableFrom(field.getType())) {
							List<?> list1 = (List<?>) field.get(oldObject);
							List<?> list2 = (List<?>) field.get(newObject);
							if((list1 == null || list1.size() == 0) && (list2 != null)) {
								// both empty: nothing changed
								if(list1 != null && list2.size() <= 0) {
									continue;
								}
								
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
								
								field.set(delta, list2);
								continue;
							}
							
							if (list1 == null || list2 == null)
								continue;
							
							Class<?> elementClass = list1.get(0).getClass();
							if(isSimpleType(elementClass)) {
								if(isListIdentical((List) list1, (List) list2)) {
									continue;
								}
								else {
									if(delta == null) {
										delta = newObjectClass.newInstance();
									}
	
									field.set(delta, list2);
									continue;
								}
							}
	
							List<Object> deltaList = new ArrayList<Object>();
							boolean isDeltaRequired = false;
							for(int i = 0; i < list2.size(); i++) {
								if (list1.size() <= i) {
									deltaList.add(list2.get(i));
								}
								else {
									Object deltaEle = getValueDelta(list1.get(i), list2.get(i));
									if(deltaEle == null) {
										// unchanged element: placeholder only
										deltaList.add(elementClass.newInstance());
										continue;
									}
									else {
										deltaList.add(deltaEle);
									}
								}
	
								isDeltaRequired = true;
							}

							// an emptied or shortened list always needs a delta
							if (list2.size() == 0 || list2.size() < list1.size()) {
								isDeltaRequired = true;
							}
							
							if(isDeltaRequired) {
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
								
								field.set(delta, deltaList);
							}
					
							continue;					
						}
						else if(isSimpleType(field.getType())) {
							newObjectValue = field.get(newObject);	
							Object oldObjectValue = field.get(oldObject);
							if((newObjectValue != null || oldObjectValue != null)
									&& (newObjectValue == null || !newObjectValue.equals(oldObjectValue))) {
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
							}
							else {
								continue;
							}
						}
						else if(field.getType().isEnum()) {
							newObjectValue = field.get(newObject);
							Object oldObjectValue = field.get(oldObject);
							if((newObjectValue != null || oldObjectValue != null)
									&& (newObjectValue == null || !newObjectValue.equals(oldObjectValue))) {
								if(delta == null) {
									delta = newObjectClass.newInstance();
								}
							}
							else {
								continue;
							}
						}
						else {	// complex type
							Object oldObjectValue = field.get(oldObject);
							newObjectValue = field.get(newObject);
							if ((newObjectValue == null) && (oldObjectValue == null)) {
								continue;
							}
							
							// A nested object cleared to null is not carried into the delta.
							if(newObjectValue == null) {
								continue;
							}
							
							newObjectValue = getValueDelta(oldObjectValue, newObjectValue);
							if(newObjectValue == null) {	
								continue;
							}
							
							if(delta == null) {
								delta = newObjectClass.newInstance();
							}
						}
		
						// Shared write for the simple, enum and nested branches, each of which has
						// already created the delta.
						field.set(delta, newObjectValue);
					}
				}
				fieldOwnerClass = fieldOwnerClass.getSuperclass();
			}
	
			// A class marked WholeUpdate gets the full new object whenever any field changed.
			if(delta != null && delta.getClass().isAnnotationPresent(WholeUpdate.class)) {
				delta = newObject;
			}
	
			}
		}catch(Exception e) {
			e.printStackTrace();
			return newObject;
		}
	
		return delta;
	}
	
	/**
	 * Differing runtime classes, such as two subclasses, return the new value whole; getDelta
	 * would return null for them.
	 */
	private static Object getValueDelta(Object oldValue, Object newValue) {
		if(oldValue != null && newValue != null && !oldValue.getClass().equals(newValue.getClass())) {
			return newValue;
		}
		return getDelta(oldValue, newValue);
	}
}
