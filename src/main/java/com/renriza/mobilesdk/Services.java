/*
 * Sends the services REST calls for prepay products, full service status, subscription products
 * and free-trial activation, and routes each reply to the listener that asked for it. Each request
 * method first stores a CallbackInfo holding the API type and listener under the session id in
 * CallbackManager, then calls HttpRequestManager.callApi with this object as the response
 * listener. onResponseReceived removes that entry by session id and switches on its API type to
 * parse the JSON and call the matching listener method. Subscription product lists are also handed
 * to ServicesManager. The callback has to be stored before the call, because the reply finds its
 * listener only through that entry.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Services implements HttpResponseListener {

    /**
     * Serves both as the CallbackInfo property key that carries the device id to the response
     * handler and as the deviceId field name in the trial activation body.
     */
    private static final String CALLBACK_PROPERTY_KEY_DEVICE_ID = "deviceId";
    private static final String CALLBACK_PROPERTY_KEY_PRODUCT_ID = "productId";

    /**
     * The device id is stored on the callback so the success path can report which device was
     * activated; the JSON body carries both deviceId and productId.
     */
    void activateTrial(String sessionId, String deviceId, String productId, ServicesManager.TrialActivationListener trialActivationListener) {
        try {
            CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.SERVICE_ACTIVATE_FREE_TRIAL, trialActivationListener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(sessionId, callbackInfo);

            JsonObject body = new JsonObject();
            body.add(CALLBACK_PROPERTY_KEY_DEVICE_ID, new JsonPrimitive(deviceId));
            body.add(CALLBACK_PROPERTY_KEY_PRODUCT_ID, new JsonPrimitive(productId));
            HttpRequestManager.callApi(sessionId, RestApi.API.SERVICE_ACTIVATE_FREE_TRIAL, null, body, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored callback is removed before anything is checked, so it is consumed even when the
     * response is null. A null response, a missing callback or a missing type ends handling with
     * no listener call.
     */
    @Override
    public void onResponseReceived(String sessionId, RenrizaHttpResponse response) {
        CallbackInfo callbackInfo = CallbackManager.getInstance().removeCallback(sessionId);
        if (response == null || callbackInfo == null || callbackInfo.getCallbackType() == null) {
            return;
        }

        int responseCode = response.getResponseCode();

        // Only the listed API types are handled; any other type leaves the switch without calling
        // a listener.
        switch (callbackInfo.getCallbackType()) {
            case SERVICES_PRODUCTS:
                String deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                List<AvailablePrepayProduct> prepayProductList = null;
                // Success here depends on HTTP 200 alone; a body without a "list" array still
                // counts as success and passes null to onRetrievalSucceeded.
                if (responseCode == 200) {
                    JsonObject responseObj = response.getJsonResponse();
                    if (responseObj != null && responseObj.has("list")) {
                        Type listType = new TypeToken<ArrayList<AvailablePrepayProduct>>(){}.getType();
                        prepayProductList = GsonUtils.getGson().fromJson(responseObj.get("list"), listType);
                        LogUtils.println("----- size of productList for device " + deviceId + ": " + (prepayProductList != null ? prepayProductList.size() : 0));
                    }

                    RestApiResponseListener callback = callbackInfo.getCallback();
                    if (callback != null) {
                        // The listener is called only when it is an
                        // AvailablePrepayProductsListener; a listener of another type receives
                        // nothing.
                        if (callback instanceof ServicesManager.AvailablePrepayProductsListener) {
                            ((ServicesManager.AvailablePrepayProductsListener) callback).onRetrievalSucceeded(prepayProductList);
                        }
                    }
                } else {
                    RestApiResponseListener callback = callbackInfo.getCallback();
                    if (callback != null) {
                        // The error body is parsed into an ErrorResponse and passed along with the
                        // HTTP code.
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        if (callback instanceof ServicesManager.AvailablePrepayProductsListener) {
                            ((ServicesManager.AvailablePrepayProductsListener) callback).onRetrievalFailed(responseCode, errorResponse);
                        }
                    }
                }
                break;
            case SERVICES_STATUS_FULL:
                // The callback is read before the branch because both outcomes need it; instanceof
                // is false for null, so a missing listener is skipped without a separate null
                // check.
                RestApiResponseListener callback = callbackInfo.getCallback();
                DeviceServiceCapabilitiesFull deviceServiceCapabilitiesFull = null;
                if (responseCode == 200) {
                    JsonObject responseJson = response.getJsonResponse();
                    // A 200 reply with no JSON body still reports success, with a null result.
                    if (responseJson != null) {
                        deviceServiceCapabilitiesFull = new DeviceServiceCapabilitiesFull();
                        deviceServiceCapabilitiesFull.parseServiceStatusFull(responseJson);
                    }
                    if (callback instanceof ServicesManager.DeviceServiceCapabilitiesFullListener) {
                        ((ServicesManager.DeviceServiceCapabilitiesFullListener) callback).onRetrievalSucceeded(deviceServiceCapabilitiesFull);
                    }
                } else {
                    ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                    if (callback instanceof ServicesManager.DeviceServiceCapabilitiesFullListener) {
                        ((ServicesManager.DeviceServiceCapabilitiesFullListener) callback).onRetrievalFailed(responseCode, errorResponse);
                    }
                }
                break;
            case SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS:
                // deviceId is declared in the first case; switch cases share one scope, so this
                // case and later ones assign to the same variable.
                deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                if (responseCode == 200) {
                    JsonObject responseObj = response.getJsonResponse();
                    if (responseObj != null) {
                        // Each top-level key names a category whose value is an array of products,
                        // and all arrays are flattened into one list; e.g. {"a":[p1],"b":[p2,p3]}
                        // yields three products.
                        Set<Map.Entry<String, JsonElement>> productCategoryEntrySet = responseObj.entrySet();
                        if (productCategoryEntrySet != null) {
                            List<SubscriptionWorkingSettingAvailableProduct> productList = new ArrayList<>();
                            for (Map.Entry<String, JsonElement> categoryProductEntry : productCategoryEntrySet) {
                                LogUtils.println("category of product list: " + categoryProductEntry.getKey());
                                Type listType = new TypeToken<ArrayList<SubscriptionWorkingSettingAvailableProduct>>() {
                                }.getType();
                                List<SubscriptionWorkingSettingAvailableProduct> categoryProductList = GsonUtils.getGson().fromJson(categoryProductEntry.getValue(), listType);
                                if (categoryProductList != null) {
                                    productList.addAll(categoryProductList);
                                }
                            }
                            LogUtils.println("----- size of available productList for device " + deviceId + ": " + productList.size());
                            // The list is stored in ServicesManager for this device only when it
                            // has entries; an empty result makes no store call.
                            if (productList.size() > 0) {
                                ServicesManager.getInstance().addSubscriptionProductList(deviceId, productList);
                            }
                        }
                    }

                    // The listener receives only the device id, not the list, which was stored in
                    // ServicesManager just above.
                    if (callbackInfo.getCallback() != null) {
                        ((ServicesManager.AvailableSubscriptionProductsForDeviceListener) callbackInfo.getCallback()).onAvailableProductsRetrievalSucceeded(deviceId);
                    }
                } else {
                    if (callbackInfo.getCallback() != null) {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        ((ServicesManager.AvailableSubscriptionProductsForDeviceListener) callbackInfo.getCallback()).onAvailableProductsRetrievalFailed(deviceId, responseCode, errorResponse);
                    }
                }
                break;
            case SERVICE_ACTIVATE_FREE_TRIAL:
                // Success needs both HTTP 200 and a body whose "success" field is true; a missing
                // body or field throws inside the try and leaves it false.
                boolean success = false;
                if (responseCode == 200) {
                    try {
                        success = response.getJsonResponse().get("success").getAsBoolean();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (success) {
                    if (callbackInfo.getCallback() != null) {
                        deviceId = callbackInfo.getProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID);
                        ((ServicesManager.TrialActivationListener) callbackInfo.getCallback()).onTrialActivationSucceeded(deviceId);
                    }
                } else {
                    // The failure path reports the HTTP code, which can be 200 when the body's
                    // success flag was false or could not be read.
                    if (callbackInfo.getCallback() != null) {
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        ((ServicesManager.TrialActivationListener) callbackInfo.getCallback()).onTrialActivationFailed(responseCode, errorResponse);
                    }
                }
                break;
            case SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS:
                // Uses the same category flattening as the device-level case, but the list goes to
                // the user-level store in ServicesManager and no device id is involved.
                if (responseCode == 200) {
                    JsonObject responseObj = response.getJsonResponse();
                    if (responseObj != null) {
                        Set<Map.Entry<String, JsonElement>> productCategoryEntrySet = responseObj.entrySet();
                        if (productCategoryEntrySet != null) {
                            List<SubscriptionWorkingSettingAvailableProduct> productList = new ArrayList<>();
                            for (Map.Entry<String, JsonElement> categoryProductEntry : productCategoryEntrySet) {
                                LogUtils.println("category of product list: " + categoryProductEntry.getKey());
                                Type listType = new TypeToken<ArrayList<SubscriptionWorkingSettingAvailableProduct>>() {
                                }.getType();
                                List<SubscriptionWorkingSettingAvailableProduct> categoryProductList = GsonUtils.getGson().fromJson(categoryProductEntry.getValue(), listType);
                                productList.addAll(categoryProductList);
                            }
                            LogUtils.println("----- size of available productList for current user: " + productList.size());
                            if (productList.size() > 0) {
                                ServicesManager.getInstance().updateUserLevelSubscriptionProductList(productList);
                            }
                        }
                    }

                    if (callbackInfo.getCallback() != null) {
                        ((ServicesManager.UserLevelAvailableSubscriptionProductsListener) callbackInfo.getCallback()).onUserLevelAvailableProductsRetrievalSucceeded();
                    }
                } else {
                    if (callbackInfo.getCallback() != null) {
                        // The first argument is null because this request is not tied to a device.
                        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);
                        ((ServicesManager.UserLevelAvailableSubscriptionProductsListener) callbackInfo.getCallback()).onUserLevelAvailableProductsRetrievalFailed(null, responseCode, errorResponse);
                    }
                }

                break;
        }
    }

    /**
     * Requests the full service status for one device, passed to callApi as a one-element id
     * array.
     */
    void retrieveFullServiceStatus(String sessionId, String deviceId, ServicesManager.DeviceServiceCapabilitiesFullListener deviceServiceCapabilitiesFullListener) {
        try {
            String[] deviceIds = {deviceId};
            CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.SERVICES_STATUS_FULL, deviceServiceCapabilitiesFullListener);
            CallbackManager.getInstance().putCallback(sessionId, callbackInfo);
            HttpRequestManager.callApi(sessionId, RestApi.API.SERVICES_STATUS_FULL, deviceIds, null, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            CallbackManager.getInstance().removeCallback(sessionId);
            if (deviceServiceCapabilitiesFullListener != null) {
                deviceServiceCapabilitiesFullListener.onRetrievalFailed(0, null);
            }
        }
    }

    void retrieveProductsForDevice(String sessionId, String deviceId, Map<String, Object> filters, ServicesManager.AvailablePrepayProductsListener availablePrepayProductsListener) {
        try {
            String[] deviceIds = {deviceId};
            CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.SERVICES_PRODUCTS, availablePrepayProductsListener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(sessionId, callbackInfo);
            // Filters, when given, are turned into a JSON object by RestApiUtil and passed to
            // callApi; with no filters, null is passed.
            JsonObject queryParameters = filters != null ? RestApiUtil.servicesApiGetProductListQueryParameters(filters) : null;
            HttpRequestManager.callApi(sessionId, RestApi.API.SERVICES_PRODUCTS, deviceIds, queryParameters, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            // Same cleanup as the status request: drop the pending callback, then report code 0
            // and a null error.
            CallbackManager.getInstance().removeCallback(sessionId);
            if (availablePrepayProductsListener != null) {
                availablePrepayProductsListener.onRetrievalFailed(0, null);
            }
        }
    }

    void retrieveSubscriptionProductsForDevice(String sessionId, String deviceId, ServiceProduct.BillingType billingType, ServicesManager.AvailableSubscriptionProductsForDeviceListener availableSubscriptionProductsForDeviceListener) {
        try {
            String[] deviceIds = {deviceId};
            CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS, availableSubscriptionProductsForDeviceListener);
            callbackInfo.setProperty(CALLBACK_PROPERTY_KEY_DEVICE_ID, deviceId);
            CallbackManager.getInstance().putCallback(sessionId, callbackInfo);
            // A body is always sent; it is empty without a billing type, and otherwise billingType
            // holds the enum's string, e.g. SUBSCRIPTION sends "Subscription".
            JsonObject body = new JsonObject();
            if (billingType != null) {
                body.addProperty("billingType", billingType.getValue());
            }
            HttpRequestManager.callApi(sessionId, RestApi.API.SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS, deviceIds, body, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            CallbackManager.getInstance().removeCallback(sessionId);
            if (availableSubscriptionProductsForDeviceListener != null) {
                // The failure still names the device id, with code 0 and no error body.
                availableSubscriptionProductsForDeviceListener.onAvailableProductsRetrievalFailed(deviceId, 0, null);
            }
        }
    }

    /**
     * User-level variant: no device ids are passed, and the callback carries no device property,
     * which matches the response handler reading none.
     */
    void retrieveUserLevelSubscriptionProducts(String sessionId, ServiceProduct.BillingType billingType, ServicesManager.UserLevelAvailableSubscriptionProductsListener userLevelAvailableSubscriptionProductsListener) {
        try {
            CallbackInfo callbackInfo = new CallbackInfo(RestApi.API.SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS, userLevelAvailableSubscriptionProductsListener);
            CallbackManager.getInstance().putCallback(sessionId, callbackInfo);
            JsonObject body = new JsonObject();
            if (billingType != null) {
                body.addProperty("billingType", billingType.getValue());
            }
            HttpRequestManager.callApi(sessionId, RestApi.API.SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS, null, body, this);
        } catch (HttpRequestManager.RenrizaHttpRequestException e) {
            e.printStackTrace();
            // Same cleanup as the device requests; the null first argument matches the user-level
            // failure path in onResponseReceived.
            CallbackManager.getInstance().removeCallback(sessionId);
            if (userLevelAvailableSubscriptionProductsListener != null) {
                userLevelAvailableSubscriptionProductsListener.onUserLevelAvailableProductsRetrievalFailed(null, 0, null);
            }
        }
    }
}
