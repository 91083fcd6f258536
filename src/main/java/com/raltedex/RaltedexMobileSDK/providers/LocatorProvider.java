package com.raltedex.RaltedexMobileSDK.providers;

import android.util.Log;

import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig;
import com.raltedex.RaltedexMobileSDK.common.connection.RestClient;
import com.raltedex.RaltedexMobileSDK.models.ApiCredentials;
import com.raltedex.RaltedexMobileSDK.models.LocationListResponse;
import com.raltedex.RaltedexMobileSDK.models.LocatorSearchRequest;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocatorProvider {

    /**
     * Attaches config.appKey as credentials and posts to config.locatorSearchUrl. A reply that
     * fails to parse still runs the callback, with a null model.
     */
    private void sendRequest(final CollectorConfig config, LocatorSearchRequest request, final ResponseCallback<LocationListResponse> callback)
    {
        RestClient rest = new RestClient();

        ApiCredentials credentials = new ApiCredentials();
        credentials.apiKey = config.appKey;
        request.securityContext = credentials;

        rest.sendRequest(config.locatorSearchUrl, "POST", request, new ResponseCallback<LocationListResponse> (){
            public void run() {
                try
                {
                    final JSONObject json = new JSONObject(responseBody);
                    LocationListResponse locatorResponse = new LocationListResponse();
                    locatorResponse.parseJson(json);
                    callback.model = locatorResponse;
                    callback.run();
                }
                catch (Exception ex)
                {
                    Log.d(null, "BFLocatorDP.fetch: ERROR " + ex.getLocalizedMessage());
                    callback.model = null;
                    callback.run();
                }
            }
        });
    }

    /**
     * Returns a new request carrying only coordinates. With several results, the last one with
     * geometry wins. A status other than OK leaves both at 0, which toJson treats as no
     * coordinates.
     */
    private LocatorSearchRequest parseGeocodeResponse(JSONObject json)
    {
        String status = json.optString("status");

        LocatorSearchRequest locatorSearchRequest = new LocatorSearchRequest();

        Log.d(null, "BFLocatorDP.parseGeo: JSON "+json);
        if(status.equalsIgnoreCase("OK")){
            JSONArray jsArray = json.optJSONArray("results");

            for (int i=0; i < jsArray.length(); i++) {// convert JSON objects in array
                try {
                    JSONObject jo = jsArray.getJSONObject(i);
                    if (jo.has("geometry")) {
                        JSONObject theloc = jo.getJSONObject("geometry").getJSONObject("location");
                        locatorSearchRequest.latitude = Double.parseDouble(theloc.getString("lat"));
                        locatorSearchRequest.longitude = Double.parseDouble(theloc.getString("lng"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(status.equalsIgnoreCase("OVER_QUERY_LIMIT")){
            Log.d(null, "BFLocatorDP.parseGeo: OVER_QUERY_LIMIT");
        }

        return  locatorSearchRequest;
    }

    /**
     * Geocodes first only when convertAddress is true, the address is non-empty and both
     * coordinates are exactly 0. The search is then sent from the geocode callback even if
     * geocoding failed, using whatever coordinates the request holds by then.
     */
    public void searchLocations(final CollectorConfig config, final LocatorSearchRequest request, Boolean convertAddress, final ResponseCallback<LocationListResponse> callback)
    {
        if(convertAddress && !request.addressLine.equalsIgnoreCase("") && request.latitude == 0 && request.longitude == 0) {
            //Calling geocode
            RestClient rest = new RestClient();
            String encoded= new String();
            String url = new String();

            try
            {
                for (String param : new String[]{request.addressLine})
                {
                    // URLEncoder uses form encoding, so "1 Main St" becomes "1+Main+St".
                    encoded = URLEncoder.encode(param, "UTF-8");
                }

                url = "https://maps.googleapis.com/maps/api/geocode/json?address="+encoded;

                // The API key is kept out of the log
                Log.d(null, "Geoloc URL:"+ url);
                url += "&key=YOUR_GOOGLE_MAPS_API_KEY";

                rest.sendRequest(url, "GET", null, new ResponseCallback ()
                {
                    public void run() {
                        try
                        {
                            final JSONObject json = new JSONObject(responseBody);
                            Log.d(null, " "+json);
                            LocatorSearchRequest newRequest = parseGeocodeResponse(json);
                            request.latitude = newRequest.latitude;
                            request.longitude = newRequest.longitude;
                        }
                        catch (Exception ex)
                        {
                            Log.d(null, "BFLocatorDP.geocode() "+ex.getLocalizedMessage());
                        }
                        sendRequest(config, request, callback);
                    }
                });
            }
            catch (Exception ex)
            {
                // If building or sending the geocode request throws, the search is never sent and
                // the callback never runs.
                Log.d(null, "BFLocatorDP.search()  "+ex.getLocalizedMessage());
            }
        }
        else {
            sendRequest(config, request, callback);
        }
    }
}
