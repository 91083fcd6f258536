package com.renriza.mobilesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds an optional device id and owner alias. Either may be null.
 */
class EventFilterContext {
    String deviceId;
    String ownerAlias;

    /**
     * Stores the values exactly as given, so an empty string is kept here, while merge(Map) turns
     * it into null.
     */
    EventFilterContext(String deviceId, String ownerAlias) {
        this.deviceId = deviceId;
        this.ownerAlias = ownerAlias;
    }

    /**
     * Create a new Spec instance given a HashMap that describes the spec's properties.
     * @param specMap The map of properties that constitute the spec.
     */
    EventFilterContext(java.util.Map<Object, Object> specMap)
    {
        merge(specMap);
    }

    /**
     * Compares this filter spec to another object.  Another instance of EventFilterContext will be considered equal to this
     * EventFilterContext if all the properties of the two instances are the same.
     * @param object The object that is being compared to this instance.
     * @return True if the object is an EventFilterContext that is equal to this EventFilterContext.  This method returns false
     *          if the object is not a EventFilterContext.
     */
    @Override
    public boolean equals(Object object) {
        // A null field matches only a null field, so the result agrees with hashCode. "" and null
        // are not equal here, although toHashMap omits both.
        if (object == this) { return true; }
        if ( !(object instanceof EventFilterContext) ) { return false; }
        EventFilterContext objectAsEventFilterContext = (EventFilterContext) object;
        boolean isEqual = false;
        if (this.deviceId != null) {
            if (this.ownerAlias != null) {
                isEqual = this.deviceId.equals(objectAsEventFilterContext.deviceId) &&
                        this.ownerAlias.equals(objectAsEventFilterContext.ownerAlias);
            }
            else {
                isEqual = this.deviceId.equals(objectAsEventFilterContext.deviceId) &&
                        (objectAsEventFilterContext.ownerAlias == null);
            }
        }
        else if (this.ownerAlias != null) {
            isEqual = (objectAsEventFilterContext.deviceId == null) &&
                    this.ownerAlias.equals(objectAsEventFilterContext.ownerAlias);
        }
        else {
            isEqual = (objectAsEventFilterContext.deviceId == null) &&
                    (objectAsEventFilterContext.ownerAlias == null);
        }

        return isEqual;
    }

    /**
     * Gets a hash code for this filter context.
     * @return The hash code for this filter context.
     */
    @Override
    public int hashCode() {
        // Sums the hashes of the non-null fields. Device "x" with no alias hashes the same as
        // alias "x" with no device; equals still tells them apart.
        int hashCode = 0;
        if (deviceId != null) {
            hashCode += deviceId.hashCode();
        }
        if (ownerAlias != null) {
            hashCode += ownerAlias.hashCode();
        }

        return hashCode;
    }

    /**
     * Merge a specified filter context with this context.
     * @param spec The filter context to be merged into this context.
     */
    void merge(EventFilterContext spec) {
        // Replaces both fields, copying nulls as well. spec must not be null.
        deviceId = spec.deviceId;
        ownerAlias = spec.ownerAlias;
    }

    /**
     * Merge a map with this filter context.  This always sets all fields of this context.  If a particular property of
     * the context is missing or empty in the map, the corresponding field in this context is set to null.
     * @param specMap The map to be merged into this context.
     */
    void merge(java.util.Map<Object, Object> specMap)
    {
        // Both fields are cleared first, so a missing key leaves null.
        deviceId = null;
        ownerAlias = null;
        Object deviceIdObj = specMap.get(EventFilterContext.Constants.DEVICE_ID);
        // Only a non-empty String is kept. Other types and "" both leave the field null.
        if (deviceIdObj instanceof String) {
            String newDeviceId = (String) deviceIdObj;
            if (!newDeviceId.isEmpty()) {
                deviceId = newDeviceId;
            }
        }
        Object ownerAliasObj = specMap.get(EventFilterContext.Constants.OWNER_ALIAS);
        if (ownerAliasObj instanceof String) {
            String newOwnerAlias = (String) ownerAliasObj;
            if (!newOwnerAlias.isEmpty()) {
                ownerAlias = newOwnerAlias;
            }
        }
    }

    /**
     * Merge all properties of the filter context in this instance into a Map instance.
     * @return The map representing the filter context's properties, or null if it would be empty.
     */
    HashMap<Object, Object> toHashMap()
    {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // An empty string is treated like null and left out, so this map gives back the same
        // context through merge.
        if ((deviceId != null) && (!deviceId.isEmpty())) {
            map.put(EventFilterContext.Constants.DEVICE_ID, deviceId);
        }
        if ((ownerAlias != null) && (!ownerAlias.isEmpty())) {
            map.put(EventFilterContext.Constants.OWNER_ALIAS, ownerAlias);
        }

        // Returns null when neither field has a value, and the caller then leaves the spec key
        // out.
        if (map.isEmpty()) {
            map = null;
        }

        return map;
    }

    static class Constants {
        static String DEVICE_ID = "deviceId";
        static String OWNER_ALIAS = "ownerAlias";
    }
}
