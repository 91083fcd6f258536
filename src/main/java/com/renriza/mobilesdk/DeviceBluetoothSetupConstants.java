/*
 * Holds relative setup API paths, each ending in a question mark so query parameters can be
 * appended, plus a NUL terminator string.
 */
package com.renriza.mobilesdk;

/**
 * Class of bluetooth setup constants
 */
class DeviceBluetoothSetupConstants {
  static final String SETUP_API_INFO = "setup/info?";
  static final String SETUP_API_DEVICE_SETTINGS = "setup/device/settings?";
  static final String SETUP_API_DEVICE_WIFI = "setup/device/wifi?";
  static final String SETUP_API_OWNER_DO_LOGIN = "setup/owner/do/login?";
  static final String SETUP_API_DEVICE_VISIBLE_WIFI = "setup/device/visibleWifi?";
  static final String END_CHAR = "\0";
}
