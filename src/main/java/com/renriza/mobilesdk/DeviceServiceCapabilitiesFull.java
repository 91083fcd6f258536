/*
 * Holds a device's service entitlements in three keyed maps (free services, current statuses,
 * expired statuses) and keeps them up to date from server JSON. The String parser turns text into
 * a JsonObject and passes it to the object parser. That parser reads each section, merges each
 * decoded entry into the value already stored under the same key, then drops keys the section did
 * not contain. merge applies a second, already built instance field by field with similar rules.
 * The two typed getters read from the current map and rely on the parser having decoded two
 * specific keys into their subclasses.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeviceServiceCapabilitiesFull {
    /**
     * Filled in by the parser; merge compares it with the incoming instance and ignores an
     * instance that belongs to another device.
     */
    private String deviceId;
    /**
     * Each map is null when the last update carried no entries for it; a value already stored is
     * handed to its own merge with the new value rather than being replaced.
     */
    private Map<String, FreeService> free;
    private Map<String, ServiceFeatureStatus> current;
    private Map<String, ServiceFeatureStatus> expired;

    public Map<String, ServiceFeatureStatus> getCurrent() {
        return current;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, ServiceFeatureStatus> getExpired() {
        return expired;
    }

    /**
     * Returns the current entry only when it is an FdfrServiceFeatureStatus, which the parser
     * produces for the CAM_FD_CLOUD_FR key; a null map, a missing key or a base-class value gives
     * null.
     */
    public FdfrServiceFeatureStatus getFdfrServiceStatus() {
        if (current == null) return null;
        ServiceFeatureStatus serviceStatus = current.get("CAM_FD_CLOUD_FR");
        if (serviceStatus instanceof FdfrServiceFeatureStatus)
            return (FdfrServiceFeatureStatus)serviceStatus;
        return null;
    }

    public Map<String, FreeService> getFree() {
        return free;
    }

    /**
     * Same lookup as the FDFR getter, for the HIGHLIGHT_VIDEO key, which the parser decodes as
     * HighlightServiceFeatureStatus.
     */
    public HighlightServiceFeatureStatus getHighlightServiceStatus() {
        if (current == null) return null;
        ServiceFeatureStatus serviceStatus = current.get("HIGHLIGHT_VIDEO");
        if (serviceStatus instanceof HighlightServiceFeatureStatus)
            return (HighlightServiceFeatureStatus)serviceStatus;
        return null;
    }

    /**
     * For each section, a null or empty incoming map sets the field to null. Otherwise, keys held
     * here but absent or null in the incoming map stay with a null value, and each incoming entry
     * is merged into a non-null existing value or stored as is. Example: here {A, B}, incoming {B,
     * C} gives A mapped to null, B merged and C added.
     */
    void merge(DeviceServiceCapabilitiesFull incremental) {
        // deviceId must be non-null here; an instance for a different device leaves this one
        // unchanged.
        if (!deviceId.equals(incremental.deviceId))
            return;
        Map<String, FreeService> incFree = incremental.getFree();
        if (incFree == null || incFree.isEmpty()) {
            free = null;
        }
        else {
            if (free == null) {
                free = new HashMap<>();
            }
            else {
                // Replacing the value of a key that already exists is not a structural change to a
                // HashMap, so this put is allowed while the entry set is being iterated.
                for (Map.Entry<String, FreeService> entry : free.entrySet()) {
                    String key = entry.getKey();
                    if (incFree.get(key) == null)
                        free.put(key, null);
                }
            }
            for (Map.Entry<String, FreeService> entry : incFree.entrySet()) {
                String key = entry.getKey();
                FreeService serviceCap = entry.getValue();
                FreeService existing = free.get(key);
                if (existing != null) {
                    existing.merge(serviceCap);
                }
                else {
                    // A missing or nulled value takes the incoming object itself, so after this
                    // both instances hold the same reference.
                    free.put(key, serviceCap);
                }
            }
        }
        // Same steps as for the free map, applied to current.
        Map<String, ServiceFeatureStatus> incCurrent = incremental.getCurrent();
        if (incCurrent == null || incCurrent.isEmpty()) {
            current = null;
        }
        else {
            if (current == null) {
                current = new HashMap<>();
            }
            else {
                for (Map.Entry<String, ServiceFeatureStatus> entry : current.entrySet()) {
                    String key = entry.getKey();
                    if (incCurrent.get(key) == null)
                        current.put(key, null);
                }
            }
            for (Map.Entry<String, ServiceFeatureStatus> entry : incCurrent.entrySet()) {
                String key = entry.getKey();
                ServiceFeatureStatus serviceStatus = entry.getValue();
                ServiceFeatureStatus existing = current.get(key);
                if (existing != null) {
                    existing.merge(serviceStatus);
                }
                else {
                    current.put(key, serviceStatus);
                }
            }
        }
        // Same steps again, applied to expired.
        Map<String, ServiceFeatureStatus> incExpired = incremental.getExpired();
        if (incExpired == null || incExpired.isEmpty()) {
            expired = null;
        }
        else {
            if (expired == null) {
                expired = new HashMap<>();
            }
            else {
                for (Map.Entry<String, ServiceFeatureStatus> entry : expired.entrySet()) {
                    String key = entry.getKey();
                    if (incExpired.get(key) == null)
                        expired.put(key, null);
                }
            }
            for (Map.Entry<String, ServiceFeatureStatus> entry : incExpired.entrySet()) {
                String key = entry.getKey();
                ServiceFeatureStatus serviceStatus = entry.getValue();
                ServiceFeatureStatus existing = expired.get(key);
                if (existing != null) {
                    existing.merge(serviceStatus);
                }
                else {
                    expired.put(key, serviceStatus);
                }
            }
        }
    }

    /**
     * A section missing from the JSON leaves its map untouched. A present section narrows the map
     * to the keys whose values decoded to non-null, merging into the existing values. Any
     * exception, such as a missing deviceId or a section that is not an object, is printed and
     * ends parsing, so sections already applied stay applied.
     */
    void parseServiceStatusFull(JsonObject jsonObject) {
        try {

            deviceId = jsonObject.get("deviceId").getAsString();

            // Gson's getAsJsonObject returns null for an absent member and throws
            // ClassCastException for a member that is not an object.
            JsonObject jsonNode = jsonObject.getAsJsonObject("free");
            if (jsonNode != null) {
                Set<Map.Entry<String, JsonElement>> entries = jsonNode.entrySet();
                if (entries != null) {
                    if (free == null)
                        free = new HashMap<>();
                    // Only keys whose value decoded to non-null are recorded, so the retainAll
                    // below also removes keys whose JSON value was null.
                    Set<String> theUpdatedKeys = new HashSet<>();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        String key = entry.getKey();
                        FreeService value = GsonUtils.getGson().fromJson(entry.getValue(), FreeService.class);
                        if (value != null) {
                            theUpdatedKeys.add(key);
                            FreeService existing = free.get(key);
                            if (existing != null) {
                                existing.merge(value);
                            }
                            else {
                                free.put(key, value);
                            }
                        }
                    }
                    // drop keys that were not part of this update
                    free.keySet().retainAll(theUpdatedKeys);
                    // A section that leaves no keys, for example an empty {} object, turns the map
                    // back to null.
                    if (free.isEmpty())
                        free = null;
                }
            }

            jsonNode = jsonObject.getAsJsonObject("current");
            if (jsonNode != null) {
                Set<Map.Entry<String, JsonElement>> entries = jsonNode.entrySet();
                if (entries != null) {
                    if (current == null)
                        current = new HashMap<>();
                    Set<String> theUpdatedKeys = new HashSet<>();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        String key = entry.getKey();
                        ServiceFeatureStatus value;
                        // The class is chosen by key so that the instanceof checks in the two
                        // typed getters succeed; any other key decodes to the base class.
                        if (key.equals("HIGHLIGHT_VIDEO")) {
                            value = GsonUtils.getGson().fromJson(entry.getValue(), HighlightServiceFeatureStatus.class);
                        }
                        else if (key.equals("CAM_FD_CLOUD_FR")) {
                            value = GsonUtils.getGson().fromJson(entry.getValue(), FdfrServiceFeatureStatus.class);
                        }
                        else {
                            value = GsonUtils.getGson().fromJson(entry.getValue(), ServiceFeatureStatus.class);
                        }
                        if (value != null) {
                            theUpdatedKeys.add(key);
                            ServiceFeatureStatus existing = current.get(key);
                            if (existing != null) {
                                existing.merge(value);
                            }
                            else {
                                current.put(key, value);
                            }
                        }
                    }
                    // drop keys that were not part of this update
                    current.keySet().retainAll(theUpdatedKeys);
                    if (current.isEmpty())
                        current = null;
                }
            }

            jsonNode = jsonObject.getAsJsonObject("expired");
            if (jsonNode != null) {
                Set<Map.Entry<String, JsonElement>> entries = jsonNode.entrySet();
                if (entries != null) {
                    if (expired == null)
                        expired = new HashMap<>();
                    Set<String> theUpdatedKeys = new HashSet<>();
                    for (Map.Entry<String, JsonElement> entry : entries) {
                        String key = entry.getKey();
                        // Expired entries always decode as the base class, whatever their key, so
                        // the typed getters never see them.
                        ServiceFeatureStatus value = GsonUtils.getGson().fromJson(entry.getValue(), ServiceFeatureStatus.class);
                        if (value != null) {
                            theUpdatedKeys.add(key);
                            ServiceFeatureStatus existing = expired.get(key);
                            if (existing != null) {
                                existing.merge(value);
                            }
                            else {
                                expired.put(key, value);
                            }
                        }
                    }
                    // drop keys that were not part of this update
                    expired.keySet().retainAll(theUpdatedKeys);
                    if (expired.isEmpty())
                        expired = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty string does nothing; this check runs before the try block. Text that is not a JSON
     * object makes getAsJsonObject throw, and that exception is caught and printed.
     */
    void parseServiceStatusFull(String jsonString) {
        if (jsonString.isEmpty())
            return;
        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(jsonString);
            JsonObject jsonObject = root.getAsJsonObject();
            if (jsonObject != null)
                parseServiceStatusFull(jsonObject);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
