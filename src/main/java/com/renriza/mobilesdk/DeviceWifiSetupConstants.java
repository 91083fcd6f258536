package com.renriza.mobilesdk;

class DeviceWifiSetupConstants {

	static final String HOST = "http://10.68.68.22";

	static final String SETUP_API_CHECK = "/setup/check";

	static final String SETUP_API_INFO = "/setup/info";

	static final String SETUP_API_DEVICE_SETTINGS = "/setup/device/settings";

	static final String SETUP_API_DEVICE_VISIBLE_WIFI = "/setup/device/visibleWifi";

	static final String SETUP_API_DEVICE_WIFI = "/setup/device/wifi";

	static final String SETUP_API_OWNER_DO_LOGIN = "/setup/owner/do/login";

	static final String SETUP_API_OWNER_DO_SIGNUP = "/setup/owner/do/signup";
}
