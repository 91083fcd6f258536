package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoLocationList {
    public ArrayList<GeoLocation> geoLocations = new ArrayList<>();

    /**
     * Reads the "geoloc" array. A missing array adds nothing and entries that are not objects are
     * skipped. Results are appended, so parsing the same input twice duplicates entries.
     */
    public void parseGeoLocations(JSONObject json)
    {
        try {
            JSONArray jsonArray = json.optJSONArray("geoloc");
            if (jsonArray != null) {
                //Parse each JSONObject in the jsonArray into a GeoLocation
                for (int curIndex = 0; curIndex < jsonArray.length(); curIndex++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(curIndex);
                    if(jsonObject != null) {
                        GeoLocation geoLoc = new GeoLocation();
                        geoLoc.parseJson(jsonObject);
                        this.geoLocations.add(geoLoc);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error getting geolocation array config: " + ex.getMessage());;
        }
    }
}
