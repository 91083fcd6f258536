package com.renriza.mobilesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

// Internal class that makes the utility API calls and dispatches their responses to the listeners.
class Util implements HttpResponseListener {
    // HttpResponseListener implementation for utility API class
    @Override
    public void onResponseReceived(String tag, RenrizaHttpResponse response) {
        // The entry for this tag is removed before anything is checked, so each registered
        // callback is used at most once. If a second response arrives for the same tag, it finds
        // nothing and returns.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(tag);

        // Bail if there is something wrong with the callback, or the response.
        if ((response == null) || (callbackInfo == null) || (callbackInfo.getCallbackType() == null)) {
            return;
        }

        // Handle the response
        final int statusCode = response.getResponseCode();

        // Parse the JSON into POJOs and notify the callbacks.
        switch (callbackInfo.getCallbackType()) {
            // Only HTTP 200 counts as success. Any other status, including other 2xx codes, goes
            // to the failure branch with the body parsed as an ErrorResponse.
            case UTIL_GET_APP_VERSION_SUPPORT: {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    JsonObject json = response.getJsonResponse();
                    AppVersionSupportInfo appVersionSupportInfo = GsonUtils.getGson().fromJson(json, AppVersionSupportInfo.class);

                    RestApiResponseListener listener = callbackInfo.getCallback();
                    // instanceof is false for null, so a null or mismatched listener is skipped
                    // silently without any parsing.
                    if (listener instanceof UtilManager.OnAppVersionSupportRetrievalFinishedListener) {
                        ((UtilManager.OnAppVersionSupportRetrievalFinishedListener) listener).onAppVersionSupportRetrievalSucceeded(appVersionSupportInfo);
                    }
                } else {
                    // Pass back the JSON error object
                    ErrorResponse errorResponse;
                    RestApiResponseListener listener = callbackInfo.getCallback();
                    if (listener instanceof UtilManager.OnAppVersionSupportRetrievalFinishedListener) {
                        // The error body is parsed only when a matching listener exists to receive
                        // it.
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        ((UtilManager.OnAppVersionSupportRetrievalFinishedListener) listener).onAppVersionSupportRetrievalFailed(statusCode, errorResponse);
                    }
                }
            }
            break;

            case UTIL_GET_HUB_INFO: {
                final RestApiResponseListener listener = callbackInfo.getCallback();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (listener instanceof UtilManager.OnHubInfoRetrievalFinishedListener) {
                        // The hub info map is built only when there is a matching listener to hand
                        // it to.
                        HashMap<String, Object> map = JsonParseUtil.hubInfo(response.getJsonResponse());
                        ((UtilManager.OnHubInfoRetrievalFinishedListener) listener).onHubInfoRetrievalSucceeded(map);
                    }
                } else {
                    // Pass back the JSON error object
                    ErrorResponse errorResponse;
                    if (listener instanceof UtilManager.OnHubInfoRetrievalFinishedListener) {
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        ((UtilManager.OnHubInfoRetrievalFinishedListener) listener).onHubInfoRetrievalFailed(statusCode, errorResponse);
                    }

                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * The callback is stored before the request is sent, so a response arriving at once still
     * finds it. Unlike retrieveHubInfo, the entry is registered even for a null listener.
     */
    void retrieveAppVersionSupport(Locale locale, String tag, final UtilManager.OnAppVersionSupportRetrievalFinishedListener onAppVersionSupportRetrievalFinishedListener) {
        try {
            // Create callback that will get called when this request is finished.
            CallbackManager.getInstance().putCallback(tag, new CallbackInfo(RestApi.API.UTIL_GET_APP_VERSION_SUPPORT, onAppVersionSupportRetrievalFinishedListener));

            // Get the default locale if one wasn't given
            if (locale == null) {
                // UtilManager already substitutes the default locale, so this only matters for
                // other callers.
                locale = Locale.getDefault();
            }

            // Create request body with parameters
            JsonObject postBody = new JsonObject();
            String queryParamValue = HttpRequestManager.queryParameterValueForLocale(locale);
            postBody.add("locale", new JsonPrimitive(queryParamValue));
            postBody.addProperty("osType", "Android");
            postBody.addProperty("osVersion", Build.VERSION.RELEASE);
            postBody.addProperty("sdkVersion", "2.0.47");

            // Get app version and package name and send those up too...
            Context appContext = SdkConfig.getAppContext();
            // currentVersion and appId are added only when the context, the package manager and a
            // non-empty value are all available. Otherwise the request is still sent without them.
            if (appContext != null) {
                PackageManager packageManager = appContext.getPackageManager();
                if (packageManager != null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                        String appVersionName = packageInfo.versionName;
                        if ((appVersionName != null) && (!appVersionName.isEmpty())) {
                            postBody.addProperty("currentVersion", appVersionName);
                        }
                        String pkgName = packageInfo.packageName;
                        if ((pkgName != null) && (!pkgName.isEmpty())) {
                            postBody.addProperty("appId", pkgName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing package is logged and otherwise ignored; the request goes out
                        // without the app fields.
                        e.printStackTrace();
                    }
                }
            }

            // Execute the request and callback this (implements HttpResponseListener)
            HttpRequestManager.callApi(tag, RestApi.API.UTIL_GET_APP_VERSION_SUPPORT, null, postBody, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException err) {
            // The callback entry is removed before the listener is told, so a late HTTP response
            // cannot report a second result.
            err.printStackTrace();

            // Will make sure HttpResponse doesn't also call callback, in case it does later
            CallbackManager.getInstance().removeCallback(tag);

            // Code 0 with a null ErrorResponse marks a request that was never sent. This keeps it
            // distinct from any HTTP status.
            if (onAppVersionSupportRetrievalFinishedListener != null) {
                onAppVersionSupportRetrievalFinishedListener.onAppVersionSupportRetrievalFailed(0, null);
            }
        }
    }

    void retrieveHubInfo(String tag, final UtilManager.OnHubInfoRetrievalFinishedListener onHubInfoRetrievalFinishedListener) {
        try {
            // Create callback that will get called when this request is finished.
            if (onHubInfoRetrievalFinishedListener != null) {
                // With a null listener nothing is registered, so the eventual response hits the
                // null-callbackInfo check in onResponseReceived and is dropped.
                CallbackManager.getInstance().putCallback(tag, new CallbackInfo(RestApi.API.UTIL_GET_HUB_INFO, onHubInfoRetrievalFinishedListener));
            }

            // Execute the request and callback this (implements HttpResponseListener)
            HttpRequestManager.callApi(tag, RestApi.API.UTIL_GET_HUB_INFO, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException err) {
            err.printStackTrace();

            // Will make sure HttpResponse doesn't also call callback, in case it does later
            CallbackManager.getInstance().removeCallback(tag);

            // As above, 0 and null mean the request could not be issued.
            if (onHubInfoRetrievalFinishedListener != null) {
                onHubInfoRetrievalFinishedListener.onHubInfoRetrievalFailed(0, null);
            }
        }
    }
}
