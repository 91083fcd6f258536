/*
 * Builds activity log items and sends them through a shared REST client, reporting bad input to a
 * listener. sendLog tags each item with a key from generateKey and passes it to
 * ActivityLog.sendLog along with the listener. sendNotificationDeviceTokenFailure checks its
 * inputs in a fixed order, reports the first bad one through callListenerForBadParameter and
 * stops. Otherwise it builds an ISSUE item in the notification category with client app details
 * and sends it.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogManager extends RequestTracker {
    /**
     * Callback contract for a log post; ActivityLogHelper implements it to print failures.
     */
    public interface LogPostListener extends RestApiResponseListener {
        void onLogPostFailed(int statusCode, ErrorResponse errorResponse);
        void onLogPostSucceeded();
    }

    private static final ActivityLogManager activityLogManager = new ActivityLogManager();
    private static final ActivityLog activityLogRestApi = new ActivityLog();

    /**
     * Reports a failure with status 0 and a single Error whose field names the bad parameter; it
     * does nothing for a null listener or an empty name.
     */
    private static void callListenerForBadParameter(String parameterName, LogPostListener listener) {
        if (listener == null) {
            return;
        }

        if ((parameterName == null) || (parameterName.isEmpty()) ) {
            return;
        }

        Error error = new Error();
        error.setCode("sendActivityLogFailed");
        error.setField(parameterName);
        error.setDescription("Invalid or missing parameter value.");

        List<Error> errors = new ArrayList<>();
        errors.add(error);

        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrors(errors);

        listener.onLogPostFailed(0, errorResponse);
    }

    public static void sendLog(LogItem log, LogPostListener listener) {
        String key = generateKey();
        activityLogRestApi.sendLog(key, log, listener);
    }

    static void sendNotificationDeviceTokenFailure(String action, String descr,
                                                            String errMessage,
                                                            RenrizaUser user,
                                                            LogPostListener listener) {

        // Inputs are checked in order (action, then description, then user), so only the first
        // missing value is reported.
        if ( (action == null) || (action.isEmpty()) ) {
            if (listener != null) {
                callListenerForBadParameter("action", listener);
            }
            return;
        }
        if ( (descr == null) || (descr.isEmpty()) ) {
            if (listener != null) {
                callListenerForBadParameter("description", listener);
            }
            return;
        }

        // the user alias is required; fall back to the username when the alias is missing
        String userAlias;
        if (user == null) {
            if (listener != null) {
                callListenerForBadParameter("userAlias", listener);
            }
            return;
        }

        // An empty alias falls back to the username; if both are empty, the failure is reported
        // under userAlias.
        userAlias = user.getAlias();
        if ( (userAlias == null) || (userAlias.isEmpty()) ) {
            userAlias = user.getUsername();
            if ( (userAlias == null) || (userAlias.isEmpty()) ) {
                if (listener != null) {
                    callListenerForBadParameter("userAlias", listener);
                }
                return;
            }
        }

        LogItem log = new LogItem();
        log.setUserAlias(userAlias);
        log.setLogType(LogItem.LogType.ISSUE);
        log.setCategory("notification");
        log.setAction(action);
        log.setCode("action_result_failed");
        log.setDescr(descr);
        if ( (errMessage != null) && (!errMessage.isEmpty()) ) {
            log.setData2(errMessage);
        }
        // Client details are optional: without a context or package manager the log is sent
        // without them, and a lookup failure skips only the version and id.
        Context context = SdkConfig.getAppContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    log.setClientAppName(applicationInfo.loadLabel(packageManager).toString());
                }
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    if ( (versionName != null) && (!versionName.isEmpty()) ) {
                        log.setClientAppVersion(versionName);
                    }
                    String packageName = packageInfo.packageName;
                    if ( (packageName != null) && (!packageName.isEmpty()) ) {
                        log.setClientAppId(packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        sendLog(log, listener);
    }
}
