package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Gson instance for serializing and deserializing JSON
 */

class GsonUtils {

    /**
     * Defaults to the variant that also sets pretty printing.
     */
    static Gson getGson() {
        return getGson(true);
    }

    static Gson getGson(boolean bPretty) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        if (bPretty) {
            gsonBuilder.setPrettyPrinting();
        }
        // A new Gson is built on every call.
        gsonBuilder.registerTypeAdapter(Date.class, new ISO8601DateAdapter());
        gsonBuilder.registerTypeAdapter(Device.AudioCodec.class, new AudioCodecAdapter());
        return gsonBuilder.create();
    }
}
