package com.renriza.mobilesdk;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes a subset of events by a context, a time and sets of devices, smart codes, properties,
 * other codes and event ids.  Unset fields are null.
 */
public class EventFilter {
    /**
     * Unset fields are null. Sets built by merge are never empty: a source that yields no strings
     * leaves the field null.
     */
    EventFilterContext spec;
    Date time;
    Set<String> devices;
    Set<String> smart;
    Set<String> props;
    Set<String> other;
    Set<String> ids;

    /**
     * Leaves every set null. Only the context and time are given.
     */
    EventFilter(EventFilterContext spec, Date time) {
        this.spec = spec;
        this.time = time;
    }

    /**
     * Create a new Filter instance given a HashMap that describes the filter's properties.
     * @param filterMap The map of properties that constitute the filter.
     */
    EventFilter(Map<Object, Object> filterMap)
    {
        // filterMap must not be null, because merge calls get on it directly.
        merge(filterMap);
    }

    /**
     * Compares this filter to another object.  Another instance of EventFilter will be considered equal to this
     * EventFilter if all the properties of the two instances are the same.
     * @param object The object that is being compared to this instance.
     * @return True if the object is an EventFilter that is equal to this EventFilter.  This method returns false
     *          if the object is not a EventFilter.
     */
    @Override
    public boolean equals(Object object) {
        // A null field matches only a null field. An empty set is not equal to null here, although
        // toHashMap omits both.
        if (object == this) { return true; }
        if ( !(object instanceof EventFilter) ) { return false; }
        EventFilter objectAsEventFilter = (EventFilter) object;
        boolean isEqual = true;
        if (spec != null) {
            isEqual = isEqual && spec.equals(objectAsEventFilter.spec);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.spec == null;
        }
        if (time != null) {
            isEqual = isEqual && time.equals(objectAsEventFilter.time);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.time == null;
        }
        if (devices != null) {
            isEqual = isEqual && devices.equals(objectAsEventFilter.devices);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.devices == null;
        }
        if (smart != null) {
            isEqual = isEqual && smart.equals(objectAsEventFilter.smart);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.smart == null;
        }
        if (props != null) {
            isEqual = isEqual && props.equals(objectAsEventFilter.props);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.props == null;
        }
        if (other != null) {
            isEqual = isEqual && other.equals(objectAsEventFilter.other);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.other == null;
        }
        if (ids != null) {
            isEqual = isEqual && ids.equals(objectAsEventFilter.ids);
        }
        else {
            isEqual = isEqual && objectAsEventFilter.ids == null;
        }

        return isEqual;
    }

    /**
     * Gets the deviceId for the filter.
     * @return The deviceId or null;
     */
    public String getDeviceId() {
        String deviceId = null;
        if (spec != null) {
            deviceId = spec.deviceId;
        }

        return deviceId;
    }

    /**
     * Gets the set of devices in the filter.
     * @return The set of devices or null.
     */
    public Set<String> getDevices() {
        return devices;
    }

    /**
     * Gets the set of event ids in the filter.
     * @return The set of event ids or null.
     */
    public Set<String> getIds() { return ids; }

    /**
     * Gets the set of other event codes in the filter.
     * @return The set of other event codes or null.
     */
    public Set<String> getOther() {
        return other;
    }

    /**
     * Gets the ownerAlias for the filter.
     * @return The ownerAlias or null;
     */
    public String getOwnerAlias() {
        String ownerAlias = null;
        if (spec != null) {
            ownerAlias = spec.ownerAlias;
        }

        return ownerAlias;
    }

    /**
     * Gets the set of property events in the filter.
     * @return The set of property events or null.
     */
    public Set<String> getProps() {
        return props;
    }

    /**
     * Gets the set of smart event codes in the filter.
     * @return The set of smart event codes or null.
     */
    public Set<String> getSmart() { return smart; }

