/*
 * Package-private REST client that the manager uses for two requests, mobile page URLs and mobile
 * CoAP info. Each retrieve method stores a CallbackInfo with CallbackManager under the request key
 * and then starts an HTTP call with this object as the response listener. onResponseReceived takes
 * that callback back out and branches on its callback type. For page URLs, each top-level entry of
 * the JSON body is parsed into a MobilePageUrl and stored in MobilePageUrlsManager before the
 * listener is told of success. For CoAP info, only the status code is passed on.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;

import java.net.HttpURLConnection;
import java.util.Map;

class MobilePageUrls implements HttpResponseListener {

    MobilePageUrls() {}

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse response) {

        // The callback is removed first, so each request key is handled at most once.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);
        // With no response or no registered callback, the listener is never notified.
        if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null) {
            return;
        }

        int responseCode = response.getResponseCode();

        // The branch is chosen by the callback type stored at registration, not by the request
        // key.
        switch (callbackInfo.getCallbackType()) {
            case MOBILE_PAGE_URLS:
                // Let the listener know the result of the api call.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JsonObject mobilePageUrlsObject = response.getJsonResponse();
                    // Parse the response.
                    if (mobilePageUrlsObject != null) {
                        // Each entry's name becomes the lookup key, so an entry named "eula" is
                        // later found with KEY_EULA.
                        for (Map.Entry<String, JsonElement> entry : mobilePageUrlsObject.entrySet()) {
                            // Get the MobilePageUrl.
                            try {
                                String key = entry.getKey();
                                JsonElement value = entry.getValue();
                                MobilePageUrl mobilePageUrl = GsonUtils.getGson().fromJson(value,
                                   MobilePageUrl.class);
                                // Add the MobilePageUrl to the MobilePageUrlsManager.
                                MobilePageUrlsManager.getInstance().addMobilePageUrls(
                                    key, mobilePageUrl);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Notify the caller.
                    if (callbackInfo.getCallback() != null) {
                        MobilePageUrlsManager.MobilePageUrlsListener listener =
                            (MobilePageUrlsManager.MobilePageUrlsListener) callbackInfo.getCallback();
                        listener.onMobilePageUrlsRetrievalSucceeded();
                    }
                }
                else {
                    // Notify the caller.
                    if (callbackInfo.getCallback() != null) {
                        MobilePageUrlsManager.MobilePageUrlsListener listener =
                            (MobilePageUrlsManager.MobilePageUrlsListener) callbackInfo.getCallback();
                        // The error response is always null here, so listeners only get the status
                        // code.
                        listener.onMobilePageUrlsRetrievalFailed(responseCode, null);
                    }
                }
                break;
            // Nothing is parsed or stored for this type; the listener only learns whether the
            // status was 200.
            case MOBILE_COAP_INFO:
                // Notify the caller.
                if (callbackInfo.getCallback() != null) {
                    MobilePageUrlsManager.MobilePageUrlsListener listener =
                        (MobilePageUrlsManager.MobilePageUrlsListener) callbackInfo.getCallback();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        listener.onMobilePageUrlsRetrievalSucceeded();
                    }
                    else {
                        listener.onMobilePageUrlsRetrievalFailed(responseCode, null);
                    }
                }
                break;
        }

    }

    void retrieveMobileCoapInfo(String requestKey, MobilePageUrlsManager.MobilePageUrlsListener listener) {
        try {
            // Set up callback
            RestApi.API api = RestApi.API.MOBILE_COAP_INFO;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
            CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

            // Set up parameters
            JsonObject params = new JsonObject();
            params.addProperty("partnerId", SdkConfig.getPartnerId());

            // Unlike the page URL request, this call goes to a fixed host rather than
            // ServerManager's website host.
            HttpRequestManager.callApi(requestKey, "https://h1.hubs.dev.example/", api, null, params,
                this);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void retrieveMobilePageUrls(String requestKey, MobilePageUrlsManager.MobilePageUrlsListener listener) {
        try {
            // Set up callback
            RestApi.API api = RestApi.API.MOBILE_PAGE_URLS;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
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
