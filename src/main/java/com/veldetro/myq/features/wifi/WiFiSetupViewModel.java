package com.veldetro.myq.features.wifi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import com.renriza.mobilesdk.DeviceSetupVisibleWifi;
import com.renriza.mobilesdk.DeviceWifiSetupManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.common.SingleLiveEvent;
import com.veldetro.myq.model.CameraDevice;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.DeviceCodes;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.external.api.ProvisioningApi;
import myq.sdk.external.api.device.model.DeviceGatewayResult;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;

/**
 * Drives device WiFi setup: scans, joins the device's open network, probes its AP mode, reads its
 * gateway ID, hands it the home network and registers it. Retries and timeouts run as delayed
 * handler messages back into handleMessage.
 */
public final class WiFiSetupViewModel extends AndroidViewModel {
    private static final String DEFAULT_SECURITY = "open";
    private static final String WPA_SECURITY_TYPE = "WPA";
    private static final String WEP_SECURITY_TYPE = "WEP";
    private static final String EAP_SECURITY_TYPE = "IEEE8021X";
    /**
     * 30 s between connection checks and join timeouts; 60 s before waiting for device info is
     * given up.
     */
    private static final int CONNECTION_TIMEOUT_MS = 30000;
    private static final int INIT_TIMEOUT_MS = 60000;
    private static final int MSG_CHECK_AP = 1;
    private static final int MSG_CHECK_WIFI = 2;
    private static final int MSG_CHECK_DEVICE = 3;
    private static final int MSG_CHECK_INIT = 4;

    /**
     * Outcome of the AP mode probe. AP_NONE means not probed yet and is set by connectToNetwork and
     * resetSetup.
     */
    public enum ApMode {
        AP_NONE,
        AP_IN_APP,
        AP_WEB,
        AP_ERROR
    }

    /**
     * What a device scan looks for: the soft access points of the hubs and Wi-Fi openers, or those
     * of the cameras. Screens pass it around as its ordinal, so the order is part of the contract.
     */
    public enum ScanMode {
        MYQ_HUBS,
        TEND_CAMERAS
    }

    private int attemptCount = 0;
    private boolean connecting = false;
    private boolean deviceScanMode;
    private ScanMode scanMode = ScanMode.MYQ_HUBS;
    private String deviceName = "";
    private String deviceType = "";
    private String gatewayId;
    private String pendingSsid;
    private String bssid;
    private int retryCount;
    private int reconnectCount;

    private String provisioningType = "";
    private String hubId = "";
    private String lastSsid;
    private String passphrase;
    private boolean hubConnected;
    private boolean hubReachable;
    private boolean hubSetupPending;
    private boolean scanPending;
    private boolean receiverRegistered;
    private WiFiScanInfo selectedNetwork;

    private boolean skipLocalSetup = false;

