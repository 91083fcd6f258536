/*
 * Static helpers that turn loosely typed values and server JSON into typed data. bool coerces
 * Boolean, String and Integer values. eventsDateInfo flattens per-device arrays of date summaries
 * into one list. hubInfo picks the echo domain and port out of a body. Both JSON helpers return
 * null rather than an empty result, both when nothing is found and when any exception occurs.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class JsonParseUtil {

    /**
     * Other types, such as Long or Double, give null. Examples: "TRUE" gives true (parseBoolean
     * ignores case), "yes" gives false, 0 gives false, 2 gives true, and -1 gives false.
     */
    static Boolean bool(Object value) {
        Boolean ret = null;
        if (value instanceof Boolean) {
            ret = (Boolean) value;
        }
        else if (value instanceof String) {
            ret = Boolean.parseBoolean((String) value);
        }
        else if (value instanceof Integer) {
            int state = (int) value;
            ret = state >= 1;
        }
        return ret;
    }

    /**
     * A value that bool cannot convert, including null, counts as false.
     */
    static boolean booleanValue(Object value) {
        Boolean b = bool(value);
        return (b != null) ? b.booleanValue() : false;
    }

    /**
     * Each key is a device ID and each value an array of date objects. For example,
     * {"d1":[{"dttm":"x","count":3}]} gives one entry with deviceId "d1", dttm "x" and count 3.
     * Fields that are absent or empty keep EventsDateInfo's defaults.
     */
    static List<EventsDateInfo> eventsDateInfo(JsonObject json) {
        List<EventsDateInfo> ret = new ArrayList<>();
        try {
            for (Map.Entry<String, JsonElement> item : json.entrySet()) {
                String deviceID = item.getKey();
                JsonElement eventsDateJson = item.getValue();
                // getAsJsonArray throws when a device's value is not an array, and the outer catch
                // then makes the whole call return null, discarding devices already parsed.
                JsonArray eventsDateJsonArray = eventsDateJson.getAsJsonArray();
                if (eventsDateJsonArray == null || eventsDateJsonArray.isEmpty()) {
                    continue;
                }
                for (int i = 0; i < eventsDateJsonArray.size(); i++) {
                    JsonElement eventsDateElement = eventsDateJsonArray.get(i);
                    // A non-object array element likewise throws and discards the whole result.
                    JsonObject eventsDateObject = eventsDateElement.getAsJsonObject();
                    if (eventsDateObject == null || !eventsDateObject.isJsonObject()) {
                        continue;
                    }
                    EventsDateInfo eventsDateInfo = new EventsDateInfo();
                    eventsDateInfo.deviceId = deviceID;
                    // getAsJsonPrimitive returns null for a missing key but throws when the field
                    // is an object or array, again making the call return null.
                    JsonPrimitive dateJson = eventsDateObject.getAsJsonPrimitive("dttm");
                    if (dateJson != null) {
                        String date = dateJson.getAsString();
                        if (date != null && !date.isEmpty()) {
                            eventsDateInfo.dttm = date;
                        }
                    }
                    JsonPrimitive countJson = eventsDateObject.getAsJsonPrimitive("count");
                    if (countJson != null) {
                        // getAsNumber also accepts a numeric string such as "5". A non-numeric
                        // string throws when intValue() is called, and that makes the call return
                        // null.
                        Number countValue = countJson.getAsNumber();
                        if (countValue != null) {
                            eventsDateInfo.count = countValue.intValue();
                        }
                        else {
                            String countString = countJson.getAsString();
                            if (countString != null && !countString.isEmpty()) {
                                eventsDateInfo.count = Integer.parseInt(countString);
                            }
                        }
                    }
                    JsonPrimitive firstEventIdJson = eventsDateObject.getAsJsonPrimitive("firstEventId");
                    if (firstEventIdJson != null) {
                        String firstEventId = firstEventIdJson.getAsString();
                        if (firstEventId != null && !firstEventId.isEmpty()) {
                            eventsDateInfo.firstEventId = firstEventId;
                        }
                    }
                    JsonPrimitive lastEventIdJson = eventsDateObject.getAsJsonPrimitive("lastEventId");
                    if (lastEventIdJson != null) {
                        String lastEventId = lastEventIdJson.getAsString();
                        if (lastEventId != null && !lastEventId.isEmpty()) {
                            eventsDateInfo.lastEventId = lastEventId;
                        }
                    }
                    ret.add(eventsDateInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // An input with no usable entries gives null rather than an empty list.
        if (ret.isEmpty()) {
            return null;
        }
        return ret;
    }

    /**
     * On success the result is {"echoInfo": {"domain": String, "port": Integer}}, with each inner
     * key present only if found. For example, {"echoInfo":{"domain":"h","port":"80"}} gives domain
     * "h" and port 80.
     */
    static HashMap<String, Object> hubInfo(JsonObject body) {
        HashMap<String, Object> ret = new HashMap<>();
        try {
            // A missing echoInfo gives null, and the method returns null; an echoInfo that is
            // present but not an object throws, which also gives null.
            JsonObject echoInfoJson = body.getAsJsonObject("echoInfo");
            if (echoInfoJson != null && echoInfoJson.isJsonObject()) {
                HashMap<String, Object> echoInfo = new HashMap<>();

                JsonPrimitive domainJson = echoInfoJson.getAsJsonPrimitive("domain");
                if (domainJson != null) {
                    String domain = domainJson.getAsString();
                    if (domain != null && !domain.isEmpty()) {
                        echoInfo.put("domain", domain);
                    }
                }
                JsonPrimitive portJson = echoInfoJson.getAsJsonPrimitive("port");
                if (portJson != null) {
                    // As in eventsDateInfo, a numeric string port is accepted through getAsNumber.
                    Number portNumber = portJson.getAsNumber();
                    if (portNumber != null) {
                        echoInfo.put("port", portNumber.intValue());
                    }
                    else {
                        String portString = portJson.getAsString();
                        if (portString != null && !portString.isEmpty()) {
                            echoInfo.put("port", Integer.parseInt(portString));
                        }
                    }
                }
                // The inner map is added only when a domain or port was found, so a body with an
                // empty echoInfo yields null.
                if (!echoInfo.isEmpty()) {
                    ret.put("echoInfo", echoInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (ret.isEmpty()) {
            return null;
        }
        return ret;
    }
}
