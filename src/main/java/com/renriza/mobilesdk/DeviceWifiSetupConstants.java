package com.renriza.mobilesdk;

class DeviceWifiSetupConstants {

	/**
	 * The camera's own address on its setup access point. The system property
	 * renriza.deviceSetupHost (host or host:port) replaces it, e.g. to point runs and tests at this
	 * machine; SdkConfig.setDeviceSetupHost changes it at run time.
	 */
	static final String DEVICE_SETUP_ADDRESS = System.getProperty("renriza.deviceSetupHost", "10.68.68.22");

	static String HOST = "http://" + DEVICE_SETUP_ADDRESS;

	static final String SETUP_API_CHECK = "/setup/check";

	static final String SETUP_API_INFO = "/setup/info";

	static final String SETUP_API_DEVICE_SETTINGS = "/setup/device/settings";

	static final String SETUP_API_DEVICE_VISIBLE_WIFI = "/setup/device/visibleWifi";

	static final String SETUP_API_DEVICE_WIFI = "/setup/device/wifi";

	static final String SETUP_API_OWNER_DO_LOGIN = "/setup/owner/do/login";

	static final String SETUP_API_OWNER_DO_SIGNUP = "/setup/owner/do/signup";
}
