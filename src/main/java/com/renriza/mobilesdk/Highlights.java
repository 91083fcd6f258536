/*
 * Starts highlight generation, background-music retrieval and status retrieval, then sends each
 * response to the listener that asked for it. Each request method first registers a CallbackInfo
 * under the caller's request key with CallbackManager. It then calls HttpRequestManager.callApi
 * with this object as the response listener. onResponseReceived removes that entry by the same
 * key, switches on the API recorded in it and casts the stored listener to the matching listener
 * type. An HTTP 200 body is parsed into the success result. Any other code has its body parsed as
 * an ErrorResponse and goes to the failure callback.
 */
package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

class Highlights implements HttpResponseListener {

    /**
     * The highlight is sent as the JSON body, with no path variables. Exceptions are printed and
     * not rethrown, so the caller gets neither a result nor an error from here.
     */
    void generateHighlights(String requestKey, Highlight highlight, HighlightsManager.HighlightGenerationListener listener) {
        try {
            RestApi.API api = RestApi.API.HIGHLIGHTS_GENERATE;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
            // Registration comes before the request is issued, so the entry already exists when
            // onResponseReceived looks it up by this key.
            CallbackManager.getInstance().putCallback(requestKey, callbackInfo);
            // Gson serializes a null highlight to JsonNull, and getAsJsonObject then throws
            // IllegalStateException; the catch below absorbs it, but the callback registered above
            // stays in CallbackManager.
            JsonObject highlightJson = GsonUtils.getGson().toJsonTree(highlight).getAsJsonObject();
            HttpRequestManager.callApi(requestKey, api, null, highlightJson, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request sends neither a body nor path variables; the parsed list reaches callers through
     * HighlightsManager rather than through the listener.
     */
    void retrieveBackgroundMusic(String requestKey, HighlightsManager.BackgroundMusicListener listener) {
        try {
            RestApi.API api = RestApi.API.HIGHLIGHTS_BACKGROUND_MUSIC;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
            CallbackManager.getInstance().putCallback(requestKey, callbackInfo);
            HttpRequestManager.callApi(requestKey, api, null, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request sends neither a body nor path variables; the parsed status is passed to the
     * listener's success callback.
     */
    void retrieveStatus(String requestKey, HighlightsManager.HighlightStatusListener listener) {
        try {
            RestApi.API api = RestApi.API.HIGHLIGHTS_STATUS;
            CallbackInfo callbackInfo = new CallbackInfo(api, listener);
            CallbackManager.getInstance().putCallback(requestKey, callbackInfo);
            HttpRequestManager.callApi(requestKey, api, null, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse response) {
        // The entry is removed before anything is checked, so each key is handled at most once. A
        // second response for the same key finds null and is ignored, and so is a response that
        // arrives after a failed registration.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);
        if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null || callbackInfo.getCallback() == null) {
            return;
        }
        int responseCode = response.getResponseCode();
        // Only the three highlight APIs are handled; a callback registered for any other API is
        // removed here and never invoked.
        switch (callbackInfo.getCallbackType()) {
            case HIGHLIGHTS_BACKGROUND_MUSIC:
                BackgroundMusicList backgroundMusicList;
                // Only exactly 200 counts as success, so another 2xx code such as 201 takes the
                // failure branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Gson gson = GsonUtils.getGson();
                    backgroundMusicList = gson.fromJson(response.getJsonResponse(), BackgroundMusicList.class);
                    // The list is stored before the listener is notified, so the success callback
                    // can already read it through HighlightsManager.getBackgroundMusicList().
                    HighlightsManager.getInstance().setBackgroundMusicList(backgroundMusicList);
                    HighlightsManager.BackgroundMusicListener listener = (HighlightsManager.BackgroundMusicListener) callbackInfo.getCallback();
                    listener.onBackgroundMusicRetrievalSucceeded();
                } else {
                    Gson gson = GsonUtils.getGson();
                    ErrorResponse errorResponse = gson.fromJson(response.getJsonResponse(), ErrorResponse.class);
                    HighlightsManager.BackgroundMusicListener listener = (HighlightsManager.BackgroundMusicListener) callbackInfo.getCallback();
                    listener.onBackgroundMusicRetrievalFailed(responseCode, errorResponse);
                }
                break;
            case HIGHLIGHTS_GENERATE:
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Only the "status" field of the body is read. A null body or a failed
                        // parse throws inside this try; the exception is printed, and the listener
                        // receives neither callback.
                        JsonElement jsonStatus = response.getJsonResponse().get("status");
                        Gson gson = GsonUtils.getGson();
                        HighlightsManager.HighlightStatus highlightStatus = gson.fromJson(jsonStatus, HighlightsManager.HighlightStatus.class);
                        HighlightsManager.HighlightGenerationListener listener = (HighlightsManager.HighlightGenerationListener) callbackInfo.getCallback();
                        listener.onHighlightGenerationSucceeded(highlightStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unlike the success branch, this parse is outside a try block, so an
                    // unparsable error body throws out of onResponseReceived.
                    Gson gson = GsonUtils.getGson();
                    ErrorResponse errorResponse = gson.fromJson(response.getJsonResponse(), ErrorResponse.class);
                    HighlightsManager.HighlightGenerationListener listener = (HighlightsManager.HighlightGenerationListener) callbackInfo.getCallback();
                    listener.onHighlightGenerationFailed(responseCode, errorResponse);
                }
                break;
            case HIGHLIGHTS_STATUS:
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // Same handling as generation: only "status" is read, and a failure here
                        // is printed and leaves the listener without a callback.
                        JsonElement jsonStatus = response.getJsonResponse().get("status");
                        Gson gson = GsonUtils.getGson();
                        HighlightsManager.HighlightStatus highlightStatus = gson.fromJson(jsonStatus, HighlightsManager.HighlightStatus.class);
                        HighlightsManager.HighlightStatusListener listener = (HighlightsManager.HighlightStatusListener) callbackInfo.getCallback();
                        listener.onHighlightStatusRetrievalSucceeded(highlightStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Gson gson = GsonUtils.getGson();
                    ErrorResponse errorResponse = gson.fromJson(response.getJsonResponse(), ErrorResponse.class);
                    HighlightsManager.HighlightStatusListener listener = (HighlightsManager.HighlightStatusListener) callbackInfo.getCallback();
                    listener.onHighlightStatusRetrievalFailed(responseCode, errorResponse);
                }
                break;
        }
    }
}
