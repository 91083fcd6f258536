package com.veldetro.bluetooth.log;

/**
 * Interface which can be implemented if the application wants to
 * redirect messages from the framework to the application.  By
 * implementing the framework, logs can be displayed in the application.
 */
public interface Logger {

    void logError(String tag, String message);

    void logDebug(String tag, String message);

    /**
     * The For variants take their tag from the source object instead of a tag argument.
     */
    void logErrorFor(Object source, String message);

    void logDebugFor(Object source, String message);

}
