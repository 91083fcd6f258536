/*
 * Posts log entries to the server and reports the outcome to a LogPostListener. sendLog registers
 * the listener under the request id, turns the LogItem into a JSON tree with Gson and hands the
 * call to its own request executor. onResponseReceived later removes the entry by the same id. It
 * then calls success on status 200, or failure with the parsed ErrorResponse otherwise.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

public class ActivityLog implements HttpResponseListener {

    private final HttpRequestExecutorService executorService = new HttpRequestExecutorService(1, 200L);

    @Override
    public void onResponseReceived(String requestId, RenrizaHttpResponse response) {
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestId);

        // Without a listener nothing was registered, so the reply for that request finds no entry
        // and is dropped here.
        if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null || callbackInfo.getCallback() == null) return;

        RestApi.API callbackType = callbackInfo.getCallbackType();

        int responseCode = response.getResponseCode();

        switch (callbackType) {
            case ACTIVITY_LOG_ENTRIES:
                if (responseCode == 200) {
                    LogUtils.println("ActivityLog - onResponseReceived.responseCode = " + responseCode);
                    ActivityLogManager.LogPostListener logPostListener = (ActivityLogManager.LogPostListener) callbackInfo.getCallback();
                    logPostListener.onLogPostSucceeded();

                } else {
                    LogUtils.println("ActivityLog - onResponseReceived.responseCode = " + responseCode);
                    ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                    LogUtils.println("ActivityLog - onResponseReceived.errorResponse = " + errorResponse);
                    ActivityLogManager.LogPostListener logPostListener = (ActivityLogManager.LogPostListener) callbackInfo.getCallback();
                    logPostListener.onLogPostFailed(responseCode, errorResponse);
                }
                break;

            default:
                break;
        }
    }

    public void sendLog(String requestId, LogItem logItem, ActivityLogManager.LogPostListener logPostListener) {
        try {
            // A null listener makes this a fire-and-forget post: the request still goes out, but
            // no callback is stored.
            if (logPostListener != null) {
                CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.ACTIVITY_LOG_ENTRIES,
                        logPostListener);
                CallbackManager.getInstance().putCallback(requestId, callbackInfo);
            }

            JsonObject parameterMap = (JsonObject)GsonUtils.getGson(false).toJsonTree(logItem);
            executorService.callApi(requestId, null, null,
                    RestApi.API.ACTIVITY_LOG_ENTRIES, null,
                    parameterMap, null, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
