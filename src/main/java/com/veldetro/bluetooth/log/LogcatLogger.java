/*
 * Sends framework log messages to Android LogCat under one fixed tag. Each public method picks
 * ERROR or DEBUG and hands the level, a tag and the message to writeLog, which adds the current
 * date and the tag to the text and calls the matching android.util.Log method. The For variants
 * take the tag from the simple class name of the given object.
 */
package com.veldetro.bluetooth.log;

import android.util.Log;

import java.util.Date;

/**
 * Default implementation of the {@link Logger} interface that sends all messages to
 * the Android logging tool, LogCat.  Once logged to LogCat, it can be filtered using
 * the string 'BluetoothLeFramework'.
 */
public class LogcatLogger implements Logger {

    private static void writeLog(LogLevel logLevel, String tag, String message, Throwable ex) {
        // For tag Scanner and message started, the text becomes the date followed by " -
        // BluetoothLeFramework| Scanner| started".
        message = new Date().toString() + " - BluetoothLeFramework| " + tag + "| " + message;

        switch (logLevel) {
            case ERROR:
                Log.e("BluetoothLeFramework", message, ex);
                break;
            case INFO:
                Log.i("BluetoothLeFramework", message, ex);
                break;
            case VERBOSE:
                Log.v("BluetoothLeFramework", message, ex);
                break;
            case WARN:
                Log.w("BluetoothLeFramework", message, ex);
                break;
            case DEBUG:
            // DEBUG and any unmatched level both log at debug priority.
            default:
                Log.d("BluetoothLeFramework", message, ex);
                break;
        }
    }

    @Override
    public void logError(String tag, String message) {
        writeLog(LogLevel.ERROR, tag, message, null);
    }

    @Override
    public void logDebug(String tag, String message) {
        writeLog(LogLevel.DEBUG, tag, message, null);
    }

    @Override
    public void logErrorFor(Object object, String message) {
        // object must not be null, because its class is read for the tag.
        writeLog(LogLevel.ERROR, object.getClass().getSimpleName(), message, null);
    }

    @Override
    public void logDebugFor(Object object, String message) {
        writeLog(LogLevel.DEBUG, object.getClass().getSimpleName(), message, null);
    }

    public enum LogLevel {

        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARN

    }

}
