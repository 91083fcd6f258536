/*
 * Declares the logging calls the network layer makes; logError and logException have default
 * bodies, so implementers only have to supply the other four.
 */
package com.veldetro.network.framework

interface NetworkLogger {

    fun logInfo(className: String, message: String)

    fun logDebug(endpoint: String, message: String)

    fun logError(oauthCode: String, throwable: Throwable) {
        // no-op by default
    }

    fun logWarning(oauthCode: String, message: String)

    fun logException(className: String, message: String, ex: Exception) {
        // By default the exception is dropped and only the class name and message reach logInfo.
        logInfo(className, message)
    }
    fun logVerbose(operation: String,message: String)
}
