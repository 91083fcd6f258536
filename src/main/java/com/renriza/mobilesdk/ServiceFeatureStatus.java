/*
 * Holds the billing and option status of one service feature on a device, as deserialized by Gson.
 * merge refreshes an existing instance from a newer copy with the same id, and InvoiceType maps
 * the JSON invoice strings to constants.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

class ServiceFeatureStatus {

	public enum InvoiceType {
		@Expose
		UNDEFINED("undefined"),
		@Expose
		@SerializedName("Prepay")
		PREPAY("Prepay"),
		@Expose
		@SerializedName("FreeService")
		FREE_SERVICE("FreeService"),
		@Expose
		@SerializedName("Trial")
		TRIAL("Trial"),
		@Expose
		@SerializedName("Comp")
		COMP("Comp"),
		@Expose
		@SerializedName("Main")
		MAIN("Main");

		private final String value;
		InvoiceType(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}

	@Expose
	@SerializedName("id")
	protected String id;
	
	@Expose
	@SerializedName("deviceId")
	protected String deviceId;
	
	@Expose
	@SerializedName("serviceType")
	protected ServiceType serviceType;

	@Expose
	@SerializedName("invoiceType")
	protected InvoiceType invoiceType;
	
	@Expose
	@SerializedName("gracePeriodDays")
	protected Integer gracePeriodDays;
	
	@Expose
	@SerializedName("lastModTime")
	protected Date lastModTime;
	
	@Expose
	@SerializedName("opt1")
	protected String opt1;
	
	@Expose
	@SerializedName("opt2")
	protected String opt2;
	
	@Expose
	@SerializedName("opt3")
	protected String opt3;
	
	@Expose
	@SerializedName("val1")
	protected Integer val1;
	
	@Expose
	@SerializedName("val2")
	protected Integer val2;
	
	@Expose
	@SerializedName("valuesChange")
	protected Boolean valuesChange;
	
	void merge(final ServiceFeatureStatus serviceFeatureStatus) {
		
		// Same id rule as ServiceFeature.merge: only when this id is set and equal does the merge
		// run, and it then overwrites every other field, lastModTime and valuesChange included,
		// nulls included.
		if ((this.id != null) && (this.id.equals(serviceFeatureStatus.id))) {
			this.deviceId = serviceFeatureStatus.deviceId;
			this.serviceType = serviceFeatureStatus.serviceType;
			this.invoiceType = serviceFeatureStatus.invoiceType;
			this.gracePeriodDays = serviceFeatureStatus.gracePeriodDays;
			this.lastModTime = serviceFeatureStatus.lastModTime;
			this.opt1 = serviceFeatureStatus.opt1;
			this.opt2 = serviceFeatureStatus.opt2;
			this.opt3 = serviceFeatureStatus.opt3;
			this.val1 = serviceFeatureStatus.val1;
			this.val2 = serviceFeatureStatus.val2;
			this.valuesChange = serviceFeatureStatus.valuesChange;
		}
	}
}
