package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import com.raltedex.RaltedexMobileSDK.providers.SdkConfigLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the JSON body for a locator or get-list search from these fields and the loaded SDK
 * config. toJson also writes back into searchRadius, baseFormData and geoIp.
 */
public class LocatorSearchRequest extends BaseModel {

    public enum SearchType{LOCATOR, GETLIST};

    public SearchType type = SearchType.LOCATOR;

    public String locale = "";

    public String addressLine = "";

    public String country = "";
    public boolean geoIp = true;
    public String baseFormData = "";

    public double longitude;
    public double latitude;

    public ArrayList<Integer> radiusOptions = new ArrayList<Integer>(Arrays.asList(15, 30, 60, 120));

    public String searchRadius = "";

    public DistanceUnit distanceUnit = null;

    public int limit = 250;

    public HashMap<String, String> simpleWhere = new HashMap<> ();
    public HashMap<String, HashMap<String, String>> complexWhere = new HashMap<> ();

    public HashMap<String, HashMap<String, String>> extraFormParams = new HashMap<> ();

    /**
     * Replaces the value of key at the first level where it appears, without looking deeper there.
     * Otherwise every nested object is searched, so sibling branches can each be set. A key found
     * nowhere is not added, and arrays are not searched.
     */
    private void updateWhereClause(String key, Object v, JSONObject mywhere)
    {
        try {
            if (mywhere.has(key)) {
                mywhere.put(key, v);
            } else {
                Iterator<String> keys = mywhere.keys();
                while (keys.hasNext()) {
                    String curKey = keys.next();
                    Object child = mywhere.get(curKey);
                    if (child instanceof JSONObject) {
                        updateWhereClause(key, v, (JSONObject)child);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error updating where clause properties on the search location properties: " + ex.getMessage());
        }
    }

    @Override
    public String toJson() {
        JSONObject jsRoot = new JSONObject();
        try {

            SdkConfigLoader configLoader = new SdkConfigLoader();
            SdkConfig2 sdkConfig = configLoader.loadConfig(false);

            String radiusUom = sdkConfig.locatorConfig.locatorConfig.radiusUnit;

            // The config's radiusUnit applies unless distanceUnit is set.
            if(this.distanceUnit != null)
            {
                switch(this.distanceUnit)
                {
                    case Miles:
                        radiusUom = "mile";
                        break;

                    case Kilometers:
                        radiusUom = "KM";
                        break;

                    case Meters:
                        radiusUom = "meter";
                        break;
                }
            }

            searchRadius = sdkConfig.locatorConfig.locatorConfig.searchRadius;
            // An empty radiusOptions keeps the config's searchRadius. Otherwise the public list is
            // sorted in place and joined, e.g. 60, 15, 30 becomes "15|30|60".
            if(radiusOptions.size() > 0)
            {
                // Sort the radius options before creating the pipe delimited string.
                Collections.sort(radiusOptions);

                // Reset the search radius
                searchRadius = "";
                String delimit = "";
                for (Integer stRadius :
                        radiusOptions) {
                    searchRadius += delimit + stRadius.toString();
                    delimit = "|";
                }
            }


            // This is only filled from config when empty, so a later call keeps the where clause
            // chosen by the first call.
            if(baseFormData == null || baseFormData.length() == 0) {
                baseFormData = this.type == SearchType.LOCATOR ? sdkConfig.locatorConfig.locatorConfig.where : sdkConfig.getListConfig.locatorConfig.where;
            }

            // A coordinate of exactly 0 counts as unset, so both must be nonzero. Once cleared,
            // geoIp is not set back to true here.
            if((addressLine != null && addressLine.length() > 0) || (longitude != 0 && latitude != 0))
                this.geoIp = false;

            JSONObject mywhere = new JSONObject(this.baseFormData);

            if(!simpleWhere.isEmpty()) {
                for (Map.Entry<String, String> entry : simpleWhere.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    updateWhereClause(key, value, mywhere);
                }
            }

            if(!complexWhere.isEmpty()) {
                for (Map.Entry<String, HashMap<String, String>> entry : complexWhere.entrySet()) {
                    String key = entry.getKey();
                    HashMap<String, String> value = entry.getValue();
                    // Only the "in" and "ilike" entries are copied. With neither present, an empty
                    // object replaces the value.
                    JSONObject v = new JSONObject();
                    if(value.get("in") != null) {
                        v.put("in", value.get("in"));
                    }
                    if(value.get("ilike") != null) {
                        v.put("ilike", value.get("ilike"));
                    }
                    updateWhereClause(key, v, mywhere);
                }
            }

            // Pruning works on a copy so keys can be removed while the original is iterated. Only
            // top-level values are checked; nested objects print as at least "{}" and always stay.
            JSONObject retval = new JSONObject(mywhere.toString());

            Iterator<String> iter = mywhere.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (mywhere.optString(key).length() == 0 || mywhere.optString(key) == "null" || mywhere.optString(key) == null) {
                    retval.remove(key);
                }
            }


            JSONObject jsRequest = new JSONObject();
            JSONArray geolocs = new JSONArray();
            JSONObject geoloc = new JSONObject();
            JSONObject jsFormData = new JSONObject();

            // jsFormData is the config's own formDataJson, edited in place. If it is null, the
            // first put throws and the result is "{}".
            if(this.type == SearchType.GETLIST)
            {
                jsFormData = sdkConfig.getListConfig.locatorConfig.formDataJson;
                jsFormData.put("objectname", "Locator::Base");
            }
            else {
                jsFormData = sdkConfig.locatorConfig.locatorConfig.formDataJson;
            }

            // Build the geolocation entry
            if(this.country != null){
                geoloc.put("country", this.country);
            }

            if(this.addressLine != null) {
                geoloc.put("addressline", this.addressLine);
            }

            // Coordinates are sent only when both are nonzero, matching the geoIp rule above.
            if(this.latitude != 0 && this.longitude != 0)
            {
                geoloc.put("latitude", this.latitude);
                geoloc.put("longitude", this.longitude);
            }

            geolocs.put(geoloc);

            JSONObject jsGeolocs = new JSONObject();
            jsGeolocs.put("geoloc", geolocs);



            if(this.type == SearchType.LOCATOR)
            {
                jsFormData.put("radiusuom", radiusUom);
                jsFormData.put("searchradius", searchRadius);
            }

            String dataview = jsFormData.optString("dataview", "store_default");

            // Each extra entry becomes a nested object under its key and can replace config keys.
            // The fixed keys below are written afterwards, so they win over an extra param with
            // the same name.
            if(!extraFormParams.isEmpty())
            {
                for (Map.Entry<String, HashMap<String, String>> entry : extraFormParams.entrySet()) {
                    HashMap<String, String> value = entry.getValue();

                    JSONObject jsChild = new JSONObject();
                    for (Map.Entry<String, String> childEntry : value.entrySet()) {
                        jsChild.put(childEntry.getKey(), childEntry.getValue());
                    }
                    jsFormData.put(entry.getKey().toString(), jsChild);
                }
            }
            jsFormData.put("dataview", dataview);
            jsFormData.put("geolocs", jsGeolocs);
            jsFormData.put("limit", limit);
            jsFormData.put("where", retval);

            // Both types send appkey, but only LOCATOR sends geoip and only GETLIST sends account.
            if(this.type == SearchType.LOCATOR) {
                jsRequest.put("appkey", securityContext.apiKey);
                jsRequest.put("geoip", this.geoIp);
            }
            else
            {
                jsRequest.put("appkey", securityContext.apiKey);
                jsRequest.put("account", sdkConfig.accountName);
            }
            jsRequest.put("formdata", jsFormData);

            jsRoot.put("request", jsRequest);
        }
        catch(Exception ex)
        {
            Log.e("Error", "Error initiating the locator search: " + ex.getMessage());
        }

        return jsRoot.toString();
    }
}
