package com.raltedex.RaltedexMobileSDK.providers;

import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig;
import com.raltedex.RaltedexMobileSDK.common.connection.RestClient;
import com.raltedex.RaltedexMobileSDK.models.CollectorDumpRequest;
import com.raltedex.RaltedexMobileSDK.models.CollectorRequest;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LocationUpdateSender {
    public void sendLocationUpdate(CollectorConfig config, CollectorRequest collectorRequest, final ResponseCallback callback)
    {
        String useUrl = config.collectorUrl;

        RestClient rest = new RestClient();

        CollectorDumpRequest collectorDumpRequest = new CollectorDumpRequest();

        // The app key must be set before toJson, which serializes the request into the data field.
        collectorRequest.appKey = config.appKey;
        collectorDumpRequest.data = collectorRequest.toJson();

        rest.sendRequest(useUrl, "POST", collectorDumpRequest, new ResponseCallback<CollectorRequest> (){
            public void run() {
                String responseBody = this.responseBody;
                Gson gson = new Gson();
                try {
                    // The reply is parsed by Gson into callback.model. Malformed JSON is
                    // printed and the callback runs with a null model.
                    callback.model = gson.fromJson(responseBody, CollectorRequest.class);
                } catch (JsonSyntaxException e2) {
                    e2.printStackTrace();
                    callback.model = null;
                }
                callback.run();
            }
        });
    }
}
