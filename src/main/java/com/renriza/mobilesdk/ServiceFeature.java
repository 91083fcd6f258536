/*
 * Holds one service feature as read from JSON through Gson, matched by the serialized names on its
 * fields. merge refreshes an existing instance in place from a newer copy of the same feature,
 * matched by id.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Object representing a service feature. 
 */

public class ServiceFeature {

	// ======================================================================
	// Private Members
	// ======================================================================	
	@Expose
	@SerializedName("id")
	private String id;
	
	@Expose
	@SerializedName("serviceType")
	private ServiceType serviceType;
	
	@Expose
	@SerializedName("opt1")
	private String opt1;
	
	@Expose
	@SerializedName("opt2")
	private String opt2;
	
	@Expose
	@SerializedName("opt3")
	private String opt3;
	
	@Expose
	@SerializedName("val1")
	private Integer val1;
	
	@Expose
	@SerializedName("val2")
	private Integer val2;
	
	// ======================================================================
	// Public Methods
	// ======================================================================
	public String getId() {
		return id;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	/**
	 * Method to get val1 info.
	 * 
	 * @return value of val1, or 0 if not set.
	 */
	public int getVal1() {
		// Unboxes with a default, so a missing val1 reads as 0 instead of throwing on a null
		// Integer.
		return (val1 == null) ? 0 : val1;
	}
	
	// ======================================================================
	// Package Methods - internal to the SDK
	// ======================================================================	
	void merge(final ServiceFeature serviceFeature) {
		// Copies only when this id is non-null and equal to the incoming id; otherwise nothing
		// changes. All other fields are overwritten, nulls included. A null argument throws
		// NullPointerException when this id is set.
		if ((this.id != null) && (this.id.equals(serviceFeature.id))) {
			this.serviceType = serviceFeature.serviceType;
			this.opt1 = serviceFeature.opt1;
			this.opt2 = serviceFeature.opt2;
			this.opt3 = serviceFeature.opt3;
			this.val1 = serviceFeature.val1;
			this.val2 = serviceFeature.val2;
		}
	}
}
