package com.raltedex.RaltedexMobileSDK.providers;

import android.util.Log;

import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig;
import com.raltedex.RaltedexMobileSDK.common.connection.RestClient;
import com.raltedex.RaltedexMobileSDK.models.ApiCredentials;
import com.raltedex.RaltedexMobileSDK.models.LocationListResponse;
import com.raltedex.RaltedexMobileSDK.models.LocatorSearchRequest;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;
import com.raltedex.RaltedexMobileSDK.models.SdkConfig2;

import org.json.JSONObject;

public class GetListProvider {
    /**
     * Sends the request to config.getListUrl with config.appKey as its app key. The config is
     * reloaded from the cache on every call.
     */
    public void fetchLocations(final CollectorConfig config, LocatorSearchRequest request, final ResponseCallback<LocationListResponse> callback)
    {
        RestClient rest = new RestClient();

        ApiCredentials credentials = new ApiCredentials();
        credentials.apiKey = config.appKey;

        request.securityContext = credentials;
        SdkConfigLoader configLoader = new SdkConfigLoader();
        SdkConfig2 sdkConfig = configLoader.loadConfig(false);
        config.getListUrl = sdkConfig.getListUrl;
        rest.sendRequest(config.getListUrl, "POST", request, new ResponseCallback<LocationListResponse> (){
            public void run() {
                // A reply that fails to parse is logged and the callback runs with a null model,
                // as in LocatorProvider.
                try
                {
                    Log.d("BFGetListDP.getListOfLocations", "will parse baseJSON");
                    final JSONObject json = new JSONObject(responseBody);
                    LocationListResponse locatorResponse = new LocationListResponse();
                    locatorResponse.parseJson(json);
                    callback.model = locatorResponse;
                }
                catch (Exception ex)
                {
                    callback.model = null;
                    Log.d("BFGetListDP.getList", String.valueOf(ex.getMessage()));
                }
                callback.run();
            }
        });
    }
}