    /**
     * Gets a hash code for this object.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Each non-null field adds its hash and a null field adds nothing, so filters that are
        // equal under equals get equal sums. Overflow wraps silently. Because addition ignores
        // which field a value came from, devices {"a"} and smart {"a"} give the same hash code;
        // equals still tells them apart.
        int hashCode = 0;
        if (spec != null) {
            hashCode += spec.hashCode();
        }
        if (time != null) {
            hashCode += time.hashCode();
        }
        if (devices != null) {
            hashCode += devices.hashCode();
        }
        if (smart != null) {
            hashCode += smart.hashCode();
        }
        if (props != null) {
            hashCode += props.hashCode();
        }
        if (other != null) {
            hashCode += other.hashCode();
        }
        if (ids != null) {
            hashCode += ids.hashCode();
        }

        return hashCode;
    }

    /**
     * Merge a map with this filter.  This always sets all fields of this filter.  If a particular property of
     * the filter is missing or not a supported value in the map, the corresponding field in this filter is
     * set to null.
     * @param filterMap The map to be merged into this filter.
     */
    void merge(Map<Object, Object> filterMap)
    {
        // Every field is cleared first, so a key missing from the map leaves null rather than the
        // previous value. Merging is a full replacement, not a union.
        spec = null;
        time = null;
        devices = null;
        smart = null;
        props = null;
        other = null;
        ids = null;

        Object specObj = filterMap.get(Constants.SPEC);
        if (specObj instanceof Map) {
            try {
                @SuppressWarnings("unchecked")
                Map<Object, Object> specMap = new HashMap<Object, Object>((Map) specObj);
                if (spec != null) {
                    spec.merge(specMap);
                }
                else {
                    spec = new EventFilterContext(specMap);
                }
            }
            catch (Exception ex) {
                // Any exception here is printed and swallowed, so spec stays null and the other
                // keys are still read.
                ex.printStackTrace();
            }
        }

        Object timeObj = filterMap.get(Constants.TIME);
        // Only a Long is accepted, read as milliseconds since the epoch. For example, 1000L gives
        // one second past the epoch. An Integer or any other type leaves time null.
        if (timeObj instanceof Long) {
            Long timeLong = (Long) timeObj;
            time = new Date(timeLong.longValue());
        }

        Object devicesObj = filterMap.get(Constants.DEVICES);
        // A Set or a List is accepted and copied into a new HashSet. Non-String elements are
        // dropped and duplicates collapse: the list ["a", 3, "a"] becomes {"a"}. Any other type
        // leaves the field null. The smart, props, other and ids keys below follow the same rules.
        if (devicesObj instanceof Set) {
            try {
                Set<String> newDevicesSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                Set<Object> devicesObjectSet = (Set) devicesObj;
                for (Object devicesObject : devicesObjectSet) {
                    if (devicesObject instanceof String) {
                        newDevicesSet.add((String) devicesObject);
                    }
                }
                // An all-dropped or empty source leaves devices null instead of storing an empty
                // set.
                if (!newDevicesSet.isEmpty()) {
                    devices = newDevicesSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (devicesObj instanceof List) {
            // Same as the Set branch. A List may repeat entries, and the HashSet removes the
            // repeats.
            try {
                Set<String> newDevicesSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                List<Object> devicesObjectSet = (List) devicesObj;
                for (Object devicesObject : devicesObjectSet) {
                    if (devicesObject instanceof String) {
                        newDevicesSet.add((String) devicesObject);
                    }
                }
                if (!newDevicesSet.isEmpty()) {
                    devices = newDevicesSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Object smartObj = filterMap.get(Constants.SMART);
        if (smartObj instanceof Set) {
            try {
                Set<String> newSmartSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                Set<Object> smartObjectSet = (Set) smartObj;
                for (Object smartObject : smartObjectSet) {
                    if (smartObject instanceof String) {
                        newSmartSet.add((String) smartObject);
                    }
                }
                if (!newSmartSet.isEmpty()) {
                    smart = newSmartSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (smartObj instanceof List) {
            try {
                Set<String> newSmartSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                List<Object> smartObjectSet = (List) smartObj;
                for (Object smartObject : smartObjectSet) {
                    if (smartObject instanceof String) {
                        newSmartSet.add((String) smartObject);
                    }
                }
                if (!newSmartSet.isEmpty()) {
                    smart = newSmartSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Object propsObj = filterMap.get(Constants.PROPS);
        if (propsObj instanceof Set) {
            try {
                Set<String> newPropsSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                Set<Object> propsObjectSet = (Set) propsObj;
                for (Object propsObject : propsObjectSet) {
                    if (propsObject instanceof String) {
                        newPropsSet.add((String) propsObject);
                    }
                }
                if (!newPropsSet.isEmpty()) {
                    props = newPropsSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (propsObj instanceof List) {
            try {
                Set<String> newPropsSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                List<Object> propsObjectSet = (List) propsObj;
                for (Object propsObject : propsObjectSet) {
                    if (propsObject instanceof String) {
                        newPropsSet.add((String) propsObject);
                    }
                }
                if (!newPropsSet.isEmpty()) {
                    props = newPropsSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Object otherObj = filterMap.get(Constants.OTHER);
        if (otherObj instanceof Set) {
            try {
                Set<String> newOtherSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                Set<Object> otherObjectSet = (Set) otherObj;
                for (Object otherObject : otherObjectSet) {
                    if (otherObject instanceof String) {
                        newOtherSet.add((String) otherObject);
                    }
                }
                if (!newOtherSet.isEmpty()) {
                    other = newOtherSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (otherObj instanceof List) {
            try {
                Set<String> newOtherSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                List<Object> otherObjectSet = (List) otherObj;
                for (Object otherObject : otherObjectSet) {
                    if (otherObject instanceof String) {
                        newOtherSet.add((String) otherObject);
                    }
                }
                if (!newOtherSet.isEmpty()) {
                    other = newOtherSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Object idsObj = filterMap.get(Constants.IDS);
        if (idsObj instanceof Set) {
            try {
                Set<String> newIdsSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                Set<Object> idsObjectSet = (Set) idsObj;
                for (Object idsObject : idsObjectSet) {
                    if (idsObject instanceof String) {
                        newIdsSet.add((String) idsObject);
                    }
                }
                if (!newIdsSet.isEmpty()) {
                    ids = newIdsSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (idsObj instanceof List) {
            try {
                Set<String> newIdsSet = new HashSet<String>();
                @SuppressWarnings("unchecked")
                List<Object> idsObjectSet = (List) idsObj;
                for (Object idsObject : idsObjectSet) {
                    if (idsObject instanceof String) {
                        newIdsSet.add((String) idsObject);
                    }
                }
                if (!newIdsSet.isEmpty()) {
                    ids = newIdsSet;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Merge context information into the filter.
     * @param filterSpec The filter spec to be merged into this filter.
     */
    void mergeSpec(EventFilterContext filterSpec) {
        // Creates an empty context when none exists, so the merge below has a target. filterSpec
        // must not be null, because its fields are read directly.
        if (spec == null) {
            spec = new EventFilterContext((String) null, null);
        }
        // Overwrites both fields, including with nulls from filterSpec.
        spec.merge(filterSpec);
    }

    /**
     * Merge all properties of the filter in this instance into a Map instance.
     * @return The map representing the filter's properties, or null if it would be empty.
     */
    HashMap<Object, Object> toHashMap()
    {
        // Null and empty fields are left out, so the map has only keys that carry a value. The
        // sets are stored by reference, so changing the map's sets changes this filter.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (spec != null) {
            HashMap<Object, Object> specMap = spec.toHashMap();
            // A context with no non-empty fields returns null and is left out entirely.
            if ((specMap != null) && (!specMap.isEmpty())) {
                map.put(Constants.SPEC, specMap);
            }
        }
        if (time != null) {
            // Stored as a Long in milliseconds, the one type merge accepts for this key.
            map.put(Constants.TIME, Long.valueOf(time.getTime()));
        }
        if ((devices != null) && (!devices.isEmpty())) {
            map.put(Constants.DEVICES, devices);
        }
        if ((smart != null) && (!smart.isEmpty())) {
            map.put(Constants.SMART, smart);
        }
        if ((props != null) && (!props.isEmpty())) {
            map.put(Constants.PROPS, props);
        }
        if ((other != null) && (!other.isEmpty())) {
            map.put(Constants.OTHER, other);
        }
        if ((ids != null) && (!ids.isEmpty())) {
            map.put(Constants.IDS, ids);
        }

        // Returns null rather than an empty map. A caller passing the result back to merge must
        // check for null first.
        if (map.isEmpty()) {
            map = null;
        }

        return map;
    }

    /**
     * The keys of the map representation of a filter.
     */
    public static class Constants {
        static String SPEC = "spec";
        /**
         * The time key is "t", not "time".
         */
        static String TIME = "t";
        static String DEVICES = "devices";
        static String SMART = "smart";
        static String PROPS = "props";
        static String OTHER = "other";
        static String IDS = "ids";
    }

}
