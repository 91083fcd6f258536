/*
 * Builds the JSON body for a collector event, describing a device, a beacon, a location and the
 * app through optional fields. toJson writes only the fields that are set, under capitalised keys
 * such as "DeviceUUID", and always includes EventType, which defaults to Unspecified.
 */
package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class CollectorRequest extends BaseModel {

    public String advertisingId;
    public String deviceId;
    public String deviceUuid;
    public String beaconUuid;
    public String beaconMajor;
    public String beaconMinor;
    public String clientKey;
    public String pushToken;
    public Float longitude;
    public Float latitude;
    public String appKey;
    public EventType eventType;
    private HashMap<String, String> extras;

    /**
     * eventType starts as Unspecified so that toJsonObject can call toString on it.
     */
    public CollectorRequest() {
        this.eventType = EventType.Unspecified;
        this.extras = new HashMap<>();
    }

    /* ---------------------- JSON Methods ---------------------- */

    private JSONObject toJsonObject() {
        JSONObject jsonBody = new JSONObject();

        try {
            // Null fields are left out rather than written as JSON null.
            if (this.advertisingId != null) { jsonBody.putOpt("AdvertisingId", this.advertisingId); }
            if (this.deviceId != null) { jsonBody.putOpt("DeviceId", this.deviceId); }
            if (this.deviceUuid != null) { jsonBody.putOpt("DeviceUUID", this.deviceUuid); }
            if (this.beaconUuid != null) { jsonBody.putOpt("BeaconUUID", this.beaconUuid); }
            if (this.beaconMajor != null) { jsonBody.putOpt("BeaconMajor", this.beaconMajor); }
            if (this.beaconMinor != null) { jsonBody.putOpt("BeaconMinor", this.beaconMinor); }
            if (this.pushToken != null) { jsonBody.putOpt("PushToken", this.pushToken); }

            jsonBody.putOpt("EventType", this.eventType.toString());

            // Boxed Float lets an unset coordinate stay null and be omitted, while a value of 0.0
            // is still sent.
            if (this.latitude != null) { jsonBody.putOpt("Latitude", this.latitude); }
            if (this.longitude != null) { jsonBody.putOpt("Longitude", this.longitude); }

            // putOpt also leaves out a null appKey or clientKey, so these two need no check.
            jsonBody.putOpt("AppKey", this.appKey);
            jsonBody.putOpt("ClientKey", this.clientKey);
        }
        catch (Exception ex) {
            // If a step throws, the object is returned holding only the keys added before that
            // step.
            Log.e("Error", "Error creating a Collector JSON object: " + ex.getMessage());
        }

        return jsonBody;
    }

    @Override
    public String toJson() {
        return this.toJsonObject().toString();
    }
}
