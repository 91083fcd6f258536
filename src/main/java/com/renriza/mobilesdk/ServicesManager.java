/*
 * Keeps one shared instance that forwards service requests to a Services REST client and caches
 * subscription product lists for later checks. Each request method creates a key with generateKey,
 * inherited from RequestTracker, and passes it to the client along with the listener. The two
 * methods that take a Device reject a null or empty device id before sending anything. Device
 * lists live in a map keyed by device id and user-level products in a single list. The
 * package-private add and update methods fill these caches, clearProducts empties both, and the
 * existsMoreExpensive checks scan them for a positive cost difference.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ServicesManager extends RequestTracker
{
    /**
     * Created when the class loads; the private constructor makes this the only instance
     * getInstance can return.
     */
    private static final ServicesManager servicesManager = new ServicesManager();

    private Services servicesRestApi = new Services();

    /**
     * Hashtable rejects null keys and values, so storing or looking up a null device id, or
     * storing a null list, throws NullPointerException.
     */
    private final Hashtable< String, List<SubscriptionWorkingSettingAvailableProduct> > subscriptionProductsForDevice = new Hashtable<>();
    /**
     * Final and changed only in place, so a reference returned by
     * getUserLevelAvailableSubscriptionList reflects every later update or clear.
     */
    private final List<SubscriptionWorkingSettingAvailableProduct> userLevelSubscriptionProducts = new ArrayList<>();

    private ServicesManager() {}

    public static ServicesManager getInstance()
    {
        return servicesManager;
    }

    public void activateTrial(String deviceId, String trialProductId, final TrialActivationListener activateTrialListener)
    {
        String requestKey = generateKey();
        servicesRestApi.activateTrial(requestKey, deviceId, trialProductId, activateTrialListener);
    }

    /**
     * Stores the caller's list object under the id and replaces any list held before, so later
     * changes the caller makes to that list show up in the cache.
     */
    void addSubscriptionProductList(String deviceId, List<SubscriptionWorkingSettingAvailableProduct> productList)
    {
        subscriptionProductsForDevice.put(deviceId, productList);
    }

    public void clearProducts()
    {
        // After this, both existsMoreExpensive checks return false until the caches are filled
        // again.
        subscriptionProductsForDevice.clear();
        userLevelSubscriptionProducts.clear();
    }

    // Checks if the device has any product with a positive cost difference
    public boolean existsMoreExpensiveSubscription(String deviceId)
    {
        // An unknown device id gives null here and the method returns false; a null id throws from
        // the Hashtable before this check.
        List<SubscriptionWorkingSettingAvailableProduct> productList = subscriptionProductsForDevice.get(deviceId);
        if (productList == null)
        {
            return false;
        }

        // Null entries are skipped and a difference of exactly zero does not count. For example,
        // differences of -5, 0 and 3 return true when the 3 is reached.
        for (SubscriptionWorkingSettingAvailableProduct product : productList)
        {
            if (product != null)
            {
                if (product.getCostDifference() > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as the per-device check but over the user-level list; an empty list returns false.
     */
    public boolean existsMoreExpensiveUserLevelSubscription()
    {
        for (SubscriptionWorkingSettingAvailableProduct product : userLevelSubscriptionProducts)
        {
            if (product != null)
            {
                if (product.getCostDifference() > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public List<SubscriptionWorkingSettingAvailableProduct> getUserLevelAvailableSubscriptionList()
    {
        // Returns the internal list itself, not a copy, so callers that modify it change the
        // cache.
        return userLevelSubscriptionProducts;
    }

    /**
     * The device must be non-null because getDeviceId is called on it at once. A null or empty id
     * is reported through onRetrievalFailed with response code 0 and no request is sent; with a
     * null listener the failure is silent.
     */
    void retrieveFullServiceStatus(Device device, DeviceServiceCapabilitiesFullListener listener)
    {
        String deviceId = device.getDeviceId();
        if (deviceId == null || deviceId.isEmpty())
        {
            if (listener != null)
            {
                listener.onRetrievalFailed(0, ErrorResponse.invalidDeviceId(deviceId));
            }
            return;
        }

        String requestKey = generateKey();
        servicesRestApi.retrieveFullServiceStatus(requestKey, deviceId, listener);
    }

    /**
     * Uses the same device id check as retrieveFullServiceStatus, with code 0 and no request sent
     * when the id is null or empty.
     */
    public void retrieveProductsForDevice(Device device, Map<String, Object> productParamMap, AvailablePrepayProductsListener listener)
    {
        String deviceId = device.getDeviceId();
        if (deviceId == null || deviceId.isEmpty())
        {
            if (listener != null)
            {
                listener.onRetrievalFailed(0, ErrorResponse.invalidDeviceId(deviceId));
            }
            return;
        }

        String requestKey = generateKey();
        servicesRestApi.retrieveProductsForDevice(requestKey, deviceId, productParamMap, listener);
    }

    /**
     * Unlike the Device-based methods, this passes the id through to the client without checking
     * it.
     */
    public void retrieveSubscriptionProductsForDevice(String deviceId, ServiceProduct.BillingType billingType, AvailableSubscriptionProductsForDeviceListener listener)
    {
        String requestKey = generateKey();
        servicesRestApi.retrieveSubscriptionProductsForDevice(requestKey, deviceId, billingType, listener);
    }

    public void retrieveUserLevelSubscriptionProducts(ServiceProduct.BillingType billingType, final UserLevelAvailableSubscriptionProductsListener listener_)
    {
        String requestKey = generateKey();
        servicesRestApi.retrieveUserLevelSubscriptionProducts(requestKey, billingType, listener_);
    }

    /**
     * Clears first and then copies in the new entries, so a null argument leaves the user-level
     * list empty rather than unchanged.
     */
    void updateUserLevelSubscriptionProductList(List<SubscriptionWorkingSettingAvailableProduct> productList)
    {
        userLevelSubscriptionProducts.clear();
        if (productList != null)
        {
            userLevelSubscriptionProducts.addAll(productList);
        }
    }


    // Listener classes
    interface DeviceServiceCapabilitiesFullListener extends RestApiResponseListener
    {
        void onRetrievalSucceeded(DeviceServiceCapabilitiesFull serviceCapabilitiesFull);
        void onRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface AvailablePrepayProductsListener extends RestApiResponseListener
    {
        void onRetrievalSucceeded(List<AvailablePrepayProduct> availableProductList);
        void onRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface AvailableSubscriptionProductsForDeviceListener extends RestApiResponseListener
    {
        void onAvailableProductsRetrievalSucceeded(String deviceId);
        void onAvailableProductsRetrievalFailed(String deviceId, int responseCode, ErrorResponse errorResponse);
    }

    public interface UserLevelAvailableSubscriptionProductsListener extends RestApiResponseListener
    {
        void onUserLevelAvailableProductsRetrievalSucceeded();
        void onUserLevelAvailableProductsRetrievalFailed(String errorResponseCode, int responseCode, ErrorResponse errorResponse);
    }

    public interface TrialActivationListener extends RestApiResponseListener
    {
        void onTrialActivationSucceeded(String trialId);
        void onTrialActivationFailed(int responseCode, ErrorResponse errorResponse);
    }


    /**
     * Each processor constant carries the display string that getValue returns.
     */
    enum PaymentProcessorId
    {
        PAYPAL("PayPal"),
        BRAIN_TREE("Braintree"),
        APPLE_ITUNES("AppleiTunes"),
        GOOGLE_PLAY("GooglePlay"),
        TRIAL("Trial");

        private final String value;

        PaymentProcessorId(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


}
