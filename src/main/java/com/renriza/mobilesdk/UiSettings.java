/*
 * Runs the asynchronous fetch and update of per-user and per-device UI settings, and every HTTP
 * response arrives through onResponseReceived. A retrieval registers a CallbackInfo under its
 * request id, calls the GET endpoint and caches the parsed result in UiSettingsManager. An update
 * takes two round trips. The pending settings are parked in a temp map and the current settings
 * are fetched. The pending values are then merged into the server JSON, and the merged body is
 * sent to the UPDATE endpoint under a new request id. A GET response counts as part of an update
 * only when the temp map holds an entry for its id.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

class UiSettings implements HttpResponseListener {

    /**
     * Pending user settings, keyed by request id. They are stored before an update's GET, then
     * re-stored under the UPDATE request's new id as the merged result, and removed when the
     * matching response arrives.
     */
    private HashMap<String, UiSettingsForUser> tempUiSettingsForUser = new HashMap<>();
    /**
     * Pending device settings, kept with the same lifecycle as the user map above.
     */
    private HashMap<String, UiSettingsForDevice> tempUiSettingsForDevice = new HashMap<>();
    /**
     * Property name on CallbackInfo that carries the device id from the request to its response
     * handler; updateUiSettingsForDevice uses the same literal.
     */
    private static final String CALLBACK_PROPERTY_KEY_DEVICE_ID = "deviceId";

    @Override
    public void onResponseReceived(String requestId, RenrizaHttpResponse httpResponse) {
        // The callback is removed first, so each request id is handled at most once. A response
        // that has no registered callback, type or listener is dropped without notifying anyone.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestId);
        if (httpResponse == null || callbackInfo == null || callbackInfo.getCallbackType() == null || callbackInfo.getCallback() == null) {
            return;
        }

        JsonObject body = null;
        int responseCode = httpResponse.getResponseCode();
        ErrorResponse body2 = null;
        UiSettingsForUser existUiSettingsForUser = null;
        UiSettingsForDevice existUiSettingsForDevice = null;
        // The callback type is the API the request was sent with. Both GET cases serve plain
        // retrievals and also the first leg of updates, so their listeners are cast to different
        // types depending on the temp map.
        switch (callbackInfo.getCallbackType()) {
            case UI_SETTINGS_GET_USER: {
                // An entry here means this GET is the first leg of an update and the listener is
                // an update listener; no entry means a plain retrieval.
                existUiSettingsForUser = tempUiSettingsForUser.remove(requestId);
                if (responseCode == 200) {
                    if (existUiSettingsForUser == null) {
                        UiSettingsForUser body3 = (UiSettingsForUser) GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), UiSettingsForUser.class);
                        // Plain retrieval: the parsed body replaces the cached user settings
                        // before the listener is told of success.
                        UiSettingsManager.getInstance().setUiSettingsForUser(body3);
                        ((UiSettingsManager.UiSettingsForUserRetrievalListener) callbackInfo.getCallback()).onUiSettingsForUserRetrievalSucceeded();
                        return;
                    }
                    // Merge the pending settings into the current server settings and send them back
                    String newRequestId = RequestTracker.generateKey();
                    try {
                        JsonParser parser = new JsonParser();
                        // Parses the raw server response; getAsJsonObject throws if the body is
                        // not a JSON object, and the catch below turns that into an update
                        // failure.
                        JsonObject parsedBody = parser.parse(httpResponse.getResponse()).getAsJsonObject();

                        JsonObject jsonObject;
                        if (parsedBody == null) {
                            jsonObject = new JsonObject();
                        } else {
                            jsonObject = parsedBody;
                        }

                        body = jsonObject;
                        // Registered under the new id with the UPDATE type, so its response lands
                        // in the UI_SETTINGS_UPDATE_USER case below and reaches the same listener.
                        CallbackInfo newCallbackInfo = new CallbackInfo(RestApi.API.UI_SETTINGS_UPDATE_USER, callbackInfo.getCallback());
                        CallbackManager.getInstance().putCallback(newRequestId, newCallbackInfo);
                        // Only the clock key is overwritten; every other key from the server body
                        // is sent back unchanged.
                        body = getRequestBodyForUpdateUiSettingsForUser(existUiSettingsForUser, body);
                        // The merged body is read back as a UiSettingsForUser and parked under the
                        // new id; on a 200 for the update, that object becomes the cached user
                        // settings.
                        UiSettingsForUser temp = (UiSettingsForUser)GsonUtils.getGson().fromJson(body, UiSettingsForUser.class);
                        if (temp != null) {
                            tempUiSettingsForUser.put(newRequestId, temp);
                        }


                        // The user endpoint takes no path ids, and the response comes back to this
                        // same object.
                        HttpRequestManager.callApi(newRequestId, RestApi.API.UI_SETTINGS_UPDATE_USER, null, body, this);
                        return;
                    } catch (Exception httpRequestException1) {
                        httpRequestException1.printStackTrace();
                        CallbackManager.getInstance().removeCallback(newRequestId);
                        tempUiSettingsForUser.remove(newRequestId);
                        ((UiSettingsManager.UiSettingsForUserUpdateListener) callbackInfo.getCallback()).onUiSettingsForUserUpdateFailed(-1, null);
                        return;
                    }
                }

                // For a non-200 GET, the failure goes to the retrieval or the update listener,
                // whichever started the request, together with the parsed error body.
                if (existUiSettingsForUser == null) {
                    body2 = (ErrorResponse)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                    ((UiSettingsManager.UiSettingsForUserRetrievalListener)callbackInfo.getCallback()).onUiSettingsForUserRetrievalFailed(responseCode, body2);
                    return;
                }

                body2 = (ErrorResponse)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                ((UiSettingsManager.UiSettingsForUserUpdateListener)callbackInfo.getCallback()).onUiSettingsForUserUpdateFailed(responseCode, body2);
            } break;

            case UI_SETTINGS_GET_DEVICE: {
                // Device id stored by retrieveUiSettingsForDevice or updateUiSettingsForDevice; if
                // it is missing, even a 200 response falls through to the failure path below with
                // a null id.
                String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                existUiSettingsForDevice = tempUiSettingsForDevice.remove(requestId);
                if (responseCode == 200 && deviceId != null) {
                    if (existUiSettingsForDevice == null) {
                        UiSettingsForDevice body3 = (UiSettingsForDevice)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), UiSettingsForDevice.class);
                        // Plain retrieval: the parsed settings are cached for this device id
                        // before the listener is called.
                        UiSettingsManager.getInstance().setUiSettingsForDevice(deviceId, body3);
                        ((UiSettingsManager.UiSettingsForDeviceRetrievalListener)callbackInfo.getCallback()).onUiSettingsForDeviceRetrievalSucceeded(deviceId);
                        return;
                    }

                    // Merge the pending settings into the current server settings and send them back
                    String newRequestId = RequestTracker.generateKey();
                    try {
                        JsonParser parser = new JsonParser();
                        // Parses the current server settings for the device; this is the base that
                        // the pending sections are merged into.
                        body = parser.parse(httpResponse.getResponse()).getAsJsonObject();
                        if (body == null) {
                            body = new JsonObject();
                        }

                        CallbackInfo newCallbackInfo = new CallbackInfo(RestApi.API.UI_SETTINGS_UPDATE_DEVICE, callbackInfo.getCallback());
                        // The device id is copied onto the new callback so that the UPDATE
                        // response can name the device.
                        newCallbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
                        CallbackManager.getInstance().putCallback(newRequestId, newCallbackInfo);
                        String[] deviceIdList = new String[]{deviceId};
                        // Only the highlight, talkback and fw sections are merged from the pending
                        // settings; every other server key is returned as it was.
                        body = getRequestBodyForUpdateUiSettingsForDevice(existUiSettingsForDevice, body);
                        UiSettingsForDevice temp = (UiSettingsForDevice)GsonUtils.getGson().fromJson(body, UiSettingsForDevice.class);
                        if (temp != null) {
                            tempUiSettingsForDevice.put(newRequestId, temp);
                        }

                        // The device id is passed in the path id list, as it was for the GET.
                        HttpRequestManager.callApi(newRequestId, RestApi.API.UI_SETTINGS_UPDATE_DEVICE, deviceIdList, body, this);
                        return;
                    } catch (HttpRequestManager.RenrizaHttpRequestException httpRequestException) {
                        httpRequestException.printStackTrace();
                        CallbackManager.getInstance().removeCallback(newRequestId);
                        tempUiSettingsForDevice.remove(newRequestId);
                        ((UiSettingsManager.UiSettingsForDeviceUpdateListener) callbackInfo.getCallback()).onUiSettingsForDeviceUpdateFailed(deviceId, -1, null);
                        return;
                    }
                }

                // The error body is parsed once and handed to whichever listener type the pending
                // entry pointed to.
                body2 = (ErrorResponse)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                RestApiResponseListener listener = callbackInfo.getCallback();
                if (existUiSettingsForDevice == null) {
                    ((UiSettingsManager.UiSettingsForDeviceRetrievalListener)listener).onUiSettingsForDeviceRetrievalFailed(deviceId, responseCode, body2);
                    return;
                }

                ((UiSettingsManager.UiSettingsForDeviceUpdateListener)listener).onUiSettingsForDeviceUpdateFailed(deviceId, responseCode, body2);
            } break;

            case UI_SETTINGS_UPDATE_DEVICE: {
                String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                // The pending object is the merged settings parked before the UPDATE call; on
                // success it replaces the cached settings for this device.
                UiSettingsForDevice uiSettingsForDevice = tempUiSettingsForDevice.remove(requestId);
                if (responseCode == 200 && deviceId != null) {
                    UiSettingsManager.getInstance().setUiSettingsForDevice(deviceId, uiSettingsForDevice);
                    ((UiSettingsManager.UiSettingsForDeviceUpdateListener)callbackInfo.getCallback()).onUiSettingsForDeviceUpdateSucceeded(deviceId);
                } else {
                    // A non-200 code or a missing device id reports update failure with the parsed
                    // error body.
                    body2 = (ErrorResponse)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                    ((UiSettingsManager.UiSettingsForDeviceUpdateListener)callbackInfo.getCallback()).onUiSettingsForDeviceUpdateFailed(deviceId, responseCode, body2);
                }
            } break;

            case UI_SETTINGS_UPDATE_USER:
                // Follows the device pattern: on a 200 the merged settings become the cached user
                // settings, otherwise the update listener gets the code and the parsed error.
                existUiSettingsForUser = tempUiSettingsForUser.remove(requestId);
                if (responseCode == 200) {
                    UiSettingsManager.getInstance().setUiSettingsForUser(existUiSettingsForUser);
                    ((UiSettingsManager.UiSettingsForUserUpdateListener)callbackInfo.getCallback()).onUiSettingsForUserUpdateSucceeded();
                } else {
                    body2 = (ErrorResponse)GsonUtils.getGson().fromJson(httpResponse.getJsonResponse(), ErrorResponse.class);
                    ((UiSettingsManager.UiSettingsForUserUpdateListener)callbackInfo.getCallback()).onUiSettingsForUserUpdateFailed(responseCode, body2);
                }
        }
    }

    /**
     * Overlays pending device settings onto the server JSON, mutates that object and returns it.
     * In each section, a null field keeps the server value, an empty string or list deletes the
     * key, and any other value overwrites it. A section left with no keys is dropped. Example:
     * server highlight {music:a, reqDetect:[x]} with pending music "" and reqDetect null gives
     * highlight {reqDetect:[x]}; if reqDetect were also empty, highlight would be removed
     * entirely.
     */
    private JsonObject getRequestBodyForUpdateUiSettingsForDevice(UiSettingsForDevice uiSettingsForDevice, JsonObject body) {
        HighlightUiSettings highlightUiSettings = uiSettingsForDevice.getHighlightUiSettings();
        if (highlightUiSettings != null) {
            // Gson's getAsJsonObject returns null when the key is absent, in which case a fresh
            // section is started.
            JsonObject highlightJsonObject = body.getAsJsonObject("highlight");
            if (highlightJsonObject == null) {
                highlightJsonObject = new JsonObject();
            }

            String music = highlightUiSettings.getMusic();
            if (music != null) {
                if (music.isEmpty()) {
                    highlightJsonObject.remove("music");
                } else {
                    highlightJsonObject.addProperty("music", music);
                }
            }

            List reqDetectList = highlightUiSettings.getRequiredDetectionList();
            if (reqDetectList != null) {
                if (reqDetectList.isEmpty()) {
                    highlightJsonObject.remove("reqDetect");
                } else {
                    highlightJsonObject.add("reqDetect", GsonUtils.getGson().toJsonTree(reqDetectList));
                }
            }

            List excDetectList = highlightUiSettings.getExcludedDetectionList();
            if (excDetectList != null) {
                if (excDetectList.isEmpty()) {
                    highlightJsonObject.remove("excDetect");
                } else {
                    highlightJsonObject.add("excDetect", GsonUtils.getGson().toJsonTree(excDetectList));
                }
            }

            // A highlight section that has been emptied is deleted from the body rather than sent
            // as an empty object.
            if (highlightJsonObject.entrySet().isEmpty()) {
                body.remove("highlight");
            } else {
                body.add("highlight", highlightJsonObject);
            }
        }

        TalkbackUiSettings talkbackUiSettings = uiSettingsForDevice.getTalkbackUiSettings();
        if (talkbackUiSettings != null) {
            JsonObject talkbackJsonObject = body.getAsJsonObject("talkback");
            if (talkbackJsonObject == null) {
                talkbackJsonObject = new JsonObject();
            }

            AudioConnectionManager.TalkbackEffect effect = talkbackUiSettings.getEffect();
            if (effect != null) {
                // Every effect other than MINION is written as an empty string, so NONE gives
                // effect "". A null effect leaves the server value.
                String effectValue = "";
                switch(effect) {
                    case MINION:
                        effectValue = "minion";
                }

                talkbackJsonObject.addProperty("effect", effectValue);
            }

            if (talkbackJsonObject.entrySet().isEmpty()) {
                body.remove("talkback");
            } else {
                body.add("talkback", talkbackJsonObject);
            }
        }

        FirmwareUiSettings firmwareUiSettings = uiSettingsForDevice.getFirmwareUiSettings();
        if (firmwareUiSettings != null) {
            JsonObject firmwareUiJsonObj = body.getAsJsonObject("fw");
            if (firmwareUiJsonObj == null) {
                firmwareUiJsonObj = new JsonObject();
            }

            // The reminder date is only ever added, never removed, and is serialized with the Gson
            // instance from GsonUtils.
            Date impRmdDttm = firmwareUiSettings.getImpRmdDttm();
            if (impRmdDttm != null) {
                firmwareUiJsonObj.add("impRmdDttm", GsonUtils.getGson().toJsonTree(impRmdDttm));
            }

            if (firmwareUiJsonObj.entrySet().size() == 0) {
                body.remove("fw");
            } else {
                body.add("fw", firmwareUiJsonObj);
            }
        }

        return (JsonObject) body;
    }


    /**
     * Sets only the clock key, to 12 or 24, when the pending settings have a clock; a null clock
     * leaves the server value.
     */
    private JsonObject getRequestBodyForUpdateUiSettingsForUser(UiSettingsForUser uiSettingsForUser, JsonObject body) {
        UiSettingClockType clockType = uiSettingsForUser.getClock();
        if (clockType != null) {
            body.addProperty("clock", clockType.getIntValue());
        }

        return body;
    }

    /**
     * Registers the callback before calling, so the response can find it. On a request exception,
     * the listener is notified only if removeCallback still found the entry.
     */
    void retrieveUiSettingsForDevice(String requestId, String deviceId, UiSettingsManager.UiSettingsForDeviceRetrievalListener listener) {
        CallbackInfo info = new CallbackInfo(RestApi.API.UI_SETTINGS_GET_DEVICE, listener);
        info.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
        CallbackManager.getInstance().putCallback(requestId, info);
        String[] deviceIdList = new String[]{deviceId};

        try {
            HttpRequestManager.callApi(requestId, RestApi.API.UI_SETTINGS_GET_DEVICE, deviceIdList, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException httpRequestException) {
            httpRequestException.printStackTrace();
            if (CallbackManager.getInstance().removeCallback(requestId) != null) {
                listener.onUiSettingsForDeviceRetrievalFailed(deviceId, -1, null);
            }
        }

    }

    /**
     * The user variant of the retrieval above, with no device id and no path ids.
     */
    void retrieveUiSettingsForUser(String requestId, UiSettingsManager.UiSettingsForUserRetrievalListener listener) {
        CallbackInfo info = new CallbackInfo(RestApi.API.UI_SETTINGS_GET_USER, listener);
        CallbackManager.getInstance().putCallback(requestId, info);

        try {
            HttpRequestManager.callApi(requestId, RestApi.API.UI_SETTINGS_GET_USER, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException httpRequestException) {
            httpRequestException.printStackTrace();
            if (CallbackManager.getInstance().removeCallback(requestId) != null) {
                listener.onUiSettingsForUserRetrievalFailed(-1, null);
            }
        }

    }

    // Fetches the current device settings first; the update is sent once they arrive
    void updateUiSettingsForDevice(String requestId, String deviceId, UiSettingsForDevice uiSettingsForDevice, UiSettingsManager.UiSettingsForDeviceUpdateListener listener) {
        // A null argument is stored as an empty object, because an entry in this map is what marks
        // the GET response as an update. An empty object then sends the server settings back
        // unchanged.
        if (uiSettingsForDevice == null) {
            this.tempUiSettingsForDevice.put(requestId, new UiSettingsForDevice());
        } else {
            this.tempUiSettingsForDevice.put(requestId, uiSettingsForDevice);
        }

        // Registered with the GET type even though the listener is an update listener; the pending
        // entry tells the handler how to cast it.
        CallbackInfo info = new CallbackInfo(RestApi.API.UI_SETTINGS_GET_DEVICE, listener);
        info.setProperty("deviceId", deviceId);
        CallbackManager.getInstance().putCallback(requestId, info);
        String[] deviceIdList = new String[]{deviceId};

        try {
            HttpRequestManager.callApi(requestId, RestApi.API.UI_SETTINGS_GET_DEVICE, deviceIdList, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException httpRequestException) {
            httpRequestException.printStackTrace();
            // The pending entry is dropped on every request exception, but the listener is called
            // only if the callback was still registered.
            tempUiSettingsForDevice.remove(requestId);
            if (CallbackManager.getInstance().removeCallback(requestId) != null) {
                listener.onUiSettingsForDeviceUpdateFailed(deviceId, -1, null);
            }
        }

    }

    // Fetches the current user settings first; the update is sent once they arrive
    void updateUiSettingsForUser(String requestId, UiSettingsForUser uiSettingsForUser, UiSettingsManager.UiSettingsForUserUpdateListener listener) {
        // As with devices, a null argument becomes an empty object so that the GET response is
        // still routed to the update path.
        if (uiSettingsForUser == null) {
            tempUiSettingsForUser.put(requestId, new UiSettingsForUser());
        } else {
            tempUiSettingsForUser.put(requestId, uiSettingsForUser);
        }

        CallbackInfo info = new CallbackInfo(RestApi.API.UI_SETTINGS_GET_USER, listener);
        CallbackManager.getInstance().putCallback(requestId, info);

        try {
            HttpRequestManager.callApi(requestId, RestApi.API.UI_SETTINGS_GET_USER, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException httpRequestException) {
            httpRequestException.printStackTrace();
            tempUiSettingsForUser.remove(requestId);
            if (CallbackManager.getInstance().removeCallback(requestId) != null) {
                listener.onUiSettingsForUserUpdateFailed(-1, null);
            }
        }

    }

}
