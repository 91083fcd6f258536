package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import org.json.JSONObject;

public class GeoTrackingConfig {
    public int updateDistanceMeters = 2500;
    public int updateIntervalMinutes = 5;

    /**
     * A missing key yields 0, replacing the 2500 and 5 defaults instead of keeping them.
     */
    public void parseJson(JSONObject json)
    {
        try
        {
            this.updateDistanceMeters = json.optInt("updateDistanceInMeters");
            this.updateIntervalMinutes = json.optInt("updateIntervalInMinutes");
        }
        catch(Exception ex)
        {
            Log.e("GeoTrackingConfig", "Error getting GeoTrackingConfig configs: " + ex.getMessage());;
        }
    }
}
