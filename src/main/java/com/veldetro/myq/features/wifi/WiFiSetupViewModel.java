package com.veldetro.myq.features.wifi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.m;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.veldetro.api.connection.WifiConnector;
import com.veldetro.api.requests.DeviceApi;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.DeviceCapabilities;
import com.veldetro.myq.base.BaseResult;
import com.veldetro.myq.base.LiveEvent;
import com.veldetro.myq.helper.MessageHandler;
import com.veldetro.myq.helper.WifiHelper;
import com.veldetro.myq.model.Device;
import com.veldetro.myq.model.DeviceState;
import com.veldetro.myq.model.WifiNetwork;
import com.veldetro.myq.model.gateway.ConnectionInfo;
import com.veldetro.myq.util.SignalLevels;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives device WiFi setup: scans, joins the device's open network, probes its AP mode, reads its
 * gateway ID and fetches device info. Retries and timeouts run as delayed handler messages back
 * into handleMessage.
 */
public final class WiFiSetupViewModel extends AndroidViewModel implements MessageHandler.Callback {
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
     * Outcome of the AP mode probe. AP_NONE means not probed yet and is set by selectNetwork and
     * reset.
     */
    public enum ApMode {
        AP_NONE,
        AP_IN_APP,
        AP_WEB,
        AP_ERROR
    }

    private int attemptCount = 0;
    private boolean connecting = false;
    private boolean deviceScanMode;
    private String deviceName = "";
    private String deviceType = "";
    private String gatewayId;
    private String pendingSsid;
    private int retryCount;

    private boolean skipLocalSetup = false;

