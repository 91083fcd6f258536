/*
 * Requests the role catalogue from the server and turns the reply into the shared role list.
 * retrieveRoles registers the listener with CallbackManager under the request id, then sends the
 * request with this object as the response handler. onResponseReceived takes the entry back out by
 * the same id, parses the items array, stores and sorts the roles in AccessControlManager, and
 * reports success or failure to the listener. A request that cannot be sent is reported at once
 * with status 0.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class AccessControl implements HttpResponseListener {

    @Override
    public void onResponseReceived(String requestId, RenrizaHttpResponse response) {

        // Removing the entry rather than reading it means each request id is answered once. A
        // reply with no registered entry, or a null response, is dropped without calling anyone.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestId);
        if (response == null || callbackInfo == null) return;

        RestApi.API callbackType = callbackInfo.getCallbackType();
        if (callbackType == null) return;

        int responseCode = response.getResponseCode();

        switch (callbackType) {
            case ACCESS_CONTROL_GET_ROLES:
                if (responseCode == 200) {
                    try {
                        JsonObject items = response.getJsonResponse();
                            LogUtils.println("------- ACCESS_CONTROL_GET_ROLES");
                        // create type for array list of AccessControlRole's
                        Type t = new TypeToken<ArrayList<AccessControlRole>>() {}.getType();
                        // A 200 reply without an items array skips the success block and falls
                        // through to the invalidResponse report below.
                        JsonArray jsonObject = items.getAsJsonArray("items");
                        if (jsonObject != null) {
                            List<AccessControlRole> rolesList = GsonUtils.getGson().fromJson(jsonObject,t);
                            // The manager keeps this same list object, so the sort below reorders
                            // the stored roles too.
                            AccessControlManager.getInstance().setRoleList(rolesList);
                            // sort role list by its sort key
                            Collections.sort(rolesList, new Comparator<AccessControlRole>() {
                                @Override
                                public int compare(AccessControlRole role1, AccessControlRole role2) {
                                    String s1 = role1.getSort();
                                    String s2 = role2.getSort();
                                    // Sort keys are strings, so the order is lexicographic: "10"
                                    // comes before "9".
                                    return s1.compareTo(s2);
                                }
                            });

                            LogUtils.println("------- number or roles: " + rolesList.size());
                            if (!rolesList.isEmpty()) {
                                LogUtils.println("------- status or first role: " + AccessControlManager.getInstance().getRoleList().get(0).getStatus().getValue());
                            }


                            if (callbackInfo.getCallback() != null) {
                                AccessControlManager.AccessControlRolesListener listener = (AccessControlManager.AccessControlRolesListener)callbackInfo.getCallback();
                                listener.onRolesRetrievalSucceeded();
                            }
                            // Returning here keeps the success path from also reaching the failure
                            // report.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached for a 200 reply that could not be used. The listener gets 500 and a
                    // single error whose description is the raw JSON body, when that body can be
                    // turned into text.
                    if (callbackInfo.getCallback() != null) {
                        Error error = new Error();
                        error.setCode("invalidResponse");
                        error.setField("json");
                        try {
                            JsonObject jsonObject = response.getJsonResponse();
                            String description = jsonObject.toString();
                            error.setDescription(description);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        ArrayList<Error> errorList = new ArrayList<Error>();
                        errorList.add(error);
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setErrors(errorList);
                        AccessControlManager.AccessControlRolesListener listener = (AccessControlManager.AccessControlRolesListener)callbackInfo.getCallback();
                        listener.onRolesRetrievalFailed(500, errorResponse);
                    }
                } else {
                    if (callbackInfo.getCallback() != null) {
                        // For any other status code the body is read as an ErrorResponse, and the
                        // server's code is passed through unchanged.
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        AccessControlManager.AccessControlRolesListener listener = (AccessControlManager.AccessControlRolesListener)callbackInfo.getCallback();
                        listener.onRolesRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;
            default:
                break;
        }
    }

    void retrieveRoles(String requestId, AccessControlManager.AccessControlRolesListener accessControlRolesListener) {
        try {
            // The callback is registered before the call so that the response can find it by
            // request id.
            CallbackManager.getInstance().putCallback(requestId, new CallbackInfo(RestApi.API.ACCESS_CONTROL_GET_ROLES, accessControlRolesListener));

            JsonObject jsonObject = new JsonObject();
            String localeString = HttpRequestManager.queryParameterValueForLocale(Locale.getDefault());
            jsonObject.add("locale", new JsonPrimitive(localeString));
            // includeInactive is sent as the string "true", so inactive roles come back as well
            // and are told apart through their status.
            jsonObject.addProperty("includeInactive", "true");
            HttpRequestManager.callApi(requestId, RestApi.API.ACCESS_CONTROL_GET_ROLES, null,
                    jsonObject, this);

        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            // Dropping the entry means a request that never went out leaves no callback behind.
            // Status 0 with no ErrorResponse marks a local failure.
            CallbackManager.getInstance().removeCallback(requestId);
            if (accessControlRolesListener != null) {
                accessControlRolesListener.onRolesRetrievalFailed(0, null);
            }
        }
    }

}
