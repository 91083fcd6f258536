package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

/**
 * These field values are defaults until parseFormData runs.
 */
public class LocatorFormData {

    public Boolean geoIpEnabled = true;
    public String dataView = "store_default";
    public int limit = 250;
    public GeoLocationList geoLocations = new GeoLocationList();
    public String searchRadius = "10|25|50|100|250|500|1000";
    public String order = "NAME, _DISTANCE DESC";
    public String where = "";
    public String radiusUnit = "mile";

    public JSONObject formDataJson;

    /**
     * The opt getters return false, "" or 0 for a missing key, so parsing replaces the defaults
     * instead of keeping them. formDataJson keeps the passed object itself, and parsed geolocs are
     * appended to any already present.
     */
    public void parseFormData(JSONObject json) {

        try {
            this.formDataJson = json;
            this.geoIpEnabled = json.optBoolean("geoip");
            this.dataView = json.optString("dataview");
            this.limit = json.optInt("limit");
            this.searchRadius = json.optString("searchradius");
            this.order = json.optString("order");
            this.where = json.optString("where");
            this.radiusUnit = json.optString("radiusuom");

            JSONObject jsonGeoLocs = json.optJSONObject("geolocs");
            if(jsonGeoLocs != null)
            {
                this.geoLocations.parseGeoLocations(jsonGeoLocs);
            }
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error getting geolocation config: " + ex.getMessage());
        }
    }
}
