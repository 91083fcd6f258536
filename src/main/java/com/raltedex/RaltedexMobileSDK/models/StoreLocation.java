/*
 * Represents one store returned by a locator search and is filled from a JSON item by parseJson.
 * Besides the named fields, it derives an image URL and a marker icon URL from the loaded SDK
 * configuration, keeps ten image slots, and copies every JSON key into attributes for lookup
 * through getAttribute. LocationListResponse later adds related items to collections and finds the
 * right instance through equals and hashCode, which look at clientKey only.
 */
package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import com.raltedex.RaltedexMobileSDK.providers.SdkConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class StoreLocation extends BaseModel {

    /**
     * Position within the collection this location was parsed from; LocationListResponse sets it.
     */
    public int index;

    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String postalCode;
    public String province;
    public String country;
    public String phone;
    public String iconName;
    public double longitude;
    public double latitude;
    /**
     * Kept as the raw string from "_distance", with "0.0" as the default.
     */
    public String distance;
    public String imageUrl;

    //Stored for location lookup by interface
    public String clientKey;

    public String markerIconUrl;

    /**
     * Unlike the other strings, this starts null and stays null unless "avgwaittime" is present
     * and non-null.
     */
    public String avgWaitTime;

    public ArrayList<String> images;

    public Map<String, Object> attributes;
    /**
     * Maps each collection name to the raw JSON items that
     * LocationListResponse.attachCollectionItems attached.
     */
    public Map<String, ArrayList<JSONObject>> collections;

    public StoreLocation() {
        this.index = 0;
        this.name = "";
        this.address1 = "";
        this.address2 = "";
        this.city = "";
        this.state = "";
        this.postalCode = "";
        this.province = "";
        this.country = "";
        this.phone = "";
        this.iconName = "";
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.distance = "0.0";
        this.imageUrl = "";

        this.clientKey = "";
        this.markerIconUrl = "";
        this.avgWaitTime = null;

        this.images = new ArrayList<String>();
        this.attributes = new HashMap<>();
        this.collections = new HashMap<>();
    }


    /* ---------------------- JSON Methods ---------------------- */

    @Override
    public String toJson() { return ""; }

    @Override
    public void parseJson(JSONObject jsonObject) {
        try {
            SdkConfig2 config = new SdkConfigLoader().loadConfig(false);

            // optDouble returns NaN, not 0, when the key is missing or not numeric.
            this.longitude = jsonObject.optDouble("longitude");
            this.latitude = jsonObject.optDouble("latitude");

            if (!jsonObject.isNull("name")) {
                this.name = jsonObject.getString("name");
            }

            if (!jsonObject.isNull("address1")) {
                this.address1 = jsonObject.getString("address1");
            }

            if (!jsonObject.isNull("address2")) {
                this.address2 = jsonObject.getString("address2");
            }

            if (!jsonObject.isNull("city")) {
                this.city = jsonObject.getString("city");
            }

            if (!jsonObject.isNull("state")) {
                this.state = jsonObject.getString("state");
            }

            if (!jsonObject.isNull("postalcode")) {
                this.postalCode = jsonObject.getString("postalcode");
            }

            if (!jsonObject.isNull("phone")) {
                this.phone = jsonObject.getString("phone");
            }

            if (!jsonObject.isNull("country")) {
                this.country = jsonObject.getString("country");
            }

            if (!jsonObject.isNull("_distance")) {
                this.distance = jsonObject.getString("_distance");
            }

            if (!jsonObject.isNull("icon")) {
                this.iconName = jsonObject.getString("icon");
            }

            if (!jsonObject.isNull("province")) {
                this.province = jsonObject.getString("province");
            }

            if (!jsonObject.isNull("avgwaittime")) {
                this.avgWaitTime = jsonObject.getString("avgwaittime");
            }

            //Images
            this.imageUrl = config.defaultStoreImagePathUrl;

            // getString throws when "clientkey" is missing, which skips the images, the marker
            // icon and the attributes for this item.
            String clientKey = jsonObject.getString("clientkey");
            this.clientKey = clientKey;

            // With baseStoreImagePathUrl "img/" and clientKey "A12", the URL is "img/A12-1-s.jpg";
            // an empty key keeps the default image path.
            if (clientKey != null && !clientKey.isEmpty()) {
                this.imageUrl = config.baseStoreImagePathUrl + clientKey + "-1-s.jpg";
            }

            // Always appends ten entries, for "image1" to "image10", using "" for missing keys so
            // that positions line up with the key numbers; a second call appends ten more.
            for (int i = 1; i <= 10; i++ ) {

                String baseStr = "image";
                String actualStr = jsonObject.optString(baseStr+Integer.toString(i));
                this.images.add(actualStr);
            }

            //Marker Icon

            String iconName = "default";
            // An empty icon name is looked up as "default", and if the config has no such key,
            // markerIconUrl keeps its previous value.
            if (this.iconName != null && !this.iconName.isEmpty()){
                iconName = this.iconName;
            }

            if (config.icons.containsKey(iconName)) {
                String iconImageUrl = config.icons.get(iconName);
                this.markerIconUrl = iconImageUrl;
            }


            //Let's cycle through the rest of the parameters and add them to the object

            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next();

                Object value = jsonObject.get(key);
                this.attributes.put(key, value);
            }

            Log.d("Debug", "location retrieved: " + this.name);
        }
        catch (Exception ex) {
            Log.e("Error", "Exception while deserializing location: " + ex.getMessage());
        }
    }

    /**
     * Returns null when the key was not in the parsed JSON.
     */
    public Object getAttribute(String ms) {
        if (this.attributes.containsKey(ms)) {
            return this.attributes.get(ms);
        }
        else {
            return null;
        }
    }

    @Override
    public  boolean equals(Object o) {

        if (o == this) return true;
        if (!(o instanceof StoreLocation)) {
            return false;
        }

        StoreLocation storeLocation = (StoreLocation)o;
        // Only clientKey is compared, so two locations with the same key but different details are
        // equal; this is what lets attachCollectionItems find a location using a probe that holds
        // just the key.
        return this.clientKey.equals(storeLocation.clientKey);
    }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent for
        // hash-based collections.
        return Objects.hash(this.clientKey);
    }

}
