/*
 * Adapts the network framework's logging interface to the app's loggers. Verbose and debug
 * messages go to Logger at the same level, and warnings go at info level. Info and exception
 * messages are written at error level to both LogKt and Logger, and exceptions are also passed to
 * LogKt.logException. Error codes are matched against OAuthErrorCode values and, on a match, sent
 * to the crash reporter as an OAuthError.
 */
package myq.sdk.common.misc.communication.network;

import android.util.Log;

import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.errors.OAuthError;

public class NetworkLogger implements com.veldetro.network.framework.NetworkLogger {
        @Override
        public void logVerbose(String tag, String message) {
            Logger.verboseTagged(tag, message);
        }

        @Override
        public void logInfo(String tag, String message) {
            LogKt.log(Log.ERROR, tag, message);
            Logger.errorTagged(tag,message);
        }

        @Override
        public void logDebug(String tag, String message) {
            Logger.debugTagged(tag,message);
        }

        @Override
        public void logWarning(String tag, String message) {
            Logger.infoTagged(tag,message);
        }

        @Override
        public void logException(String tag, String message, Exception exception) {
            logInfo(tag, message);
            LogKt.logException(exception);
        }
        @Override
    public void logError(String ecode, Throwable exception) {
            OAuthError error = null;
            // Linear scan that stops at the first constant whose value equals the code. A code
            // matching no constant leaves error null, so nothing is reported.
            for (OAuthError.OAuthErrorCode oerror : OAuthError.OAuthErrorCode.values()) {
                if (oerror.getValue().equals(ecode)) {
                    error = new OAuthError(oerror, exception);
                    break;
                }
            }
            if(error != null){
                MyQTools.getCrashlytics().onApiError(error);
            }
    }

    }
