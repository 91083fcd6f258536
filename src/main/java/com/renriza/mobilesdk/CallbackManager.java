/*
 * Keeps one process-wide token-to-CallbackInfo store, created in the static initializer; putting
 * an existing token replaces its entry, and removeCallback hands back and drops the entry, or
 * returns null for an unknown token.
 */
package com.renriza.mobilesdk;

import java.util.HashMap;

class CallbackManager {
    private static CallbackManager callbackManager;
    private final HashMap<String, CallbackInfo> callbackStore = new HashMap<>();

    static CallbackManager getInstance() {
        return callbackManager;
    }

    static {
        callbackManager = new CallbackManager();
    }

    void putCallback(String token, CallbackInfo callbackInfo) {
        callbackStore.put(token, callbackInfo);
    }

    CallbackInfo removeCallback(String token) {
        return callbackStore.remove(token);
    }



}
