/*
 * NetworkLogger whose info, debug, verbose and warning methods each discard their arguments.
 */
package com.veldetro.network.framework

class NoOpLogger : NetworkLogger {
    override fun logInfo(className: String, message: String) {}
    override fun logDebug(className: String, message: String) {}
    override fun logVerbose(className: String, message: String) {}
    override fun logWarning(className: String, message: String) {}
}
