/*
 * Wraps a ServiceProduct read from the JSON field product and exposes its billing type, features,
 * id and product type. Each getter returns UNDEFINED or null when no product was parsed. merge
 * folds another instance's product into this one.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailablePrepayProduct {

    @Expose
    @SerializedName("product")
    private ServiceProduct product;

    public ServiceProduct.BillingType getBillingType() {
        if (product == null) {
            return ServiceProduct.BillingType.UNDEFINED;
        }
        return product.getBillingType();
    }

    public List<ServiceFeature> getFeatures() {
        if (product == null) {
            return null;
        }
        return product.getFeatures();
    }

    public String getId() {
        if (product == null) {
            return null;
        }
        return product.getId();
    }

    public ServiceProduct.ProductType getProductType() {
        if (product == null) {
            return ServiceProduct.ProductType.UNDEFINED;
        }
        return product.getProductType();
    }

    void merge(AvailablePrepayProduct availablePrepayProduct) {
        String prevProdId = getId();
        String newProdId = availablePrepayProduct.getId();
        // getId returns null for a missing product, so passing this check means both instances
        // hold a product. The ids are not compared, so products with different ids still merge.
        if (prevProdId != null && !prevProdId.isEmpty()
                && newProdId != null && !newProdId.isEmpty()) {

            ServiceProduct availablePrepayProd = availablePrepayProduct.product == null ? null :
                    availablePrepayProduct.product;
            if (availablePrepayProd != null && product != null) {
                product.merge(availablePrepayProd);
            } else {
                product = availablePrepayProd;
            }
        }
    }
}
