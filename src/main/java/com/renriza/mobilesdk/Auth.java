/*
 * Builds JSON request bodies for account operations and sends them through
 * HttpRequestManager.callApi: login, logout, signup, forgot password, forgot username, change
 * password, OAuth code grant and current-user lookup. Login, logout and current-user requests hand
 * the response straight to a listener the caller supplies. The other calls first store the
 * caller's typed listener in CallbackManager under the request key, then pass this instance as the
 * HTTP listener. onResponseReceived later removes that entry and dispatches on the stored API type
 * to the matching success or failure method. Storing the entry must come before the call so that
 * it exists when the response arrives.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Properties;

/**
 * Per-request state lives in CallbackManager keyed by requestKey, and this class has only static
 * constants, so one instance can serve many requests in flight at once.
 */
class Auth implements HttpResponseListener, HttpRequestManager.RedirectListener {

    /**
     * These names are used as JSON field names and also as lookup keys into the signup Properties,
     * so a caller's property names must match them exactly.
     */
    private final static String KEY_USERNAME = "username";
    private final static String KEY_PASSWORD = "password";
    private final static String KEY_EMAIL = "email";
    private final static String KEY_FIRST_NAME = "firstName";
    private final static String KEY_LAST_NAME = "lastName";
    private final static String KEY_FULL_NAME = "fullName";
    private final static String KEY_ADDRESS = "address";
    private final static String KEY_EMAIL_LISTS = "emailLists";

    /**
     * Makes an API request to log in; the response goes to this instance.
     */
    void loginWithUsernamePassword(String requestKey, String username, String password) {
        // No CallbackManager entry is stored for login, so unless one exists under requestKey
        // already, onResponseReceived finds nothing and the response is not passed on.
        loginWithUsernamePassword(requestKey, username, password, this);
    }


