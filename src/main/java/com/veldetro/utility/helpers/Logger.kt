package com.veldetro.utility.helpers

import android.util.Log
import java.util.Date

object Logger {

    private var TAG = "MyQ"
    enum class LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN
    }

    private var _enabled: Boolean? = null

    private fun write(
        logLevel: LogLevel,
        className: String?,
        message: String,
        throwable: Throwable?
    ) {
        val enabled = _enabled
            ?: throw ExceptionInInitializerError("Logger must be initialized")
        if (!enabled) return
        val entry = String.format("%s - %s: %s", Date().toString(), className, message)
        when (logLevel) {
            LogLevel.DEBUG -> Log.d(TAG, entry, throwable)
            LogLevel.ERROR -> Log.e(TAG, entry, throwable)
            LogLevel.INFO -> Log.i(TAG, entry, throwable)
            LogLevel.VERBOSE -> Log.v(TAG, entry, throwable)
            LogLevel.WARN -> Log.w(TAG, entry, throwable)
        }
    }

    @JvmStatic
    fun debugObject(currentObject: Any, message: String) {
        logObject(LogLevel.DEBUG, currentObject, message)
    }

    @JvmStatic
    fun debugMessage(message: String) {
        logMessage(LogLevel.DEBUG, message)
    }

    @JvmStatic
    fun debugTagged(className: String, message: String) {
        logTagged(LogLevel.DEBUG, className, message)
    }

    @JvmStatic
    fun debugTaggedThrowable(className: String, message: String, throwable: Throwable) {
        logTaggedThrowable(LogLevel.DEBUG, className, message, throwable)
    }
    /* *****************************************************************************************
    * Error Logging
    ***************************************************************************************** */
    /**
     *
     * @param currentObject is the current class / static class calling this method
     * @param message     message to log
     * @category Logging
     */
    @JvmStatic
    fun errorObject(currentObject: Any, message: String) {
        logObject(LogLevel.ERROR, currentObject, message)
    }

    /**
     * log an error with a throwable
     * @param currentObject current object
     * @param message message
     * @param throwable throwable
     */
    @JvmStatic
    fun errorObjectThrowable(currentObject: Any, message: String, throwable: Throwable) {
        logObjectThrowable(LogLevel.ERROR, currentObject, message, throwable)
    }
    /**
     *
     * @param message log string
     */
    @JvmStatic
    fun errorMessage(message: String) {
        logMessage(LogLevel.ERROR, message)
    }

    @JvmStatic
    fun errorTagged(className: String, message: String) {
        logTagged(LogLevel.ERROR, className, message)
    }
    /* *****************************************************************************************
    * Information Logging
    ***************************************************************************************** */

    /**
     *
     * @param currentObject The current class / static class calling this method
     * @param message The message to be logged.
     */
    @JvmStatic
    fun infoObject(currentObject: Any, message: String) {
        logObject(LogLevel.INFO, currentObject, message)
    }

    /**
     *
     * @param message The message to be logged.
     */
    @JvmStatic
    fun infoMessage(message: String) {
        logMessage(LogLevel.INFO, message)
    }

    @JvmStatic
    fun infoTagged(className: String, message: String) {
        logTagged(LogLevel.INFO, className, message)
    }
    /* *****************************************************************************************
    * Generic Logging
    ***************************************************************************************** */
    @JvmStatic
    fun logObject(logLevel: LogLevel, currentObject: Any, message: String) {
        write(logLevel, currentObject.javaClass.canonicalName, message, null)
    }

    @JvmStatic
    fun logObjectThrowable(
        logLevel: LogLevel,
        currentObject: Any,
        message: String,
        throwable: Throwable
    ) {
        write(logLevel, currentObject.javaClass.canonicalName, message, throwable)
    }

    @JvmStatic
    fun logMessage(logLevel: LogLevel, message: String) {
        logObject(logLevel, this, message)
    }

    @JvmStatic
    fun logTagged(logLevel: LogLevel, className: String, message: String) {
        write(logLevel, className, message, null)
    }

    @JvmStatic
    fun logTaggedThrowable(
        logLevel: LogLevel,
        className: String,
        message: String,
        throwable: Throwable
    ) {
        write(logLevel, className, message, throwable)
    }

    /* *****************************************************************************************
    * Verbose Logging
    ***************************************************************************************** */
    /**
     * @param currentObject the object calling this method
     * @param message message to log
     */
    @JvmStatic
    fun verboseObject(currentObject: Any, message: String) {
        logObject(LogLevel.VERBOSE, currentObject, message)
    }

    /**
     * @param message message to log
     */
    @JvmStatic
    fun verboseMessage(message: String) {
        logMessage(LogLevel.VERBOSE, message)
    }

    /**
     * @param className class name for log.
     * @param message message to log
     */
    @JvmStatic
    fun verboseTagged(className: String, message: String) {
        logTagged(LogLevel.VERBOSE, className, message)
    }

    /**
     * Doesn't need a context.
     * @param enable       turn on logging?
     * @param tag          tag for all log entries
     */
    fun configure(enable: Boolean, tag: String) {
        _enabled = enable
        TAG = tag
    }
}
