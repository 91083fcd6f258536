package com.renriza.mobilesdk;

import android.util.Log;

/**
 * Debug logging of the SDK. Nothing is written until the app turns logging on with
 * setLoggingState(true).
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "RenrizaSdk";

    private static volatile boolean loggingEnabled = false;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingState(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void println(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void println(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void println(int priority, String tag, String msg) {
        if (loggingEnabled) {
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }
}
