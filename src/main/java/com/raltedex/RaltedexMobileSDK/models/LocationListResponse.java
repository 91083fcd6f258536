package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a locator search reply into a list of StoreLocation objects plus search-area fields such
 * as centre point, radius and address. parseJson is the entry point: when "code" is 1 it walks the
 * "response" collections, and parseCollectionByName sends each one either to parseAttributes or to
 * attachCollectionItems. parseAttributes fills this object's fields and appends locations, while
 * attachCollectionItems hangs items onto locations already parsed, matched by client key. Because
 * that lookup searches the shared locations list, a location collection must come before any
 * reviews, social or reviewcount collection that refers to it.
 */
public class LocationListResponse extends BaseModel {

    /**
     * parseAttributes fills this list in reply order, and attachCollectionItems finds entries here
     * through StoreLocation.equals, which compares client keys only.
     */
    public ArrayList<StoreLocation> locations = new ArrayList<StoreLocation>();

    public int responseCode = 0;

    @SerializedName("country")
    public String country;

    @SerializedName("radius")
    public double radius;

    /**
     * Stays null unless "radiusuom" matches one of the three spellings handled in parseAttributes.
     */
    public DistanceUnit radiusUnit = null;
    public double centerLatitude;
    public double centerLongitude;
    public String state = "";

    @SerializedName("city")
    public String city = "";

    @SerializedName("address")
    public String address = "";

    @SerializedName("postalcode")
    public String postalCode = "";

    @SerializedName("province")
    public String province = "";

    public Map<Object, Object> extras = new HashMap<Object, Object>();

    public LocationListResponse() {
        this.country = "";
    }

    /* ---------------------- JSON Methods ---------------------- */

    @Override
    public String toJson() {
        // Returns an empty string instead of serialising the fields.
        return "";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);

        // This is the same "code" that BaseModel stores in status.code; optInt gives 0 when the
        // key is missing, so such replies skip all parsing.
        this.responseCode = jsonObject.optInt("code");

