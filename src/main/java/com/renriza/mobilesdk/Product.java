/*
 * Models one product offer read from JSON: whether it is already selected, its cost difference,
 * the device ids it covers, and a nested "product" object with billing type, id and product type.
 * The getters flatten the nested object onto Product itself.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product
 */
public class Product {

	/**
	 * Wrapper for all of the product's details
	 */
	class ProductDetails {
		
		@Expose
		@SerializedName("billingType")
        private ServiceProduct.BillingType billingType;
		
		@Expose
		@SerializedName("id")
        private String productId;

        @Expose
        @SerializedName("productType")
        private String productType;

	}

	@Expose
	@SerializedName("alreadySelected")
	private Boolean alreadySelected;

	@Expose
	@SerializedName("costDifference")
	private Double costDifference;

	@Expose
	@SerializedName("deviceIds")
	private List<String> deviceIds;

	@Expose
	@SerializedName("product")
    private ProductDetails product;

	/**
	 * Reads through the nested product, so this getter, getId and getProductType throw
	 * NullPointerException when the "product" key was absent.
	 */
	public ServiceProduct.BillingType getBillingType() { return product.billingType; }
	public Double getCostDifference() { return costDifference; }
	public List<String> getDeviceIds() { return deviceIds; }
	public String getId() { return product.productId; }
    public String getProductType() { return product.productType; }
    /**
     * Returns the boxed value, so the result is null when "alreadySelected" was absent from the
     * JSON.
     */
    public Boolean isAlreadySelected() { return alreadySelected; }

}
