package com.renriza.mobilesdk;

import java.util.List;

/**
 * Setup of a camera that talks to the phone directly, over its own Wi-Fi access point
 * (DeviceWifiSetupManager) or Bluetooth (DeviceBluetoothSetupManager). Both report through these
 * listeners; a failure passes the HTTP or device error code (0 when the request never left) and
 * the error response, which may be null.
 */
public interface DeviceNativeSetupManager {

    interface ConnectedToDeviceCheckListener {
        void onConnectedToDeviceCheckCompleted(boolean connectedToDevice);
    }

    interface OwnerLoginListener {
        void onOwnerLoginSucceeded(DeviceSetupResponse response);
        void onOwnerLoginFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface OwnerSignupListener {
        void onOwnerSignupSucceeded(DeviceSetupResponse response);
        void onOwnerSignupFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface InfoRetrievalListener {
        void onInfoRetrievalSucceeded(DeviceSetupInfo deviceSetupInfo);
        void onInfoRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface SettingsRetrievalListener {
        void onSettingsRetrievalSucceeded(DeviceSettings deviceSettings);
        void onSettingsRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface VisibleWifiRetrievalListener {
        void onVisibleWifiRetrievalSucceeded(List<DeviceSetupVisibleWifi> visibleWifiList, String currentSsid);
        void onVisibleWifiRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface SettingsUpdateListener {
        void onSettingsUpdateSucceeded(DeviceSetupResponse response);
        void onSettingsUpdateFailed(int responseCode, ErrorResponse errorResponse);
    }

    interface WifiSettingsUpdateListener {
        void onWifiSettingsUpdateSucceeded(DeviceSetupResponse response);
        void onWifiSettingsUpdateFailed(int responseCode, ErrorResponse errorResponse);
    }
}
