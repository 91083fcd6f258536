/*
 * Keeps a device's prepay products, the best feature per service type derived from them, and
 * cached full service capabilities. Package code passes product lists to updateAvailableProducts,
 * which merges them into the synchronized product list by id and then rebuilds the feature map
 * from that list. The public getters hand out those live collections. Full capabilities come
 * either from the cache set through setServiceCapabilitiesFull or from ServicesService, and two
 * flags record whether each kind of data has been loaded.
 */
package com.renriza.mobilesdk;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DeviceInfo {

    private final ServicesService servicesService;
    Device device;
    private DeviceServiceCapabilitiesFull serviceCapabilitiesFull = null;
    private final List<AvailablePrepayProduct> availableProducts = Collections.synchronizedList(new ArrayList<>());
    private final ConcurrentHashMap<String, ServiceFeature> availableFeatures = new ConcurrentHashMap<>();

    private boolean hasLoadedAvailableProducts = false;
    private boolean hasLoadedServiceCapabilitiesFull = false;
    
    /** Held by the getters of {@link #availableProducts} and {@link #availableFeatures} */
    private final Object updateLock = new Object();

    DeviceInfo(Device device, ServicesService servicesService) {
        this.device = device;
        this.servicesService = servicesService;
    }

    /**
     * Returns true when any product in the list has exactly this id; the id must be non-null
     * because equals is called on it. Streams are used only from API level 24 (N), where they
     * exist, and an equivalent loop runs below that level.
     */
    private boolean availableProductsHasId(List<AvailablePrepayProduct> products, String id) {
        boolean hasId = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hasId = !products.stream().filter(product -> id.equals(product.getId())).collect(Collectors.toList()).isEmpty();
        } else {
            for (AvailablePrepayProduct product : products) {
                if (id.equals(product.getId())) {
                    hasId = true;
                    break;
                }
            }
        }
        return hasId;
    }

    /**
     * Returns the products with the given billing type, or null when the product list is empty or
     * nothing matches, never an empty list, so callers must check for null. The older-API loop
     * holds the list's own lock while iterating, as iteration over a synchronized list requires.
     */
    private List<AvailablePrepayProduct> availableProductsWithBillingType(ServiceProduct.BillingType billingType) {
        if (availableProducts.isEmpty()) return null;

        List<AvailablePrepayProduct> productArray = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            productArray = availableProducts.stream()
                    .filter(product -> billingType == product.getBillingType())
                    .collect(Collectors.toList());
        } else {
            productArray = new ArrayList<>();
            synchronized (availableProducts) {
                for (AvailablePrepayProduct product : availableProducts) {
                    if (billingType == product.getBillingType()) {
                        productArray.add(product);
                    }
                }
            }
        }

        return productArray.isEmpty() ? null : productArray;
    }

    /**
     * Iterates through the {@link #availableProducts} and saves, per service type, the
     * feature with the highest value into the {@link #availableFeatures} map.
     */
    private void calculateProductFeatures() {
        // Clearing first means features from products that have since been removed do not survive
        // a recalculation, and an empty product list leaves the map empty.
        availableFeatures.clear();

        if (availableProducts.isEmpty()) return;

        // Billing types are walked in enum order with UNDEFINED skipped, so a product whose
        // billing type is UNDEFINED contributes no features.
        for (com.renriza.mobilesdk.ServiceProduct.BillingType billingType : com.renriza.mobilesdk.ServiceProduct.BillingType.values()) {
            if (billingType != ServiceProduct.BillingType.UNDEFINED) {
                List<AvailablePrepayProduct> prodArray = availableProductsWithBillingType(billingType);
                if (prodArray == null || prodArray.isEmpty()) continue;
                for (AvailablePrepayProduct product : prodArray) {
                    List<ServiceFeature> productFeatures = product.getFeatures();
                    if (productFeatures == null || productFeatures.isEmpty()) continue;
                    for (ServiceFeature feature : productFeatures) {
                        if (feature.getServiceType() == ServiceType.UNDEFINED) continue;
                        ServiceFeature existingFeature = availableFeatures.get(feature.getServiceType().getValue());
                        // Keeps the feature with the larger val1 per service type, and on a tie
                        // the one seen first stays. Example: features with val1 5, then 3, then 7
                        // for the same type leave 5 after the second and 7 after the third.
                        if (existingFeature != null && existingFeature.getVal1() >= feature.getVal1()) continue;
                        availableFeatures.put(feature.getServiceType().getValue(), feature);
                    }
                }
            }
        }
    }

    /**
     * Merges {@code products} into {@link #availableProducts}: entries without an id or not in
     * {@code products} are removed, a matching entry is merged with the new product, further
     * duplicates are removed, and products not yet present are appended.
     *
     * @see #updateAvailableProducts(List)
     */
    private void mergeAvailableProducts(List<AvailablePrepayProduct> products) {
        // Example: with existing ids [a, b, a] and incoming [a, c], the pass for a merges the
        // first a, removes b because it is not incoming, and removes the second a as a duplicate,
        // giving [a]. The pass for c finds no match and appends it, giving [a, c]. Incoming
        // products without an id are skipped, so if none has an id the existing list is left
        // untouched.
        for (AvailablePrepayProduct product : products) {
            String productId = product.getId();
            if (productId == null || productId.isEmpty()) continue;
            boolean exist = false;
            synchronized (availableProducts) {
                int i = 0;
                // i advances only when the current entry stays, because after a removal the next
                // entry has shifted into index i.
                while (i < availableProducts.size()) {
                    AvailablePrepayProduct aProduct = availableProducts.get(i);
                    String aPid = aProduct.getId();
                    if (aPid == null || aPid.isEmpty()) {
                        availableProducts.remove(i);
                        continue;
                    }
                    if (!availableProductsHasId(products, aPid)) {
                        availableProducts.remove(i);
                        continue;
                    }
                    if (productId.equals(aPid)) {
                        if (exist) {
                            availableProducts.remove(i);
                            continue;
                        } else {
                            // The existing instance is kept and merged with the new data, whereas
                            // an id not yet present is added as the incoming object itself.
                            availableProducts.get(i).merge(product);
                            exist = true;
                        }
                    }
                    i++;
                }
                if (!exist) {
                    availableProducts.add(product);
                }
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later recalculations; the lock
     * covers only the return itself.
     */
    public Map<String, ServiceFeature> getAvailableFeatures() {
        synchronized (updateLock) {
            return availableFeatures;
        }
    }

    /**
     * Returns the live synchronized list, so callers iterating it need to hold its lock, as the
     * older-API loop above does.
     */
    public List<AvailablePrepayProduct> getAvailableProducts() {
        synchronized (updateLock) {
            return availableProducts;
        }
    }

    public Device getDevice() {
        return device;
    }

    boolean getHasLoadedAvailableProducts() {
        return hasLoadedAvailableProducts;
    }

    boolean getHasLoadedServiceCapabilitiesFull() {
        return hasLoadedServiceCapabilitiesFull;
    }

    public DeviceServiceCapabilitiesFull getServiceCapabilitiesFull() {
        return serviceCapabilitiesFull;
    }

    /**
     * The completion runs synchronously with null when no ServicesService was given, or with the
     * cached capabilities when they are already set. Otherwise the loaded value is passed through
     * when it arrives, and this method does not store it in the cache itself.
     */
    public void getServiceCapabilitiesFull(GetServiceCapabilitiesFullCompletion completion) {
        if (servicesService == null) {
            completion.completed(null);
            return;
        }

        DeviceServiceCapabilitiesFull capabilities = getServiceCapabilitiesFull();

        if (capabilities != null) {
            completion.completed(capabilities);
            return;
        }

        servicesService.loadServiceCapabilitiesFull(device, (full, device, response) -> completion.completed(full));
    }

    void setHasLoadedAvailableProducts(boolean hasLoadedAvailableProducts) {
        this.hasLoadedAvailableProducts = hasLoadedAvailableProducts;
    }

    void setHasLoadedServiceCapabilitiesFull(boolean hasLoadedServiceCapabilitiesFull) {
        this.hasLoadedServiceCapabilitiesFull = hasLoadedServiceCapabilitiesFull;
    }

    void setServiceCapabilitiesFull(DeviceServiceCapabilitiesFull capabilities) {
        this.serviceCapabilitiesFull = capabilities;
    }

    /**
     * The features of the device's products are calculated after the list of products is updated.
     */
    void updateAvailableProducts(List<AvailablePrepayProduct> products) {
        // Null or empty input clears the products without recalculating the feature map, so the
        // earlier features stay in it. Non-empty input merges first and then rebuilds the
        // features, an order that matters because the rebuild reads the merged list.
        if (products != null && !products.isEmpty()) {
            mergeAvailableProducts(products);
            calculateProductFeatures();
        } else {
            availableProducts.clear();
        }
    }

    public interface GetServiceCapabilitiesFullCompletion {
        void completed(DeviceServiceCapabilitiesFull capabilities);
    }
}
