/*
 * Maps each scheduler operation onto one RestApi.API endpoint through HttpRequestManager.callApi.
 * The caller's request key and listener pass through unchanged so the reply can be matched to its
 * request. Path values go in a String array, and request bodies are JSON built from a Scheduler by
 * Gson or by hand. Any RenrizaHttpRequestException from callApi is printed and not rethrown, so
 * callers get no error back from these methods.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class Schedulers {

    void addScheduler(String requestKey, Scheduler scheduler, HttpResponseListener listener) {
        try {
            // Serialises the Scheduler's Gson-mapped fields into the body. getAsJsonObject throws
            // if the result is not an object, for example JSON null from a null scheduler, and
            // that exception is not caught here.
            JsonObject body = GsonUtils.getGson().toJsonTree(scheduler).getAsJsonObject();
            HttpRequestManager.callApi(requestKey, RestApi.API.SCHEDULERS_ADD, null, body, listener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void deleteSchedulerById(String requestKey, String schedulerId, HttpResponseListener listener) {
        try {
            HttpRequestManager.callApi(requestKey, RestApi.API.SCHEDULERS_DELETE_BY_ID, new String[]{schedulerId}, null, listener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void retrieveSchedulerById(String requestKey, String schedulerId, HttpResponseListener listener) {
        try {
            HttpRequestManager.callApi(requestKey, RestApi.API.SCHEDULERS_GET_BY_ID, new String[]{schedulerId}, null, listener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void retrieveSchedulerList(String requestKey, String deviceId, HttpResponseListener listener) {
        try {
            // The list endpoint takes the device id in the body rather than in the path.
            JsonObject body = new JsonObject();
            body.add("deviceId", new JsonPrimitive(deviceId));
            HttpRequestManager.callApi(requestKey, RestApi.API.SCHEDULERS_LIST, null, body, listener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    void updateSchedulerById(String requestKey, String schedulerId, Scheduler scheduler, HttpResponseListener listener) {
        try {
            JsonObject body = GsonUtils.getGson().toJsonTree(scheduler).getAsJsonObject();
            HttpRequestManager.callApi(requestKey, RestApi.API.SCHEDULERS_UPDATE_BY_ID, new String[]{schedulerId}, body, listener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }


}
