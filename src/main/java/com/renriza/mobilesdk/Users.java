/*
 * Sends the current-user REST requests and turns their responses into listener calls. Each request
 * method first registers a CallbackInfo under its request key with CallbackManager, and only then
 * calls HttpRequestManager.callApi with this object as the response listener, so the response
 * handler can look the callback up by key. onResponseReceived removes that entry, switches on the
 * API type stored in it, and parses the JSON body with Gson. It then updates shared state where
 * needed, namely the AuthenticationManager current user or the UsersManager subscription list, and
 * calls the matching success or failure method. Only HTTP 200 counts as success.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * This class handles REST API requests for users. Each REST API call forms an HTTP request
 * and sends it to the server. This class also processes the HTTP responses and provides results
 * back to the applications that have made API requests.
 */
class Users implements HttpResponseListener {

    /**
     * Key of the CallbackInfo property that carries the caller's choice to refresh the
     * AuthenticationManager user. It is stored as the string "true" or "false".
     */
    private static final String CALLBACK_PROPERTY_KEY_UPDATE_CURRENT_USER = "updateCurrentUser";
    private static final String CALLBACK_PROPERTY_VALUE_TRUE = "true";
    private static final String CALLBACK_PROPERTY_VALUE_FALSE = "false";


    /**
     * Each request key is answered at most once, because the callback is removed on lookup. A
     * second response for the same key finds nothing and is dropped.
     */
    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse response) {
        // Remove the relevant callback from the CallbackManager.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);
        // A null response, an unknown key or an entry without an API type ends processing here
        // without notifying any listener.
        if(response == null || callbackInfo == null || callbackInfo.getCallbackType() == null) {
            return;
        }

        int responseCode = response.getResponseCode();
        // In each case below the listener is cast to the interface of that API type. The listener
        // registered for a request must therefore implement that interface, or the cast throws
        // ClassCastException.
        RestApiResponseListener listener = callbackInfo.getCallback();

        // Process the response.
        switch(callbackInfo.getCallbackType()) {
            case USERS_CURRENT:
                // Any other code, for example 204 or 401, goes to the failure branch.
                if(responseCode == 200) {
                    JsonObject jsonResponse = response.getJsonResponse();
                    // renrizaUser may come out null if the body is absent. The code below checks
                    // for null before using it.
                    RenrizaUser renrizaUser = GsonUtils.getGson().fromJson(jsonResponse,
                                RenrizaUser.class);

                    //If applications specified "false" as updateCurrentUser, the SDK
                    //will not attempt to update the Authentication Manager with the current user.
                    String updateCurrentUser = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_UPDATE_CURRENT_USER);
                    // The property is "true" only when retrieveCurrentUser was asked to update the
                    // current user. The one-argument UsersManager overload always asks for it.
                    if(updateCurrentUser != null && updateCurrentUser.equals(CALLBACK_PROPERTY_VALUE_TRUE)) {
                        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
                        // Without an AuthenticationManager instance, control falls through to the
                        // plain path, which reports the parsed user unchanged.
                        if(authenticationManager != null) {
                            RenrizaUser currentUser = authenticationManager.getCurrentUser();
                            // When no current user exists yet, an empty one is stored and then
                            // read back, so the update below applies to the instance the manager
                            // actually holds.
                            if(currentUser == null) {
                                currentUser = new RenrizaUser(null);
                                authenticationManager.setCurrentUser(currentUser);
                                currentUser = authenticationManager.getCurrentUser();
                            }
                            // Merges the parsed fields into the existing current-user object, so
                            // references held elsewhere see them. The listener then receives that
                            // manager-held user, not the parsed copy.
                            if(renrizaUser != null) {
                                // Update the current user.
                                currentUser.updateWithUserFromGson(renrizaUser);
                            }

                            // Notify the application that the retrieval has succeeded.
                            UsersManager.OnUserRetrievalFinishedListener callback =
                                    (UsersManager.OnUserRetrievalFinishedListener) listener;
                            if(callback != null) {
                                callback.onUserRetrievalSucceeded(currentUser);
                            }
                            // Returning here keeps the listener from being notified a second time
                            // by the plain path below.
                            return;
                        }
                    }

                    // Notify the application that the retrieval has succeeded.
                    UsersManager.OnUserRetrievalFinishedListener callback =
                            (UsersManager.OnUserRetrievalFinishedListener) listener;
                    if(callback != null) {
                        // The listener receives the freshly parsed user, which may be null, and
                        // shared state is left unchanged.
                        callback.onUserRetrievalSucceeded(renrizaUser);
                    }
                    return;
                }
                else {
                    ErrorResponse errorResponse = null;
                    // The error body is parsed only when JSON is present. Otherwise the listener
                    // gets a null ErrorResponse with the status code.
                    if(response.getJsonResponse() != null) {
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(),
                                ErrorResponse.class);
                    }

                    // Notify the application that the retrieval failed.
                    UsersManager.OnUserRetrievalFinishedListener callback =
                            (UsersManager.OnUserRetrievalFinishedListener) listener;
                    if(callback != null) {
                        callback.onUserRetrievalFailed(responseCode, errorResponse);
                    }
                    return;
                }
            case USERS_CURRENT_UPDATE:
                // No body is parsed on this API, whether the call succeeds or fails.
                if(responseCode == 200) {

                    // Notify the application that the update succeeded.
                    UsersManager.OnUserUpdateListener callback =
                            (UsersManager.OnUserUpdateListener) listener;
                    if(callback != null) {
                        callback.onUserUpdateSucceeded();
                    }
                    return;
                }
                else {
                    // Notify the application that the update failed.
                    UsersManager.OnUserUpdateListener callback =
                            (UsersManager.OnUserUpdateListener) listener;
                    if(callback != null) {
                        // Update failures always pass a null ErrorResponse, even when the server
                        // sent a body.
                        callback.onUserUpdateFailed(responseCode, null);
                    }
                    return;
                }
            // Sending and resending the verification share one handler and both report through
            // EmailVerificationListener.
            case USERS_CURRENT_EMAIL_VERIFY:
            case USERS_CURRENT_EMAIL_VERIFY_RESEND:
                if(responseCode == 200) {

                    // Notify the application.
                    UsersManager.EmailVerificationListener callback =
                            (UsersManager.EmailVerificationListener) listener;
                    if(callback != null) {
                        callback.onEmailVerificationSucceeded();
                    }
                    return;
                }
                else {
                    ErrorResponse errorResponse = null;
                    if(response.getJsonResponse() != null) {
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(),
                                ErrorResponse.class);
                    }
                    // Notify the application.
                    UsersManager.EmailVerificationListener callback =
                            (UsersManager.EmailVerificationListener) listener;
                    if(callback != null) {
                        callback.onEmailVerificationFailed(responseCode, errorResponse);
                    }
                    return;
                }
            case USERS_GET_EMAIL_SUBSCRIPTION_LIST:
                // Read once before the status check, because both branches below use it.
                JsonObject jsonResponse = response.getJsonResponse();

                if (responseCode == 200) {
                    // A TypeToken is needed because the generic element type is erased at runtime,
                    // and Gson needs it to build EmailSubscription objects instead of generic
                    // maps.
                    Type emailSubscriptionListElementType = new TypeToken<ArrayList<EmailSubscription>>() {
                    }.getType();

                    // When there is no body or no "items" field, the cached list is kept as it
                    // was, yet success is still reported.
                    if (jsonResponse != null && jsonResponse.get("items") != null) {
                        List<EmailSubscription> emailSubscriptionList =
                                GsonUtils.getGson().fromJson(jsonResponse.get("items"),
                                        emailSubscriptionListElementType);

                        // Replaces the list object held by UsersManager rather than refilling it.
                        // Callers still holding the previous list reference will not see the new
                        // entries.
                        UsersManager.getInstance().setEmailSubscriptionList(emailSubscriptionList);
                    }

                    // Notify the application that the email subscription list retrieval succeeded.
                    UsersManager.EmailSubscriptionListListener callback =
                            (UsersManager.EmailSubscriptionListListener) listener;
                    if(callback != null) {
                        callback.onEmailSubscriptionListRetrievalSucceeded();
                    }
                    return;
                }
                else {
                    ErrorResponse errorResponse = null;
                    if(jsonResponse != null) {
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(),
                                ErrorResponse.class);
                    }

                    // Notify the application that the email subscription list retrieval failed.
                    UsersManager.EmailSubscriptionListListener callback =
                            (UsersManager.EmailSubscriptionListListener) listener;
                    if(callback != null) {
                        callback.onEmailSubscriptionListRetrievalFailed(responseCode, errorResponse);
                    }
                    return;
                }
            case USERS_EMAIL_SUBSCRIBE:
                if(responseCode == 200) {
                    // The response body is not read here. The subscription is rebuilt from the
                    // JSON that updateCurrentUserEmailSubscription saved under "subscription_str"
                    // when the request was made.
                    String subscription_str = callbackInfo.getProperty("subscription_str");
                    EmailSubscription emailSubscription =
                            GsonUtils.getGson().fromJson(subscription_str, EmailSubscription.class);
                    List<EmailSubscription> emailSubscriptionList =
                            UsersManager.getInstance().getEmailSubscriptionList();

                    // Nothing in the cache is touched if the saved JSON yields null or no list is
                    // cached. Success is reported either way.
                    if (emailSubscription != null && emailSubscriptionList != null) {
                        for (int i = 0; i < emailSubscriptionList.size(); i++) {
                            if (emailSubscription.getName() != null &&
                                emailSubscription.equals(emailSubscriptionList.get(i).getName())) {
                                UsersManager.getInstance().getEmailSubscriptionList().set(i,
                                        emailSubscription);
                            }
                        }
                    }

                    // Notify the application that the update succeeded.
                    UsersManager.EmailSubscriptionUpdateListener callback =
                            (UsersManager.EmailSubscriptionUpdateListener) listener;
                    if(callback != null) {
                        callback.onEmailSubscriptionUpdateSucceeded();
                    }
                    return;
                }
                else {
                    ErrorResponse errorResponse = null;
                    // Same pattern as the other failures: the ErrorResponse is parsed only from a
                    // non-null JSON body.
                    if(response.getJsonResponse() != null) {
                        errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(),
                                ErrorResponse.class);
                    }

                    // Notify the application that the update failed.
                    UsersManager.EmailSubscriptionUpdateListener callback =
                            (UsersManager.EmailSubscriptionUpdateListener) listener;
                    if(callback != null) {
                        callback.onEmailSubscriptionUpdateFailed(responseCode, errorResponse);
                    }
                    return;
                }
            // API types not handled here are ignored, and no listener is called.
            default:
                return;
        }
    }


    /**
     * Sends no arguments and no body. If callApi throws, the method returns without calling the
     * listener.
     */
    void resendEmailVerification(String requestKey, UsersManager.EmailVerificationListener listener) {
        // Record the listener in the CallbackManager.
        CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.USERS_CURRENT_EMAIL_VERIFY_RESEND,
                listener);
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        try {
            HttpRequestManager.callApi(requestKey, RestApi.API.USERS_CURRENT_EMAIL_VERIFY_RESEND, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            return;
        }
    }


    /**
     * Always asks for the AuthenticationManager user to be updated, with a null token and a null
     * authError.
     */
    void retrieveCurrentUser(String requestKey, UsersManager.OnUserRetrievalFinishedListener listener) {
        retrieveCurrentUser(requestKey, null, null, true, listener);
    }

    /**
     * token and authError are passed to callApi unchanged. updateCurrentUser only decides what
     * happens when the response arrives.
     */
    void retrieveCurrentUser(String requestKey, String token, String authError,
                             boolean updateCurrentUser,
                             UsersManager.OnUserRetrievalFinishedListener listener) {

        // The choice is saved on the callback because onResponseReceived sees only the request key
        // and the stored CallbackInfo, not these arguments.
        CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.USERS_CURRENT, listener);

        // Record whether the application wishes to update the Authentication Manager current user.
        callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_UPDATE_CURRENT_USER,
                updateCurrentUser ? CALLBACK_PROPERTY_VALUE_TRUE : CALLBACK_PROPERTY_VALUE_FALSE);

        // Save the callback info using the request key.
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        try {
            HttpRequestManager.callApi(requestKey, token, authError, RestApi.API.USERS_CURRENT, null,
                    null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // Unlike the other request methods, a request failure here is reported to the
            // listener. It gets code 0, which is not an HTTP status, and a null ErrorResponse.
            if(listener != null) {
                listener.onUserRetrievalFailed(0, null);
            }
        }
    }


    void retrieveCurrentUserEmailSubscriptionList(String requestKey,
                                                  UsersManager.EmailSubscriptionListListener listener) {
        // Record the listener in the CallbackManager.
        CallbackInfo callbackInfo
                = new CallbackInfo(RestApi.API.USERS_GET_EMAIL_SUBSCRIPTION_LIST, listener);
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        try {
            HttpRequestManager.callApi(requestKey, RestApi.API.USERS_GET_EMAIL_SUBSCRIPTION_LIST, null, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // The failure is only printed, and the listener is not called.
            e.printStackTrace();
            return;
        }
    }


    /**
     * userId and emailVerificationToken are sent as the "userId" and "token" properties of the
     * JSON body.
     */
    void sendEmailVerification(String requestKey, String userId, String emailVerificationToken,
                               UsersManager.EmailVerificationListener listener) {
        // Record the listener in the CallbackManager.
        CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.USERS_CURRENT_EMAIL_VERIFY, listener);
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        UsersManager.getInstance().getCurrentUser();

        JsonObject putParameters = new JsonObject();
        putParameters.addProperty("userId", userId);
        putParameters.addProperty("token", emailVerificationToken);

        try {
            HttpRequestManager.callApi(requestKey, RestApi.API.USERS_CURRENT_EMAIL_VERIFY, null,
                    putParameters, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            return;
        }
    }


    /**
     * The body is the current user serialized at the moment of this call, so later changes to that
     * object are not sent.
     */
    void updateCurrentUser(String requestKey, UsersManager.OnUserUpdateListener listener) {
        // Record the listener in the CallbackManager.
        CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.USERS_CURRENT_UPDATE, listener);
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        RenrizaUser currentUser = UsersManager.getInstance().getCurrentUser();

        try {
            // A current user must exist. Gson turns null into JsonNull, which getAsJsonObject
            // rejects with IllegalStateException.
            HttpRequestManager.callApi(requestKey, RestApi.API.USERS_CURRENT_UPDATE, null,
                    GsonUtils.getGson().toJsonTree(currentUser).getAsJsonObject(), this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            return;
        }

    }


    void updateCurrentUserEmailSubscription(String requestKey, EmailSubscription emailSubscription,
                                            UsersManager.EmailSubscriptionUpdateListener listener) {
        // A null subscription returns before any callback is registered, so the listener is never
        // called.
        if (emailSubscription == null) {
            return;
        }

        // Record the listener in the CallbackManager.
        CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.USERS_EMAIL_SUBSCRIBE, listener);
        // Serialized once and used twice: as the request body, and as the "subscription_str"
        // string that the USERS_EMAIL_SUBSCRIBE response handler parses back.
        JsonObject putParameters =
                GsonUtils.getGson().toJsonTree(emailSubscription,EmailSubscription.class).getAsJsonObject();
        callbackInfo.setProperty("subscription_str",
                GsonUtils.getGson().toJson(putParameters));
        CallbackManager.getInstance().putCallback(requestKey, callbackInfo);

        try {
            // The subscription name goes into the one-element string array argument of callApi,
            // next to the JSON body.
            HttpRequestManager.callApi(requestKey, RestApi.API.USERS_EMAIL_SUBSCRIBE,
                    new String[] {emailSubscription.getName()}, putParameters, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // As with the list retrieval, a request failure is printed and the listener is not
            // called.
            e.printStackTrace();
            return;
        }
    }


}