    /**
     * Makes an API request to log in.
     * @param httpResponseListener receives the response
     */
    void loginWithUsernamePassword(String requestKey, String username, String password, HttpResponseListener httpResponseListener) {

        // On a request exception the stack trace is printed and the given listener receives a
        // null response.
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            // Gson's JsonPrimitive rejects a null String with a NullPointerException, and the
            // catch below handles only RenrizaHttpRequestException, so null credentials propagate
            // to the caller.
            jsonObject.add(KEY_USERNAME, new JsonPrimitive(username));
            jsonObject.add(KEY_PASSWORD, new JsonPrimitive(password));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_LOGIN, null, jsonObject, httpResponseListener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            // The listener may be null; then the failure is only printed.
            if (httpResponseListener != null) {
                httpResponseListener.onResponseReceived(requestKey, null);
            }
        }
    }

    /**
     * Makes an API request to log out.
     * @param httpResponseListener receives the response
     */
    void logout(String requestKey, HttpResponseListener httpResponseListener) {

        // As with login, a request exception is printed and the listener receives a null response.
        try {
            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_LOGOUT, null, null, httpResponseListener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            if (httpResponseListener != null) {
                httpResponseListener.onResponseReceived(requestKey, null);
            }
        }
    }

    /**
     * Sign up a new user
     */
    void signup(String requestKey, String username, String password, String email, Properties properties,
                AuthenticationManager.OnSignupFinishedListener onSignupFinishedListener) {
        // The request goes out only after the listener is stored; on a request exception that
        // entry is withdrawn and the failure is reported at once.
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            jsonObject.add(KEY_USERNAME, new JsonPrimitive(username));
            jsonObject.add(KEY_PASSWORD, new JsonPrimitive(password));
            jsonObject.add(KEY_EMAIL, new JsonPrimitive(email));
            // Every signup body carries newApi set to true, whatever the properties hold.
            jsonObject.add("newApi", new JsonPrimitive(true));
            // With null properties the body has only username, password, email and newApi.
            // Otherwise the four name and address fields are always present and default to an
            // empty string: for example, firstName="Ann" alone gives lastName "", fullName "" and
            // address "".
            if (properties != null) {
                jsonObject.add(KEY_FIRST_NAME, new JsonPrimitive(properties.getProperty(KEY_FIRST_NAME, "")));
                jsonObject.add(KEY_LAST_NAME, new JsonPrimitive(properties.getProperty(KEY_LAST_NAME, "")));
                jsonObject.add(KEY_FULL_NAME, new JsonPrimitive(properties.getProperty(KEY_FULL_NAME, "")));
                jsonObject.add(KEY_ADDRESS, new JsonPrimitive(properties.getProperty(KEY_ADDRESS, "")));

                // get is used instead of getProperty because getProperty returns null for values
                // that are not Strings, and email lists are stored as a List or an array.
                Object emailListsObj = properties.get(KEY_EMAIL_LISTS);
                // Any other type, or no entry, leaves emailLists out of the body; an accepted
                // value is converted to a JSON tree with the shared Gson instance.
                if (emailListsObj instanceof List || emailListsObj instanceof EmailSubscription[]) {
                    jsonObject.add(KEY_EMAIL_LISTS, GsonUtils.getGson().toJsonTree(emailListsObj));
                }
            }

            //Track that it is sent
            CallbackManager.getInstance().putCallback(requestKey, new CallbackInfo(RestApi.API.AUTH_SIGNUP,
                    onSignupFinishedListener));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_SIGNUP, null, jsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            // The direct failure uses code 0 and no ErrorResponse, whereas server replies go
            // through onResponseReceived with their real HTTP status.
            e.printStackTrace();

            //Clear the request so we do not track it, invoke failure directly.
            CallbackManager.getInstance().removeCallback(requestKey);

            if (onSignupFinishedListener != null) {
                onSignupFinishedListener.onSignupFailed(0, null);
            }
        }
    }

    /**
     * Redirect notices are ignored and no callback entry is touched.
     */
    @Override
    public void onRedirected(String redirectedUrl) {
        //Do nothing
    }

    /**
     * A 200 reply calls onInitiationSucceeded; any other code, or a request exception, calls
     * onInitiationFailed with no detail. Both username and email must be non-null.
     */
    void initiateForgotPassword(String requestKey, String username, String email,
                                AuthenticationManager.ForgotPasswordListener onForgotPasswordListener) {
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            jsonObject.add(KEY_USERNAME, new JsonPrimitive(username));
            jsonObject.add(KEY_EMAIL, new JsonPrimitive(email));

            //Track that it is sent
            CallbackManager.getInstance().putCallback(requestKey, new CallbackInfo(RestApi.API.AUTH_FORGOT_PASSWORD,
                    onForgotPasswordListener));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_FORGOT_PASSWORD, null, jsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();

            //Clear the request so we do not track it, invoke failure directly.
            CallbackManager.getInstance().removeCallback(requestKey);

            if (onForgotPasswordListener != null) {
                onForgotPasswordListener.onInitiationFailed();
            }
        }
    }

    /**
     * A server rejection reports its real status code and parsed body. A local request exception
     * is reported as 400 with a null ErrorResponse.
     */
    void changePassword(String requestKey, String oldPassword, String newPassword,
                        AuthenticationManager.ChangePasswordListener changePwdListener) {
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("oldPassword", new JsonPrimitive(oldPassword));
            jsonObject.add("newPassword", new JsonPrimitive(newPassword));

            //Track that it is sent
            CallbackManager.getInstance().putCallback(requestKey, new CallbackInfo(RestApi.API.AUTH_CHANGE_PASSWORD,
                    changePwdListener));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_CHANGE_PASSWORD, null, jsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();

            //Clear the request so we do not track it, invoke failure directly.
            CallbackManager.getInstance().removeCallback(requestKey);
            if (changePwdListener != null) {
                changePwdListener.onChangePasswordFailed(400, null);
            }
        }
    }

    /**
     * The body uses the snake_case keys client_id, response_type and redirect_uri. On success the
     * listener receives the code field of the reply.
     */
    void codeGrant(String requestKey, String clientId, String responseType, String redirectUri,
                   AuthenticationManager.CodeGrantListener codeGrantListener) {
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("client_id", new JsonPrimitive(clientId));
            jsonObject.add("response_type", new JsonPrimitive(responseType));
            jsonObject.add("redirect_uri", new JsonPrimitive(redirectUri));

            //Track that it is sent
            CallbackManager.getInstance().putCallback(requestKey, new CallbackInfo(RestApi.API.OAUTH_CODE_GRANT,
                    codeGrantListener));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.OAUTH_CODE_GRANT, null, jsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();

            //Clear the request so we do not track it, invoke failure directly.
            CallbackManager.getInstance().removeCallback(requestKey);
            if (codeGrantListener != null) {
                // A request exception is reported as 400, the same code a server rejection could
                // carry.
                codeGrantListener.onCodeGrantFailed(400);
            }
        }
    }

    /**
     * Only the email is sent. Success and failure reach the listener without a code or body.
     */
    public void initiateForgotUsername(String requestKey, String email,
                                       AuthenticationManager.ForgotUsernameListener onForgotUsernameListener) {
        try {
            //build json
            JsonObject jsonObject = new JsonObject();
            jsonObject.add(KEY_EMAIL, new JsonPrimitive(email));

            //Track that it is sent
            CallbackManager.getInstance().putCallback(requestKey, new CallbackInfo(RestApi.API.AUTH_FORGOT_USERNAME,
                    onForgotUsernameListener));

            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_FORGOT_USERNAME, null, jsonObject, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();

            //Clear the request so we do not track it, invoke failure directly.
            CallbackManager.getInstance().removeCallback(requestKey);

            if (onForgotUsernameListener != null) {
                onForgotUsernameListener.onInitiateForgotUsernameFailed();
            }
        }
    }


    /**
     * Get the information of current user
     * @param httpResponseListener
     */
    void retrieveCurrentUser(String requestKey, HttpResponseListener httpResponseListener) {

        // Unlike the other methods, a request exception here is only printed and the listener is
        // never called.
        try {
            //Make request
            HttpRequestManager.callApi(requestKey, RestApi.API.AUTH_GET_CUR_USER, null, null, httpResponseListener);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse renrizaHttpResponse) {
        // The entry is removed before anything else, so each requestKey is dispatched at most
        // once, and a repeated response for the same key finds nothing.
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(requestKey);


        // A null response, an unknown key, or an entry lacking a type or listener is dropped
        // silently; the entry has already been removed by then.
        if (renrizaHttpResponse != null && callbackInfo != null &&
                callbackInfo.getCallbackType() != null && callbackInfo.getCallback() != null) {

            // Only exactly 200 counts as success, so a 201 or 204 takes the failure branch.
            int responseCode = renrizaHttpResponse.getResponseCode();
            // API types with no case here, such as the login and logout types, pass through
            // without a callback.
            switch (callbackInfo.getCallbackType()) {
                case AUTH_SIGNUP :
                    if (responseCode == 200) {
                        ((AuthenticationManager.OnSignupFinishedListener) callbackInfo.getCallback()).onSignupSucceeded();
                    } else {
                        // Gson returns null for a null JSON element, so onSignupFailed can receive
                        // a null ErrorResponse when the reply has no body.
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(renrizaHttpResponse.getJsonResponse(),
                                ErrorResponse.class);
                        ((AuthenticationManager.OnSignupFinishedListener) callbackInfo.getCallback()).onSignupFailed(responseCode,
                                errorResponse);
                    }
                    break;

                // The forgot-password listener learns only whether the reply was 200; no code or
                // body is passed.
                case AUTH_FORGOT_PASSWORD:
                    AuthenticationManager.ForgotPasswordListener forgotPwdListener =
                            (AuthenticationManager.ForgotPasswordListener) callbackInfo.getCallback();
                    if (responseCode == 200) {
                        forgotPwdListener.onInitiationSucceeded();
                    } else {
                        forgotPwdListener.onInitiationFailed();
                    }
                    break;

                case AUTH_FORGOT_USERNAME:
                    AuthenticationManager.ForgotUsernameListener forgotUsernameListener =
                            (AuthenticationManager.ForgotUsernameListener) callbackInfo.getCallback();
                    if (responseCode == 200) {
                        forgotUsernameListener.onInitiateForgotUsernameSucceeded();
                    } else {
                        forgotUsernameListener.onInitiateForgotUsernameFailed();
                    }
                    break;

                case AUTH_CHANGE_PASSWORD:
                    if (responseCode == 200) {
                        ((AuthenticationManager.ChangePasswordListener) callbackInfo.getCallback()).onChangePasswordSucceeded();
                    } else {
                        ErrorResponse errorResponse = null;
                        // Without a JSON body the listener gets the status code and a null
                        // ErrorResponse.
                        if (renrizaHttpResponse.getJsonResponse() != null) {
                            errorResponse = GsonUtils.getGson().fromJson(renrizaHttpResponse.getJsonResponse(),
                                    ErrorResponse.class);
                        }
                        ((AuthenticationManager.ChangePasswordListener) callbackInfo.getCallback())
                                .onChangePasswordFailed(responseCode, errorResponse);
                    }
                    break;

                case OAUTH_CODE_GRANT:
                    if (responseCode == 200) {
                        JsonObject jsonResp = renrizaHttpResponse.getJsonResponse();
                        // A missing body or a missing code field yields "" rather than null. For
                        // example, {"code":"abc"} passes "abc" and {} passes "".
                        String code = jsonResp != null && jsonResp.get("code") != null
                                ? jsonResp.get("code").getAsString() : "";
                        ((AuthenticationManager.CodeGrantListener) callbackInfo.getCallback())
                                .onCodeGrantSucceeded(code);
                    } else {
                        ((AuthenticationManager.CodeGrantListener) callbackInfo.getCallback())
                                .onCodeGrantFailed(responseCode);
                    }
                    break;
            }
        }
    }
}
