/*
 * Holds one pending call's API type and listener, both fixed at construction, plus a string
 * property map that setProperty fills and getProperty reads; a missing key reads as null, and
 * setting the same key again overwrites the earlier value.
 */
package com.renriza.mobilesdk;

import java.util.HashMap;

/**
 * Class to store a pending API call's type, listener and properties
 */

class CallbackInfo {
    private HashMap<String, String> properties = new HashMap<>();
    private RestApiResponseListener listener;
    private RestApi.API type;

    CallbackInfo(RestApi.API type, RestApiResponseListener listener) {
        this.type = type;
        this.listener = listener;
    }

    RestApiResponseListener getCallback() {
        return listener;
    }

    RestApi.API getCallbackType() {
        return type;
    }

    String getProperty(String key) {
        return properties.get(key);
    }

    void setProperty(String key, String value) {
        properties.put(key, value);
    }
}
