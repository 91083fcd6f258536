/*
 * Collects query-parameter names and fixed values shared by request builders in this package. Each
 * *_KEY constant is a parameter name, and each *_VALUE constant is an allowed value for the key
 * that shares its prefix.
 */
package com.renriza.mobilesdk;

/**
 * Contains various shared constants used by this package
 */
class RestApiConstants
{
	/**
	 * Generic keys, not tied to any single service group.
	 */
	static final String QUERY_PARAM_TIMESTAMP_KEY = "timestamp";
	static final String QUERY_PARAM_VERSION_KEY = "version";

	/**
	 * Keys for filtering device lists.
	 */
	static final String DEVICES_QUERY_PARAM_FRIENDS_ONLY_KEY = "friendsOnly";
	static final String DEVICES_QUERY_PARAM_INCLUDE_DELETED_KEY = "includeDeleted";
	static final String DEVICES_QUERY_PARAM_MINE_ONLY_KEY = "mineOnly";
	static final String DEVICES_QUERY_PARAM_ONLINE_ONLY_KEY = "onlineOnly";

	/**
	 * Billing-type values; "Trial" is also used below as a payment processor value.
	 */
	static final String SERVICES_QUERY_PARAM_BILLING_TYPE_KEY = "billingType";
	static final String SERVICES_QUERY_PARAM_BILLING_TYPE_ALL_VALUE = "All";
	static final String SERVICES_QUERY_PARAM_BILLING_TYPE_PREPAY_VALUE = "Prepay";
	static final String SERVICES_QUERY_PARAM_BILLING_TYPE_SUBSCRIPTION_VALUE = "Subscription";
	static final String SERVICES_QUERY_PARAM_BILLING_TYPE_TRIAL_VALUE = "Trial";

	/**
	 * Payment processor values paired with this key.
	 */
	static final String SERVICES_QUERY_PARAM_PAYMENT_PROCESSOR_ID_KEY = "paymentProcessorId";
	static final String SERVICES_QUERY_PARAM_PAYMENT_PROCESSOR_BRAINTREE_VALUE = "Braintree";
	static final String SERVICES_QUERY_PARAM_PAYMENT_PROCESSOR_TRIAL_VALUE = "Trial";
	static final String SERVICES_QUERY_PARAM_PAYMENT_PROCESSOR_BRAINTREE_SB_VALUE = "BraintreeSb";
	static final String SERVICES_QUERY_PARAM_PAYMENT_PROCESSOR_MYQ_CLOUD_VALUE = "myqCloud";
}
