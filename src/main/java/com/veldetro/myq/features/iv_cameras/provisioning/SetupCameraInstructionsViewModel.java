/*
 * Holds the shared state of the camera setup wizard and talks to the device manager from
 * AppServices. Screens set the network name, device state, password and navigation tag here.
 * connectDevice reports progress through statusEvent, and the subscribe methods request camera
 * info or Wi-Fi credentials for the current network name. startPolling runs discovery until a
 * device with that name is found or the attempt limit is reached.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.veldetro.sdk.network.WifiConnector;
import com.veldetro.sdk.wifi.WifiCredentials;
import com.veldetro.sdk.camera.CameraInfo;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.LiveEvent;
import com.veldetro.myq.model.ConnectionEvents;
import com.veldetro.myq.model.Device;
import com.veldetro.myq.model.DeviceState;

public class SetupCameraInstructionsViewModel extends ViewModel {

    private final MutableLiveData<String> networkName;
    private final MutableLiveData<DeviceState> deviceState;
    private final MutableLiveData<String> passwordText;
    private final LiveEvent<String> navigationTag;
    private final LiveEvent<CameraInfo> cameraInfoEvent;
    private final LiveEvent<WifiCredentials> wifiSetupEvent;
    private final LiveEvent<Integer> statusEvent;
    private final LiveEvent<Boolean> connectedEvent;

    /**
     * Kept in a field so stopPolling can unregister the same callback that startPolling
     * registered.
     */
    private ConnectionEvents.ConnectionCallback connectionPoller;
    private int pollAttempts;

    public SetupCameraInstructionsViewModel(){
        networkName = new MutableLiveData<>();
        deviceState = new MutableLiveData<>();
        passwordText = new MutableLiveData<>();
        navigationTag = new LiveEvent<>();
        cameraInfoEvent = new LiveEvent<>();
        wifiSetupEvent = new LiveEvent<>();
        statusEvent = new LiveEvent<>();
        connectedEvent = new LiveEvent<>();
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState.setValue(deviceState);
    }

    public void setNavigationTag(String tag) {
        navigationTag.setValue(tag);
    }

    /**
     * Connects the device found for the given name using the given password.
     * Status: 1 while connecting, 0 on success, 2 when no device or password is available.
     */
    public void connectDevice(String networkName, String networkPassword){
        WifiConnector wifiConnector = new WifiConnector(true);
        Device device = AppServices.getDeviceManager().findDevice(networkName);
        if (device == null || networkPassword.isEmpty()) {
            statusEvent.setValue(2);
            return;
        }

        statusEvent.setValue(1);
        // Only a successful callback sets status 0; on any other outcome the status stays at 1.
        wifiConnector.connect(device.getDeviceId(), device.getSerialNumber(), networkPassword, success -> {
            if (success)
                statusEvent.setValue(0);
        });
    }

    public void setNetworkName(String networkName) {
        this.networkName.setValue(networkName);
    }

    public void setPasswordText(String password) {
        passwordText.setValue(password);
    }

    public MutableLiveData<String> getNetworkName(){
        return networkName;
    }

    public MutableLiveData<DeviceState> getDeviceState() {
        return deviceState;
    }

    public String getPasswordText() {
        return passwordText.getValue();
    }

    public LiveEvent<String> getNavigationTag() {
        return navigationTag;
    }

    public LiveEvent<Integer> getStatusEvent() {
        return statusEvent;
    }



    public WifiCredentials getWifiSetupValue(){
        // Returns the latest credentials posted through subscribeWifiSetup, or null before any
        // arrive.
        return wifiSetupEvent.getValue();
    }

    public String getDeviceStateName() {
        // Requires a device state to have been set first; otherwise getValue returns null.
        return deviceState.getValue().getName();
    }

    public LiveEvent<CameraInfo> subscribeCameraInfo() {
        // The request uses the network name current at call time, so setNetworkName must come
        // first; the returned event receives the answer whenever the device manager calls back.
        AppServices.getDeviceManager().requestCameraInfo(networkName.getValue(), cameraInfoEvent::setValue);
        return cameraInfoEvent;
    }

    public LiveEvent<WifiCredentials> subscribeWifiSetup(){
        AppServices.getDeviceManager().requestWifiCredentials(networkName.getValue(), wifiSetupEvent::setValue);
        return wifiSetupEvent;
    }

    private void stopPolling() {
        AppServices.getDeviceManager().stopDiscovery();
        AppServices.getDeviceManager().removeConnectionCallback(connectionPoller);
        pollAttempts = 0;
    }

    public LiveEvent<Boolean> startPolling(){
        pollAttempts = 0;
        // The callback runs on each connection event from the device manager. A found device ends
        // polling with true; otherwise the count rises, so misses at counts 0, 1, 2 and 3 raise it
        // to 4, and the fifth miss stops polling with false.
        connectionPoller = () -> {
            if (AppServices.getDeviceManager().findDevice(getNetworkName().getValue()) != null) {
                // Polling is stopped before the result is posted, so an observer that restarts
                // polling in response does not have its new callback removed by this stop.
                stopPolling();
                connectedEvent.setValue(true);
            } else {
                if (pollAttempts >= 4) {
                    stopPolling();
                    connectedEvent.setValue(false);
                } else {
                    pollAttempts ++;
                }
            }
        };
        // The callback is registered before discovery starts, so it is in place for the first
        // event discovery may raise.
        AppServices.getDeviceManager().addConnectionCallback(connectionPoller);
        AppServices.getDeviceManager().startDiscovery();
        return connectedEvent;
    }
}
