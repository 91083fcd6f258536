/*
 * Routes the framework's log calls to the app's Logger helper: each is sent through a LogLevel to
 * the matching tagged method under the fixed TAG, with the caller's tag and message joined into
 * one text.
 */
package myq.sdk.common.misc.communication.bluetooth;

/**
 * Adapter acting as the framework logger.
 *
 */
public class BluetoothLogAdapter implements com.veldetro.bluetooth.log.Logger {

  private static final String TAG = "BluetoothLeFramework";

  private static void logMessage(LogLevel level, final String tag, final String message) {
    // Example: tag "Scan" and message "start" become "BluetoothLeFramework| Scan| start".
    String taggedMessage = TAG + "| " + tag + "| " + message;
    switch (level) {
      case ERROR:
        com.veldetro.utility.helpers.Logger.errorTagged(TAG, taggedMessage);
        break;
      case DEBUG:
        com.veldetro.utility.helpers.Logger.debugTagged(TAG, taggedMessage);
        break;
      case VERBOSE:
        com.veldetro.utility.helpers.Logger.verboseTagged(TAG, taggedMessage);
        break;
      case WARN:
        com.veldetro.utility.helpers.Logger.logTagged(
                com.veldetro.utility.helpers.Logger.LogLevel.WARN,
                TAG, taggedMessage);
        break;
      // INFO, the only level without its own case, is logged here.
      default:
        com.veldetro.utility.helpers.Logger.infoTagged(TAG, taggedMessage);
        break;
    }
  }

  @Override
  public void logError(String tag, String message) {
    logMessage(LogLevel.ERROR, tag, message);
  }

  @Override
  public void logDebug(String tag, String message) {
    logMessage(LogLevel.DEBUG, tag, message);
  }

  @Override
  public void logErrorFor(Object requestor, String message) {
    // The requestor is ignored and TAG is used as the tag, so these messages show TAG twice.
    logMessage(LogLevel.ERROR, TAG, message);
  }

  @Override
  public void logDebugFor(Object requestor, String message) {
    logMessage(LogLevel.DEBUG, TAG, message);

  }

  public enum LogLevel {//Alpha ordered
    DEBUG, ERROR, INFO, VERBOSE, WARN //Alpha ordered
  }
}