        if (this.responseCode == 1) {
            try {

                // getJSONArray throws when "response" is an object rather than an array, and the
                // catch below then retries it in object form through parseCollectionFallback.
                JSONArray collectionArray = jsonObject.getJSONArray("response");

                if (collectionArray.length() > 0) {
                    for (int i = 0; i < collectionArray.length(); i++) {

                        JSONObject actualCollection = collectionArray.getJSONObject(i);
                        this.parseCollectionByName(actualCollection.getString("collectionname"), actualCollection);
                    }
                }
                else {
                    // An empty array is also handed to the fallback, which then fails on
                    // getJSONObject and only logs.
                    this.parseCollectionFallback(jsonObject);
                }
            }
            catch (Exception ex) {
                Log.e("Error", "Error retrieving the collection array: " + ex.getMessage());
                this.parseCollectionFallback(jsonObject);
            }
        }
    }

    /**
     * Handles "response" given as an object. If the object has an "attributes" key, the whole
     * object is treated as one collection, and the first key iterated only picks the branch in
     * parseCollectionByName. Otherwise each key names a nested collection object. A value that is
     * not an object throws and stops the loop, and collections already parsed are kept.
     */
    private void parseCollectionFallback(JSONObject inputObject){
        try {
            JSONObject actualCollection = inputObject.getJSONObject("response");
            Iterator<?> keys = actualCollection.keys();
            Log.d("BFListOfLocations", "keys"+keys.toString());
            while (keys.hasNext()) {
                String theKey = (String) keys.next();
                if (actualCollection.optJSONObject("attributes") != null)
                {
                    this.parseCollectionByName(theKey, actualCollection);
                    return;
                }
                else {
                    JSONObject emptyTry = actualCollection.getJSONObject(theKey);

                    this.parseCollectionByName(theKey, emptyTry);
                }

            }
        }
        catch (Exception ex) {
            Log.e("Error", "Error retrieving the collection object: " + ex.getMessage());
        }
    }

    private void parseCollectionByName(String collectionName, JSONObject jsonObject) {

        // "poi" maps to 1 and any unlisted name stays 0, so both fall to the default branch below
        // and are parsed as location lists.
        int name = 0;
        switch (collectionName) {
            case "poi":
                name = 1;
                break;
            case "reviews":
                name = 2;
                break;
            case "social":
                name = 3;
                break;
            case "reviewcount":
                name = 4;
                break;
        }
        switch (name) {
            default:
                this.parseAttributes(jsonObject);
                break;
            case 2:
            case 3:
            case 4:
                this.attachCollectionItems(jsonObject, collectionName);
                break;
        }
    }

    /**
     * For each item with a non-null "clientkey", builds a probe StoreLocation holding only that
     * key and uses indexOf to find the matching parsed location. The item's JSON is then appended
     * under collectionName, and the list is created on first use. Items whose key matches no
     * location are dropped. For example, a "reviews" item with clientkey "A1" lands in
     * collections.get("reviews") of the location whose clientKey is "A1".
     */
    private void attachCollectionItems(JSONObject jsonObject, String collectionName) {
        try {
            JSONArray collection = jsonObject.getJSONArray("collection");

            for (int i = 0; i < collection.length(); i++) {

                JSONObject jsonItem = collection.getJSONObject(i);
                if (!jsonItem.isNull("clientkey")) {

                    String locationKey = jsonItem.getString("clientkey");

                    StoreLocation lookupLocation = new StoreLocation();
                    lookupLocation.clientKey = locationKey;

                    int locationIndex = this.locations.indexOf(lookupLocation);
                    if (locationIndex != -1) {

                        StoreLocation currentLocation = this.locations.get(locationIndex);
                        if (!currentLocation.collections.containsKey(collectionName)) {

                            currentLocation.collections.put(collectionName, new ArrayList<JSONObject>());
                        }

                        ArrayList<JSONObject> currentCollection = currentLocation.collections.get(collectionName);
                        currentCollection.add(jsonItem);
                    }
               }
            }
        }
        catch (JSONException e) {
            // A missing "collection" array or an item that is not an object ends processing here;
            // items attached before the failure stay.
            Log.d("readCollectionFromJson", "catch");
            e.printStackTrace();
        }
    }

    private void parseAttributes(JSONObject collectionObject) {
        try {
            JSONObject attrObject = null;
            // getJSONObject throws when "attributes" is absent, which also skips this collection's
            // locations.
            String responseAttrString = collectionObject.getJSONObject("attributes").toString();

            // An empty attributes object leaves the search-area fields untouched, but the
            // locations below are still parsed.
            if (!responseAttrString.equalsIgnoreCase("{}")){
                attrObject = new JSONObject(responseAttrString);

                String pointString = attrObject.getString("centerpoint");

                // centerpoint is read as "longitude,latitude": "-73.9,40.7" sets centerLongitude
                // to -73.9 and centerLatitude to 40.7, and with fewer than two parts both keep
                // their previous values.
                List<String> items = Arrays.asList(pointString.split(","));

                if (items.size() > 1) {
                    this.centerLongitude = Double.parseDouble(items.get(0));
                    this.centerLatitude = Double.parseDouble(items.get(1));
                }

                // getString throws if any of these keys is missing, which leaves the earlier
                // fields set and skips the location list.
                this.country = attrObject.getString("country");
                this.address = attrObject.getString("address");
                this.city = attrObject.getString("city");
                this.state = attrObject.getString("state");
                this.postalCode = attrObject.getString("postalcode");
                this.province = attrObject.getString("province");

                this.radius = attrObject.getDouble("radius");

                String radiusUnitString = attrObject.getString("radiusuom");

                // Matching is case-sensitive, so "km" or "miles" fall to default and keep the
                // previous radiusUnit.
                switch (radiusUnitString) {

                    default:
                        break;
                    case "mile":
                        this.radiusUnit = DistanceUnit.Miles;
                        break;
                    case "KM":
                        this.radiusUnit = DistanceUnit.Kilometers;
                        break;
                    case "meter":
                        this.radiusUnit = DistanceUnit.Meters;
                        break;
                }
            }

            //Now we are handling the translation of the locations attributes to the location model
            JSONArray jSONArray = new JSONArray(collectionObject.getJSONArray("collection").toString());

            // k always equals i, so index restarts at 0 for each collection passed in and gives
            // the position within that collection, not within locations.
            int k = 0;
            for (int i = 0; i < jSONArray.length(); i++) {
                StoreLocation storeLocation = new StoreLocation();
                JSONObject c = jSONArray.getJSONObject(i);
                // StoreLocation.parseJson catches its own errors, so a bad item is still added,
                // holding whatever fields were set before the failure.
                storeLocation.parseJson(c);
                storeLocation.index = k;
                this.locations.add(storeLocation);
                k++;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
