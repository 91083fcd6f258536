package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

public class GeoLocation {
    public String addressLine = "";
    public String country = "";
    public float longitude = 0;
    public float latitude = 0;

    /**
     * Missing keys give "" for the strings and NaN, not 0, for the coordinates, because optDouble
     * falls back to NaN.
     */
    public void parseJson(JSONObject json)
    {
        try
        {
            this.addressLine = json.optString("addressLine");
            this.country = json.optString("country");
            this.latitude = (float)json.optDouble("latitude");
            this.longitude = (float)json.optDouble("longitude");
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error getting geolocation config: " + ex.getMessage());;
        }
    }
}
