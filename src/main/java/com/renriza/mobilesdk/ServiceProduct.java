/*
 * Models a service product that Gson reads from JSON, with nested enums for billing type, product
 * type and status, and lets an existing product absorb a newer copy of itself. The getters for
 * billing and product type turn a null field into UNDEFINED, so callers of those getters never
 * receive null. merge copies every scalar field from the update and then reconciles the feature
 * list by id, using serviceFeaturesHasId to decide which old features survive.
 */
package com.renriza.mobilesdk;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ServiceProduct {

    /**
     * Each constant's SerializedName is the JSON string Gson maps to it; UNDEFINED has none and is
     * what getBillingType returns when the field is null.
     */
    public enum BillingType {
        @Expose UNDEFINED("undefined"),
        @Expose @SerializedName("Prepay") PREPAY("Prepay"),
        @Expose @SerializedName("Subscription") SUBSCRIPTION("Subscription"),
        @Expose @SerializedName("Trial") TRIAL("Trial"),
        @Expose @SerializedName("Comp") COMP("Comp"),
        @Expose @SerializedName("All") ALL("All");

        private final String value;
        BillingType(String value) {
            this.value = value;
        }

        /**
         * Returns the same string as the JSON name, e.g. SUBSCRIPTION gives "Subscription";
         * Services sends this value as the billingType request property.
         */
        public String getValue() {
            return value;
        }
    }

    public enum ProductType {
        @Expose UNDEFINED("undefined"),
        @Expose @SerializedName("SNAPSHOT_DVR_AND_NOTIFY") SNAPSHOT_DVR_AND_NOTIFY("SNAPSHOT_DVR_AND_NOTIFY"),
        @Expose @SerializedName("VIDEO_DVR_AND_NOTIFY") VIDEO_DVR_AND_NOTIFY("VIDEO_DVR_AND_NOTIFY"),
        @Expose @SerializedName("OTHER") OTHER("OTHER");

        private final String productType;
        ProductType(String productType) {
            this.productType = productType;
        }

        public String getValue() {
            return this.productType;
        }
    }

    /**
     * Status travels as a one-letter code, "A" for ACTIVE and "I" for INACTIVE.
     */
    public enum Status {
        @Expose @SerializedName("A") ACTIVE("A"),
        @Expose @SerializedName("I") INACTIVE("I");

        private final String status;
        Status(String status) {
            this.status = status;
        }

        public String getValue() {
            return status;
        }
    }

    @SerializedName("productType")
    @Expose
    private ProductType productType;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("billingType")
    @Expose
    private BillingType billingType;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("durationMonths")
    @Expose
    private Integer durationMonths;
    @SerializedName("durationDays")
    @Expose
    private Integer durationDays;
    @SerializedName("status")
    @Expose
    private Status status;
    /**
     * After merge this is null when the update had no features; otherwise it holds only features
     * with a non-empty id, because merge drops any entry without one.
     */
    @SerializedName("features")
    @Expose
    private List<ServiceFeature> features;

    /**
     * True when any feature in the list has the given id. Both branches give the same answer; the
     * stream branch runs only on API 24 (N) and above, where java.util.stream exists on Android.
     * The id must be non-null, which merge ensures by checking featureId before calling.
     */
    private boolean serviceFeaturesHasId(List<ServiceFeature> serviceFeatures, String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !serviceFeatures.stream().filter(serviceFeature -> id.equals(serviceFeature.getId()))
                    .collect(Collectors.toList()).isEmpty();
        } else {
            for (ServiceFeature serviceFeature : serviceFeatures) {
                if (id.equals(serviceFeature.getId())) {
                    return true;
                }
            }

            return false;
        }
    }

    public BillingType getBillingType() {
        return billingType == null ? BillingType.UNDEFINED : billingType;
    }

    public List<ServiceFeature> getFeatures() {
        return this.features;
    }

    public String getId() {
        return this.id;
    }

    public ProductType getProductType() {
        return productType == null ? ProductType.UNDEFINED : productType;
    }

    /**
     * Does nothing unless the update has the same id, and this product's id must be non-null.
     * Scalar fields are overwritten even with nulls. Features end up as those the update lists,
     * one per id, with matches merged in place and new ones appended. For example, existing
     * [A,B,C] and update [B,D]: the pass for B removes A and C and merges B; the pass for D keeps
     * B and appends D, giving [B,D].
     */
    void merge(ServiceProduct updatedProduct) {
        if (!id.equals(updatedProduct.getId())) {
            return;
        }

        this.productType = updatedProduct.productType;
        this.billingType = updatedProduct.billingType;
        this.price = updatedProduct.price;
        this.currency = updatedProduct.currency;
        this.durationMonths = updatedProduct.durationMonths;
        this.durationDays = updatedProduct.durationDays;
        this.status = updatedProduct.status;

        List<ServiceFeature> features = updatedProduct.features;
        // An empty or missing feature list in the update clears this product's features rather
        // than keeping the old ones.
        if (features == null || features.isEmpty()) {
            this.features = null;
            return;
        }

        if (this.features == null) {
            this.features = new ArrayList<>();
        }

        for (ServiceFeature updatedFeature : features) {
            String updatedFeatureId = updatedFeature.getId();
            // Updated features without an id are skipped; if every updated feature lacks one, no
            // pass runs and the existing list is left as it was.
            if (updatedFeatureId == null || updatedFeatureId.isEmpty()) {
                continue;
            }

            boolean updatedFound = false;
            int index = 0;
            // The index advances only when nothing was removed, because a removal shifts the next
            // element into the current slot.
            while (index < this.features.size()) {
                boolean removed = false;
                ServiceFeature feature = this.features.get(index);
                String featureId = feature.getId();
                if (featureId == null || featureId.isEmpty()) {
                    this.features.remove(index);
                    removed = true;
                } else if (serviceFeaturesHasId(features, featureId)) {
                    if (updatedFeatureId.equals(featureId)) {
                        // A later existing feature with the same id is a duplicate and is dropped,
                        // so at most one copy per id remains.
                        if (updatedFound) {
                            this.features.remove(index);
                            removed = true;
                        } else {
                            feature.merge(updatedFeature);
                            updatedFound = true;
                        }
                    }
                } else {
                    this.features.remove(index);
                    removed = true;
                }

                if (!removed) {
                    index++;
                }
            }

            // No existing feature matched, so the updated instance itself is added; later passes
            // keep it because its id appears in the update.
            if (!updatedFound) {
                this.features.add(updatedFeature);
            }
        }
    }
}