    private final SingleLiveEvent<Void> scanDoneEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> apErrorEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> networkAvailableEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> hubSetupEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> noConnectEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> wifiTimeoutEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> registerFailedEvent = new SingleLiveEvent<>();
    private final MutableLiveData<Boolean> wifiEnabled = new MutableLiveData<>();
    private final MutableLiveData<String> connectionInfo = new MutableLiveData<>();
    private final SingleLiveEvent<List<WiFiScanInfo>> scanResults = new SingleLiveEvent<>();
    private final SingleLiveEvent<List<WiFiScanInfo>> filteredScanResults = new SingleLiveEvent<>();
    private final SingleLiveEvent<List<WiFiScanInfo>> tendScanResults = new SingleLiveEvent<>();
    private final SingleLiveEvent<SetupResponse> setupResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<SetupResponse> registerResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<Map<String, Object>> errorData = new SingleLiveEvent<>();
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
                    intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                onScanResults();
            } else
            if (intent.getAction().contentEquals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                final boolean connected = network.isConnected();
                // Reports whether the network is available, not only whether the radio is on.
                wifiEnabled.setValue(network.isAvailable());
                if (connected) {
                    onNetworkConnected();
                } else if (!TextUtils.isEmpty(pendingSsid) && !connecting) {
                    // The phone dropped off the device network it had joined.
                    noConnectEvent.call();
                }
            }
        }
    };
    private final WifiManager wifiManager;

    private final List<String> deviceSsids = new ArrayList<>();
    private final List<CameraDevice> scanResultItems = new ArrayList<>();

    private final ProvisioningApi deviceApi;
    private final Handler handler;
    private final NetworkHelper wifiHelper;
    private ApMode apMode = ApMode.AP_NONE;

    public WiFiSetupViewModel(final Application application) {
        super(application);
        wifiManager = (WifiManager)application.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        deviceApi = ApiRegistry.provisioningApi;
        handler = new Handler(Looper.getMainLooper(), msg -> {
            handleMessage(msg);
            return true;
        });
        wifiHelper = NetworkHelper.getInstance() != null ? NetworkHelper.getInstance() : new NetworkHelper(application);
    }

    /**
     * Check the saved network; either fetch the device information, or schedule another check.
     */
    private void startConnectionCheck() {
        // Any network bound to the device is released first, so the check sees the phone's regular
        // connection.
        wifiHelper.reconnectSavedNetworks();
        // Device info is fetched only once the phone is on a saved network and off the device.
        // Otherwise the check repeats every 30 s until reset or the init timeout removes it.
        if (wifiHelper.isNetworkAvailable(getApplication()) && !wifiHelper.isConnectedToMyQ()) {
            fetchDeviceInfo(gatewayId);
        } else {
            scheduleRetry();
        }
    }

    /**
     * Schedule another connection check.
     */
    private void scheduleRetry() {
        handler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE, CONNECTION_TIMEOUT_MS);
    }

    /**
     * Hand the device the home network the user picked, over its own network.
     *
     * @param network A WiFi network for the network we desire to join
     */
    private void connectToNetwork(final WiFiScanInfo network) {
        deviceApi.validateDevice(network, result -> result.dispatch(
                saved -> hubSetupEvent.call(),
                error -> setApError()));
    }

    /**
     * Add and enable an open WiFi network for the given SSID.
     *
     * @param ssid The network identifier to join.
     */
    private void connectToSsid(final String ssid) {
        // connecting and pendingSsid let onNetworkConnected act only on this join attempt.
        connecting = true;
        wifiHelper.disableCurrentNetwork();
        pendingSsid = ssid;
        final android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
        // The SSID is given in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // A BSSID captured before the device check pins the join to that same access point.
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        // KeyMgmt.NONE configures an open network with no passphrase.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // addNetwork returns -1 on failure. Either way the 30 s MSG_CHECK_WIFI decides whether to
        // probe or report an error.
        final int netId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(netId, true);
        handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, CONNECTION_TIMEOUT_MS);
    }

    /**
     * Ask the cloud for the gateway once the phone is back on its own network.
     *
     * @param gatewayId The gateway ID starting with GW.
     */
    private void fetchDeviceInfo(final String gatewayId) {
        WiFiSetupRegistrationKt.fetchGatewayDetails(ViewModelKt.getViewModelScope(this),
                ApiRegistry.getDeviceInfoApi(), gatewayId, provisioningType, result -> {
            if (result instanceof DeviceGatewayResult.DeviceGatewaySuccess) {
                final SetupResponse results = new SetupResponse();
                results.setGateway(((DeviceGatewayResult.DeviceGatewaySuccess) result).getGateway());
                results.setSuccess(true);
                deliverResult(results);
            } else if (result instanceof DeviceGatewayResult.DeviceHubError) {
                // The gateway belongs to another account or partner: the message and whether
                // the user should be sent to that partner's device list are reported.
                final DeviceGatewayResult.DeviceHubError error = (DeviceGatewayResult.DeviceHubError) result;
                final Map<String, Object> data = new HashMap<>();
                data.put("error_msg", error.getErrorMessage());
                data.put("should_redirect_to_show_devices", !TextUtils.isEmpty(error.getOwningPartner()));
                handler.removeMessages(MSG_CHECK_INIT);
                errorData.setValue(data);
            } else if (result == DeviceGatewayResult.DeviceGatewayEmpty.INSTANCE) {
                // A code containing "310": the gateway answered but cannot be added. This cancels
                // the give-up timeout, so no second, failing result follows.
                handler.removeMessages(MSG_CHECK_INIT);
                registerFailedEvent.call();
            } else {
                // Not registered yet: retry in 30 s.
                scheduleRetry();
            }
        });
    }

    /**
     * A delivered result cancels the 60 s init timeout, so no second, failing result follows.
     */
    private void deliverResult(final SetupResponse results) {
        handler.removeMessages(MSG_CHECK_INIT);
        handler.removeMessages(MSG_CHECK_DEVICE);
        setupResult.setValue(results);
    }

    /**
     * Get a short security type string to display in place of a signal bars icon.
     *
     * @param capabilities The wifiNetwork capabilities string from the scan result
     * @return A capability string, with non-secure networks getting 'open'
     */
    private static String securityType(final String capabilities) {
        // Returns the full capabilities string for WPA, WEP or 802.1X networks, and "open"
        // otherwise. Example: "[WPA2-PSK-CCMP][ESS]" is returned as is; "[ESS]" gives "open".
        String type = DEFAULT_SECURITY;
        if (capabilities.contains(WPA_SECURITY_TYPE) || capabilities.contains(WEP_SECURITY_TYPE)) {
            type = capabilities;
        } else {
            if (capabilities.contains(EAP_SECURITY_TYPE)) {
                type = capabilities;
            }
        }
        return type;
    }

    /**
     * Whether an SSID is the soft access point of a device the current scan mode looks for.
     */
    private boolean isDeviceSsid(final String ssid) {
        if (scanMode == ScanMode.TEND_CAMERAS) {
            return ssid.startsWith("Lynx");
        }
        // Device soft APs are "MyQ-" followed by exactly three characters, 7 in all.
        return ssid.startsWith("MyQ-") && ssid.length() == 7;
    }

    /**
     * Process results from a requested SSID scan.
     */
    private void onScanResults() {
        final List<ScanResult> results = wifiManager.getScanResults();
        // Cleared on every scan broadcast, even in full-scan mode, so it holds only the latest
        // device scan.
        deviceSsids.clear();
        // In device scan mode only gateway soft access points are collected, otherwise
        // all visible networks are listed.
        if (deviceScanMode) {
            // Store the SSIDs of the gateway soft access points in the device SSID list.
            scanResultItems.clear();
            for (final ScanResult result : results) {
                if (isDeviceSsid(result.SSID)) {
                    deviceSsids.add(result.SSID);
                    scanResultItems.add(new CameraDevice(result.SSID, result.SSID, "", provisioningType));
                }
            }
        } else {
            // An empty full scan returns before scanDone fires. An empty device scan still fires
            // it.
            if (results.isEmpty()) {
                return;
            }
            // Eliminate hidden SSIDs, and then create a WiFiScanInfo object for each
            // result and put it in a set.
            final Set<WiFiScanInfo> networks = new LinkedHashSet<>();
            final Set<String> seenSsids = new LinkedHashSet<>();
            for (final ScanResult result : results) {
                // Empty SSIDs belong to hidden networks and are skipped. The LinkedHashSet keeps
                // scan order.
                if (!result.SSID.isEmpty() && seenSsids.add(result.SSID)) {
                    final WiFiScanInfo network = new WiFiScanInfo();
                    network.setSsid(result.SSID);
                    network.setRssi(result.level);
                    network.setSecurity(securityType(result.capabilities));
                    networks.add(network);
                }
            }
            // Turn the network set into a list and deliver it
            final List<WiFiScanInfo> networkList = new ArrayList<>(networks);
            scanResults.setValue(networkList);
        }
        // Deliver a push event with null data to indicate completion of the scan.
        scanDoneEvent.call();
    }

    /**
     * A callback when a network connection succeeds.
     */
    private void onNetworkConnected() {
        // This callback fires for either a device AP or the user-selected SSID.
        if (connecting && apMode == ApMode.AP_NONE) {
            // Reacts only while a join is in progress and no AP mode is known. If the phone landed
            // on another network, the pending SSID is joined again.
            if (wifiHelper.isConnectedToSsid(pendingSsid)) {
                connecting = false;
                networkAvailableEvent.call();
                scheduleApProbe();
            } else {
                connectToSsid(pendingSsid);
            }
        }
    }

    /**
     * Schedule a check for a device AP after the connection is made.
     */
    private void scheduleApProbe() {
        // The probe waits 5 s after connecting. The join timeout is cancelled because the
        // connection was made.
        wifiHelper.requestWifiNetwork();
        // If we aren't already in an AP_* variant...
        if (apMode == ApMode.AP_NONE) {
            // queue an AP mode check in 5 seconds
            handler.sendEmptyMessageDelayed(MSG_CHECK_AP, 5000);
            handler.removeMessages(MSG_CHECK_WIFI);
        }
    }

    /**
     * Ask the device for its AP mode status and pick the setup path from the answer.
     */
    private void probeApMode() {
        deviceApi.getSetupCode(result -> {
            // The device answers with its provisioning version ("0" when it could not be read). A
            // value of 3 or more selects the in-app path.
            final String status = result instanceof myq.sdk.external.api.model.ApiResult.Success
                    ? ((myq.sdk.external.api.model.ApiResult.Success<String>) result).getData()
                    : "0";
            try {
                attemptCount = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                attemptCount = 0;
            }
            // If we are in AP mode, start the get gateway process first.
            if (attemptCount >= 3) {
                apMode = ApMode.AP_IN_APP;
                fetchGatewayId();
            } else if (wifiHelper.isConnectedToMyQ()) {
                apMode = ApMode.AP_WEB;
                apErrorEvent.call();
            } else {
                setApError();
            }
        });
    }

    private void setApError() {
        // The error is set only when the phone is off the device network. While still connected,
        // apMode is left unchanged.
        if (!wifiHelper.isConnectedToMyQ()) {
            apMode = ApMode.AP_ERROR;
            apErrorEvent.call();
        }
    }

    private void retryConnection() {
        // Runs when the 30 s join timeout fires. If joined, it probes; otherwise it flags the
        // error and clears all setup state.
        if (wifiHelper.isConnectedToSsid(pendingSsid)) {
            scheduleApProbe();
        } else {
            setApError();
            resetSetup();
        }
    }

    /**
     * Fetch the gateway ID from the device.
     */
    private void fetchGatewayId() {
        deviceApi.getProvisionToken(result -> {
            if (!(result instanceof myq.sdk.external.api.model.ApiResult.Success)) {
                apMode = ApMode.AP_ERROR;
                apErrorEvent.call();
                return;
            }
            final String id = ((myq.sdk.external.api.model.ApiResult.Success<String>) result).getData();
            // The "GW" prefix is added here, e.g. id "123" becomes "GW123". The AP event then
            // moves the flow on.
            gatewayId = "GW" + id;
            apErrorEvent.call();
        });
    }

    /**
     * Handle a user-selected home network: the device is given it over its own network, with
     * scheduled checks and a timeout for the registration that follows.
     *
     * @param network The user-selected wifiNetwork
     */
    public void selectNetwork(final WiFiScanInfo network) {
        selectedNetwork = network;
        passphrase = network.getPassword();
        lastSsid = network.getSsid();
        connectToNetwork(network);
    }

    /**
     * Register the device with the API server: the device network is released and the cloud is
     * asked for the gateway until it answers or the 60 s give-up fires. The outcome arrives through
     * setupResult, errorData or registerFailedEvent.
     */
    public void retryRegistration() {
        handler.removeMessages(MSG_CHECK_DEVICE);
        handler.removeMessages(MSG_CHECK_INIT);
        startConnectionCheck();
        handler.sendEmptyMessageDelayed(MSG_CHECK_INIT, INIT_TIMEOUT_MS);
    }

    /**
     * Handle a request to start a wifiNetwork scan.
     *
     * @param deviceMode If true, limit the results to device SSIDs, otherwise
     *                   list all the SSIDs.
     * @return An event that fires after the scan results are returned via wifiReceiver.
     */
    public LiveData<Void> startScan(final boolean deviceMode) {
        deviceScanMode = deviceMode;
        // Scanning needs the radio. The user is asked to turn WiFi on when it is off. Results
        // arrive later through wifiReceiver.
        if (!wifiManager.isWifiEnabled()) {
            wifiTimeoutEvent.call();
            return scanDoneEvent;
        }
        wifiManager.startScan();
        return scanDoneEvent;
    }

    /**
     * Look for the soft access points of the devices of the given kind.
     */
    public void setScanModeAndScan(final ScanMode mode) {
        scanMode = mode;
        startScan(true);
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    /**
     * Set the number of retry attempts on a connection to a device.
     *
     * @param retries The number of retries on connect since the view model began.
     */
    public void setRetryCount(final int retries) {
        retryCount = retries;
    }

    /**
     * Handle the scheduled connection checks and timeouts.
     *
     * @param msg The message to handle from this view model
     */
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_CHECK_WIFI: {
                retryConnection();
                break;
            }
            case MSG_CHECK_INIT: {
                // The device did not answer in time; report a failed connection.
                handler.removeMessages(MSG_CHECK_DEVICE);
                final SetupResponse failResult = new SetupResponse();
                failResult.setSuccess(false);
                setupResult.setValue(failResult);
                break;
            }
            case MSG_CHECK_AP: {
                probeApMode();
                break;
            }
            case MSG_CHECK_DEVICE: {
                startConnectionCheck();
                break;
            }
        }
    }

    /**
     * Join the soft access point with the given SSID and probe the device for its AP mode; the
     * join fires networkAvailableEvent, the probe apErrorEvent.
     *
     * @param ssid The device network SSID
     * @param rejoin Drop the current connection even when it already is this SSID
     */
    public void connectToNetwork(final String ssid, final boolean rejoin) {
        // Starts a fresh attempt. A join timeout left from an earlier SSID is cancelled.
        connecting = false;
        apMode = ApMode.AP_NONE;
        handler.removeMessages(MSG_CHECK_WIFI);
        if (!connecting) {
            // Already on this SSID, so the probe runs at once without the 5 s delay.
            if (!rejoin && wifiHelper.isConnectedToSsid(ssid)) {
                pendingSsid = ssid;
                networkAvailableEvent.call();
                probeApMode();
            } else {
                connectToSsid(ssid);
            }
        }
    }

    public void connectToNetwork(final String ssid) {
        connectToNetwork(ssid, false);
    }

    /**
     * Remember the access point the phone is on, so a later join goes back to the same one.
     */
    public void captureBssid() {
        final WifiInfo info = wifiManager.getConnectionInfo();
        bssid = info != null ? info.getBSSID() : null;
    }

    /**
     * Whether the phone is still on the device network.
     */
    public boolean canReachHub() {
        return !TextUtils.isEmpty(hubId) && wifiHelper.isConnectedToSsid(hubId);
    }

    /**
     * The outcome of an attempt to connect to or register a device.
     */
    public static class SetupResponse {
        private EthernetGateway gateway;
        private boolean success;
        private String message;

        void setGateway(final EthernetGateway gateway) {
            this.gateway = gateway;
        }

        public EthernetGateway getGateway() {
            return gateway;
        }

        void setSuccess(final boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        void setMessage(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Set the device name.
     * @param name The device name
     */
    public void setDeviceName(final String name) {
        deviceName = name;
    }

    /**
     * Set whether local setup is skipped.
     */
    public void setSkipLocalSetup(final boolean skip) {
        skipLocalSetup = skip;
    }

    /**
     * Register for the scan results, network state and location provider changes.
     */
    public void registerScanReceiver() {
        // A location provider change is handled like new scan results and reruns onScanResults.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        getApplication().registerReceiver(wifiReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Set the device type.
     * @param type The device type
     */
    public void setDeviceType(final String type) {
        deviceType = type;
    }

    /**
     * Name the registered gateway.
     * @param name The name the user gave the device.
     */
    public LiveData<SetupResponse> connectToGateway(final String name) {
        deviceName = name;
        new DeviceRenamer().rename(getGatewaySerial(), name, commandResult -> {
            final SetupResponse result = new SetupResponse();
            result.setSuccess(commandResult.isSuccess());
            result.setMessage(commandResult.getMessage());
            registerResult.setValue(result);
        });
        return registerResult;
    }

    /**
     * Unregister the receiver and release the network.
     */
    public void teardown() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the flag pairs this call with registerScanReceiver.
        if (receiverRegistered) {
            getApplication().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
        wifiHelper.reconnectSavedNetworks();
    }

    /**
     * Stop all activity and reset the state of the WiFi connection process.
     */
    public void resetSetup() {
        connecting = false;
        // Clears identifiers and cancels every scheduled message except MSG_CHECK_AP, so a pending
        // probe can still run.
        pendingSsid = "";
        deviceName = "";
        skipLocalSetup = false;
        gatewayId = "";
        apMode = ApMode.AP_NONE;
        handler.removeMessages(MSG_CHECK_WIFI);
        handler.removeMessages(MSG_CHECK_DEVICE);
        handler.removeMessages(MSG_CHECK_INIT);
        wifiHelper.reconnectSavedNetworks();
    }

    /**
     * Get results the most recent requested WiFi wifiNetwork scan.
     * @return An observable list of scanned networks
     */
    public LiveData<List<WiFiScanInfo>> getScanResults() {
        return scanResults;
    }

    /**
     * Get the WiFi enabled state from a WiFi network state change event.
     * @return The current WiFi enabled state as an observable boolean.
     */
    public MutableLiveData<Boolean> getWifiEnabled() {
        // Reads the radio state on each call, so a new observer sees the current value.
        wifiEnabled.setValue(wifiManager.isWifiEnabled());
        return wifiEnabled;
    }

    /**
     * Get results from a device scan.
     * @return A list of device SSIDs
     */
    public List<String> getDeviceSsids() {
        // Returns the live list, which is cleared and refilled on each scan broadcast.
        return deviceSsids;
    }

    /**
     * The devices found by the last device scan, one per soft access point.
     */
    public List<CameraDevice> getScanResultItems() {
        return scanResultItems;
    }

    /**
     * See if the device was found in AP mode within the app.
     * @return Whether the AP mode is handled in the app.
     */
    public boolean isApInApp() {
        return apMode == ApMode.AP_IN_APP;
    }

    /**
     * See if the AP mode check failed.
     * @return Whether the AP mode is in error.
     */
    public boolean hasApError() {
        return apMode == ApMode.AP_ERROR;
    }

    /**
     * Get information about the current network connection for display in the setup workflow.
     * @return The SSID of the current network connection.
     */
    public LiveData<String> getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Load information about the current network connection.
     */
    public void loadConnectionInfo() {
        final String info = wifiHelper.getSsid();
        connectionInfo.setValue(info);
    }

    public LiveData<Void> getApErrorEvent() {
        return apErrorEvent;
    }

    public LiveData<Void> getScanDoneEvent() {
        return scanDoneEvent;
    }

    public LiveData<Void> getNetworkAvailableEvent() {
        return networkAvailableEvent;
    }

    public LiveData<Void> getHubSetupEvent() {
        return hubSetupEvent;
    }

    public LiveData<Void> getNoConnectEvent() {
        return noConnectEvent;
    }

    public LiveData<Void> getWifiTimeoutEvent() {
        return wifiTimeoutEvent;
    }

    public LiveData<Void> getRegisterFailedEvent() {
        return registerFailedEvent;
    }

    public LiveData<SetupResponse> getSetupResult() {
        return setupResult;
    }

    public LiveData<Map<String, Object>> getErrorData() {
        return errorData;
    }

    public String getGatewaySerial() {
        return gatewayId;
    }

    public void setGatewaySerial(final String serial) {
        gatewayId = serial;
    }

    /**
     * Get the device name, derived from the gateway ID when one is known.
     */
    public String getDeviceName() {
        // Once a gateway ID is known, the name derived from it replaces any name set earlier.
        if (!TextUtils.isEmpty(gatewayId)) {
            deviceName = gatewayId.startsWith("GW") ? gatewayId.substring(2) : gatewayId;
        }
        return deviceName;
    }

    /**
     * The name suggested for the new device: the name given to it so far, or "" for none.
     */
    public String resolveHubName() {
        return deviceName == null ? "" : deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Ask the device for the networks it sees, leaving out device hotspots.
     */
    public LiveData<List<WiFiScanInfo>> fetchNetworkList() {
        deviceApi.getDeviceMap(result -> {
            // A failed read still carries whatever list the device sent.
            final Map<String, WiFiScanInfo> networks = result instanceof myq.sdk.external.api.model.ApiResult.Success
                    ? ((myq.sdk.external.api.model.ApiResult.Success<Map<String, WiFiScanInfo>>) result).getData()
                    : ((myq.sdk.external.api.model.ApiResult.Failure<myq.sdk.external.api.provisioning.model.ProvisioningError<Map<String, WiFiScanInfo>>>) result).getErrorType().getData();
            final List<WiFiScanInfo> filtered = new ArrayList<>();
            if (networks != null) {
                for (final WiFiScanInfo network : networks.values()) {
                    final String ssid = network.getSsid();
                    // Device hotspots ("MyQ-" prefix) and empty SSIDs are left out. The error check
                    // runs after delivery.
                    if (!ssid.isEmpty() && !ssid.startsWith("MyQ-")) {
                        filtered.add(network);
                    }
                }
            }
            filteredScanResults.setValue(filtered);
            setApError();
        });
        return filteredScanResults;
    }

    /**
     * Ask a camera, over its own network, for the networks it sees.
     */
    public LiveData<List<WiFiScanInfo>> fetchTendNetworkList() {
        DeviceWifiSetupManager.retrieveVisibleWifi(new DeviceWifiSetupManager.VisibleWifiRetrievalListener() {
            @Override
            public void onVisibleWifiRetrievalSucceeded(final List<DeviceSetupVisibleWifi> visibleWifiList, final String currentSsid) {
                final List<WiFiScanInfo> networks = new ArrayList<>();
                if (visibleWifiList != null) {
                    for (final DeviceSetupVisibleWifi wifi : visibleWifiList) {
                        if (TextUtils.isEmpty(wifi.getSsid())) {
                            continue;
                        }
                        final WiFiScanInfo network = new WiFiScanInfo();
                        network.setSsid(wifi.getSsid());
                        network.setSecurity(wifi.getSecure() ? wifi.getSecurityProtocol() : DEFAULT_SECURITY);
                        network.setRssi(wifi.getStrength());
                        networks.add(network);
                    }
                }
                handler.post(() -> tendScanResults.setValue(networks));
            }

            @Override
            public void onVisibleWifiRetrievalFailed(final int responseCode, final ErrorResponse errorResponse) {
                handler.post(() -> tendScanResults.setValue(new ArrayList<>()));
            }
        });
        return tendScanResults;
    }

    /**
     * Record the security type of the network the device is given.
     */
    public void submitSetupAnalytics(final String security) {
        final AnalyticsEvents.AnalyticsEvent event;
        switch (provisioningType) {
            case "wifigdogateway":
                event = AnalyticsEvents.AnalyticsEvent.WGDO_SETUP;
                break;
            case "wifirjo":
                event = AnalyticsEvents.AnalyticsEvent.WRJO_SETUP;
                break;
            case "vkpgateway":
                event = AnalyticsEvents.AnalyticsEvent.VIDEO_KEYPAD_SETUP;
                break;
            default:
                event = AnalyticsEvents.AnalyticsEvent.SMARTHUB_SETUP;
                break;
        }
        ApiRegistry.trackerApi.logEvent(event, security == null ? "" : security, provisioningType);
    }

    /**
     * Record a setup error for the device type.
     */
    public void trackSetupError(final String type, final String errorCode) {
        if (type != null) {
            ApiRegistry.getDeviceAnalyticsTracker().trackDeviceError(
                    new DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(type, errorCode));
        }
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Whether the user has already been through a failed attempt, so the next failure leads to
     * troubleshooting instead of another try.
     */
    public boolean hasRetries() {
        return retryCount > 0;
    }

    public void incrementReconnectCount() {
        reconnectCount++;
    }

    public void resetReconnectCount() {
        reconnectCount = 0;
    }

    /**
     * Whether the progress check was shown more than once, i.e. the device has been reconnected.
     */
    public boolean hasReconnected() {
        return reconnectCount > 1;
    }

    public String getProvisioningType() {
        return provisioningType;
    }

    public void setProvisioningType(final String type) {
        provisioningType = type;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(final String id) {
        hubId = id;
    }

    public String getLastSsid() {
        return lastSsid;
    }

    public void setLastSsid(final String ssid) {
        lastSsid = ssid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(final String passphrase) {
        this.passphrase = passphrase;
    }

    public WiFiScanInfo getSelectedNetwork() {
        return selectedNetwork;
    }

    public void setSelectedNetwork(final WiFiScanInfo network) {
        selectedNetwork = network;
    }

    public boolean getHubConnected() {
        return hubConnected;
    }

    public void setHubConnected(final boolean connected) {
        hubConnected = connected;
    }

    public boolean getHubReachable() {
        return hubReachable;
    }

    public void setHubReachable(final boolean reachable) {
        hubReachable = reachable;
    }

    public boolean getHubSetupPending() {
        return hubSetupPending;
    }

    public void setHubSetupPending(final boolean pending) {
        hubSetupPending = pending;
    }

    public boolean getScanPending() {
        return scanPending;
    }

    public void setScanPending(final boolean pending) {
        scanPending = pending;
    }

    /**
     * Whether the gateway is a Wi-Fi opener with a built-in camera (serial family 16-18).
     */
    public boolean isWgdoWithCamera() {
        if (gatewayId == null || gatewayId.length() < 10) {
            return false;
        }
        final String serial = gatewayId.startsWith("GW") ? gatewayId.substring(2) : gatewayId;
        return DeviceCodes.WGDO_CAMERA_PREFIXES.contains(serial.substring(0, 2));
    }

    /**
     * Factory used to create an instance of this ViewModel.
     */
    public final static class ViewModelFactory implements ViewModelProvider.Factory {
        /**
         * Singleton factory instance.
         */
        @SuppressLint("StaticFieldLeak")
        private static ViewModelFactory instance;
        private final Application application;

        /**
         * Constructor.
         * @param application The application object passed to the view model
         */
        private ViewModelFactory(final Application application) {
            this.application = application;
        }

        /**
         * Initialize the single instance of a ViewModel factory.
         *
         * @param application The application instance.
         * @return The fully-initialized factory
         */
        public static ViewModelFactory getInstance(final Application application) {
            // The first application passed is kept; later arguments are ignored.
            if (instance == null) {
                instance = new ViewModelFactory(application);
            }
            return instance;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(final Class<T> type) {
            // Only WiFiSetupViewModel or a supertype of it is accepted; any other class throws.
            if (type.isAssignableFrom(WiFiSetupViewModel.class)) {
                return (T)new WiFiSetupViewModel(application);
            } else {
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
    }
}