    private final LiveEvent<Void> scanDone = new LiveEvent<>();
    private final LiveEvent<Void> setupStep = new LiveEvent<>();
    private final m<Boolean> wifiEnabled = new m<>();
    private final m<DeviceState> connectionInfo = new m<>();
    private final LiveEvent<List<WifiNetwork>> scanResults = new LiveEvent<>();
    private final LiveEvent<List<WifiNetwork>> filteredScanResults = new LiveEvent<>();
    private final LiveEvent<SetupResult> connectResult = new LiveEvent<>();
    private final LiveEvent<SetupResult> registerResult = new LiveEvent<>();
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
                wifiEnabled.a(network.isAvailable());
                if (connected) {
                    onNetworkConnected();
                }
            }
        }
    };
    private final WifiManager wifiManager;

    private final List<String> deviceSsids = new ArrayList<>();

    private final DeviceApi deviceApi;
    private final MessageHandler<WiFiSetupViewModel> handler;
    private final WifiHelper wifiHelper;
    private ApMode apMode;

    private WiFiSetupViewModel(final Application application) {
        super(application);
        wifiManager = (WifiManager)application.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        deviceApi = AppServices.api().deviceApi();
        handler = new MessageHandler<>(this);
        wifiHelper = WifiHelper.getInstance();
    }

    /**
     * Check the saved network; either scan for devices and fetch the device information,
     * or schedule another check.
     */
    private void startConnectionCheck() {
        // Any network bound to the device is released first, so the check sees the phone's regular
        // connection.
        wifiHelper.releaseNetwork(getApplication());
        // Device info is fetched only once the phone is on a saved network and off the device.
        // Otherwise the check repeats every 30 s until reset or the init timeout removes it.
        if (wifiHelper.hasSavedNetwork(getApplication()) && !wifiHelper.isConnectedToDevice()) {
            startScan(true);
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
     * Connect to a network identified by a matching user-selected result from a wifiNetwork scan.
     *
     * @param network A WiFi network for the network we desire to join
     */
    private void connectToNetwork(final WifiNetwork network) {
        // The gateway ID is fetched whether or not connect reports success.
        deviceApi.connect(network, success -> fetchGatewayId());
    }

    /**
     * Add and enable an open WiFi network for the given SSID.
     *
     * @param ssid The network identifier to join.
     */
    private void connectToSsid(final String ssid) {
        // connecting and pendingSsid let onNetworkConnected act only on this join attempt.
        connecting = true;
        wifiHelper.detachCurrentNetwork(getApplication());
        pendingSsid = ssid;
        final android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
        // From API 26 the SSID goes through DeviceCapabilities.encodeSsid; earlier versions take
        // it as given.
        config.SSID = Build.VERSION.SDK_INT >= 26 ? DeviceCapabilities.encodeSsid(ssid) : ssid;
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
     * Fetch device information after a WiFi connection.
     *
     * @param gatewayId The gateway ID starting with GW.
     */
    private void fetchDeviceInfo(final String gatewayId) {
        AppServices.api().fetchDeviceInfo(gatewayId, (result, info) -> {
            final SetupResult results = new SetupResult();
            results.setDeviceInfo(info);
            results.setSuccess(result.isSuccess());
            results.setMessage(result.getMessage());
            // A code containing "310" is delivered as connected even when success is false. Other
            // failures deliver nothing and retry in 30 s.
            if (result.getCode().contains("310")) {
                results.setConnected(true);
            } else if (!result.isSuccess()) {
                scheduleRetry();
                return;
            }
            // A delivered result cancels the 60 s init timeout, so no second, failing result
            // follows.
            handler.removeMessages(MSG_CHECK_INIT);
            connectResult.a(results);
            AppServices.devices().refresh();
        });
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
            for (final ScanResult result : results) {
                // Device soft APs are "MyQ-" followed by exactly three characters, 7 in all.
                if (result.SSID.startsWith("MyQ-") && result.SSID.length() == 7) {
                    deviceSsids.add(result.SSID);
                }
            }
        } else {
            // An empty full scan returns before scanDone fires. An empty device scan still fires
            // it.
            if (results.isEmpty()) {
                return;
            }
            // Eliminate hidden SSIDs, and then create a WifiNetwork object for each
            // result and put it in a set.
            final Set<WifiNetwork> networks = new LinkedHashSet<>();
            for (final ScanResult result : results) {
                // Empty SSIDs belong to hidden networks and are skipped. The LinkedHashSet keeps
                // scan order.
                if (!networks.contains(result.SSID) && !result.SSID.isEmpty()) {
                    final WifiNetwork network = new WifiNetwork();
                    network.setSsid(result.SSID);
                    network.setSignalLevel(SignalLevels.toBars(
                            WifiManager.calculateSignalLevel(result.level, 5)));
                    network.setSecurityType(securityType(result.capabilities));
                    network.setSelected(false);
                    networks.add(network);
                }
            }
            // Turn the network set into a list and deliver it
            final List<WifiNetwork> networkList = new ArrayList<>(networks);
            scanResults.a(networkList);
        }
        // Deliver a push event with null data to indicate completion of the scan.
        scanDone.fire();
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
        wifiHelper.reconnectNetwork(getApplication());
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
        deviceApi.checkApMode((result, status) -> {
            // status must be numeric, or parseInt throws. A value of 3 or more selects the in-app
            // path.
            attemptCount = Integer.parseInt(status);
            // If we are in AP mode, start the get gateway process first.
            if (attemptCount >= 3) {
                apMode = ApMode.AP_IN_APP;
                fetchGatewayId();
            } else if (wifiHelper.isConnectedToDevice()) {
                apMode = ApMode.AP_WEB;
                setupStep.fire();
            } else {
                setApError();
            }
        });
    }

    private void setApError() {
        // The error is set only when the phone is off the device network. While still connected,
        // apMode is left unchanged.
        if (!wifiHelper.isConnectedToDevice()) {
            apMode = ApMode.AP_ERROR;
            setupStep.fire();
        }
    }

    private void retryConnection() {
        // Runs when the 30 s join timeout fires. If joined, it probes; otherwise it flags the
        // error and clears all setup state.
        if (wifiHelper.isConnectedToSsid(pendingSsid)) {
            scheduleApProbe();
        } else {
            setApError();
            reset();
        }
    }

    /**
     * Fetch the gateway ID from the device.
     */
    private void fetchGatewayId() {
        deviceApi.fetchGateway((result, id) -> {
            // The "GW" prefix is added here, e.g. id "123" becomes "GW123". setupStep then moves
            // the flow on.
            gatewayId = "GW" + id;
            setupStep.fire();
        });
    }

    /**
     * Handle a user-selected network/device, which initiates connection flow to
     * the device with scheduled checks and a timeout.
     *
     * @param network The user-selected wifiNetwork/device
     */
    public LiveEvent<SetupResult> connectToDevice(final WifiNetwork network) {
        // On the device network, the chosen home network is sent to the device; otherwise device
        // info is fetched. Both paths arm the 30 s check and the 60 s give-up, and return the same
        // shared event.
        if (wifiHelper.isConnectedToDevice()) {
            connectToNetwork(network);
        } else {
            fetchDeviceInfo(gatewayId);
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_DEVICE, CONNECTION_TIMEOUT_MS);
        handler.sendEmptyMessageDelayed(MSG_CHECK_INIT, INIT_TIMEOUT_MS);
        return connectResult;
    }

    /**
     * Handle a request to start a wifiNetwork scan.
     *
     * @param deviceMode If true, limit the results to device SSIDs, otherwise
     *                   list all the SSIDs.
     * @return An event that fires after the scan results are returned via wifiReceiver.
     */
    public LiveEvent<Void> startScan(final boolean deviceMode) {
        deviceScanMode = deviceMode;
        // WiFi is switched on first, since scanning needs the radio. Results arrive later through
        // wifiReceiver.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        return scanDone;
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
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_CHECK_WIFI: {
                retryConnection();
                break;
            }
            case MSG_CHECK_INIT: {
                // The device did not answer in time; report a failed connection.
                handler.removeMessages(MSG_CHECK_DEVICE);
                final SetupResult failResult = new SetupResult();
                failResult.setSuccess(false);
                connectResult.a(failResult);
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
     * Handle the result from selecting a network SSID to pick up a connection or probe
     * for device AP mode.
     *
     * @param ssid The selected network SSID
     */
    public void selectNetwork(final String ssid) {
        // Starts a fresh attempt. A join timeout left from an earlier SSID is cancelled.
        connecting = false;
        apMode = ApMode.AP_NONE;
        handler.removeMessages(MSG_CHECK_WIFI);
        if (!connecting) {
            // Already on this SSID, so the probe runs at once without the 5 s delay.
            if (wifiHelper.isConnectedToSsid(ssid)) {
                probeApMode();
            } else {
                connectToSsid(ssid);
            }
        }
    }

    /**
     * The outcome of an attempt to connect to or register a device.
     */
    public static class SetupResult extends BaseResult {
        private ConnectionInfo deviceInfo;
        private boolean connected;

        void setDeviceInfo(final ConnectionInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        void setConnected(final boolean connected) {
            this.connected = connected;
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
    public void registerWifiReceiver() {
        // A location provider change is handled like new scan results and reruns onScanResults.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        getApplication().registerReceiver(wifiReceiver, filter);
    }

    /**
     * Set the device type.
     * @param type The device type
     */
    public void setDeviceType(final String type) {
        deviceType = type;
    }

    /**
     * Register the device with the API server.
     * @param samId The SAM ID to associate with the device.
     */
    public LiveEvent<SetupResult> registerDevice(final String samId) {
        // Only the first device with this gateway ID is used. With none found, this call never
        // fires registerResult.
        final String id = getGatewayId();
        final WifiConnector connector = new WifiConnector(false);
        final List<Device> devices = AppServices.devices().findByGatewayId(id);

        if (devices != null && !devices.isEmpty()) {
            final Device device = devices.get(0);
            if (device != null) {
                connector.connect(device.getSerialNumber(), device.getDeviceType(), samId, success -> {
                    final SetupResult result = new SetupResult();
                    result.setSuccess(success);
                    registerResult.a(result);
                });
            }
        }
        return registerResult;
    }

    /**
     * Unregister the receiver and release the network.
     */
    public void unregisterWifiReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this call must pair with registerWifiReceiver.
        getApplication().unregisterReceiver(wifiReceiver);
        wifiHelper.releaseNetwork(getApplication());
    }

    /**
     * Stop all activity and reset the state of the WiFi connection process.
     */
    public void reset() {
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
        wifiHelper.releaseNetwork(getApplication());
    }

    /**
     * Get results the most recent requested WiFi wifiNetwork scan.
     * @return An observable list of WifiNetwork scan results
     */
    public LiveEvent<List<WifiNetwork>> getScanResults() {
        return scanResults;
    }

    /**
     * Get the WiFi enabled state from a WiFi network state change event.
     * @return The current WiFi enabled state as an observable boolean.
     */
    public m<Boolean> getWifiEnabled() {
        // Reads the radio state on each call, so a new observer sees the current value.
        wifiEnabled.a(wifiManager.isWifiEnabled());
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
     * See if the device was found in AP mode within the app.
     * @return Whether the AP mode is handled in the app.
     */
    public boolean isInApMode() {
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
     * @return Current network connection info.
     */
    public m<DeviceState> getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Load information about the current network connection.
     */
    public void loadConnectionInfo() {
        final DeviceState info = wifiHelper.currentConnectionInfo();
        connectionInfo.a(info);
    }

    public LiveEvent<Void> getSetupStep() {
        return setupStep;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    /**
     * Get the device name, derived from the gateway ID when one is known.
     */
    public String getDeviceName() {
        // Once a gateway ID is known, the name derived from it replaces any name set earlier.
        if (!TextUtils.isEmpty(gatewayId)) {
            deviceName = DeviceCapabilities.decodeSsid(gatewayId);
        }
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Ask the device for the networks it sees, leaving out device hotspots.
     */
    public LiveEvent<List<WifiNetwork>> loadFilteredScanResults() {
        deviceApi.fetchScanMap((connected, networks) -> {
            final List<WifiNetwork> filtered = new ArrayList<>();
            for (final WifiNetwork network : networks.values()) {
                final String ssid = network.getSsid();
                // Device hotspots ("MyQ-" prefix) and empty SSIDs are left out. The error check
                // runs after delivery.
                if (!ssid.isEmpty() && !ssid.startsWith("MyQ-")) {
                    filtered.add(network);
                }
            }
            filteredScanResults.a(filtered);
            setApError();
        });
        return filteredScanResults;
    }

    public void incrementRetry() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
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
