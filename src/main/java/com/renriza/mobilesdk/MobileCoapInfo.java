/*
 * Sends the mobile CoAP info request to the website host with the partner id. It registers a
 * callback under the caller's request key first, so the response handler can look it up. When the
 * response arrives, the handler removes that callback and only reads the JSON body when the status
 * is 200.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;

import java.net.HttpURLConnection;

public class MobileCoapInfo implements HttpResponseListener {

    public MobileCoapInfo() {}

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse response) {

        // The callback is removed before the null checks, so its entry is dropped even when no
        // response arrived.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);
        if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null) {
            return;
        }

        int responseCode = response.getResponseCode();

        switch (callbackInfo.getCallbackType()) {

            case MOBILE_COAP_INFO:
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    response.getJsonResponse();
                }
                break;
        }
    }

    void retrieveMobileCoapInfo(String requestKey, MobilePageUrlsManager.MobilePageUrlsListener listener) {
        try {
            // Set up callback
            RestApi.API api = RestApi.API.MOBILE_COAP_INFO;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
            // The callback must be registered before callApi so that it already exists when this
            // object's onResponseReceived runs.
            CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

            // Set up parameters
            JsonObject params = new JsonObject();
            params.addProperty("partnerId", SdkConfig.getPartnerId());

            HttpRequestManager.callApi(requestKey, ServerManager.getWebsiteHost(), api, null, params,
                    this);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
