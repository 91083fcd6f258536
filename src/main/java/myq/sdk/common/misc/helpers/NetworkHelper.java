/*
 * Tracks whether the device has a usable network and manages Wi-Fi networks for the app. As a
 * NetworkCallback, it sets the volatile connected flag from onAvailable, onLost and onUnavailable
 * once registerNetworkCallback has run; until then isConnected reports false. Other methods read
 * the current Wi-Fi connection and disable or remove networks. IDs disabled by
 * disableCurrentNetwork are kept in a set so that reconnectSavedNetworks can enable them again and
 * then reset the app's network state. requestWifiNetwork asks the system for a Wi-Fi network and
 * binds the process to it once it arrives. The first constructed instance becomes the static
 * instance that getInstance returns.
 */
package myq.sdk.common.misc.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.res.SdkResources;

public class NetworkHelper extends ConnectivityManager.NetworkCallback {

    // Data
    private static NetworkHelper instance;

    /**
     * Application-level services are fetched through getApplicationContext, while the connectivity
     * service in requestWifiNetwork and unbindProcessFromNetwork comes from this context directly.
     */
    private final Context context;

    /**
     * IDs disabled by disableCurrentNetwork; as a set, a repeated ID is stored once, and
     * reconnectSavedNetworks does not empty it.
     */
    private final Set<Integer> enabledNetworkIds = new HashSet<>();
    /**
     * Volatile because the platform calls the network callbacks on its own thread while other
     * threads read the flag.
     */
    private volatile boolean connected = false;
    /**
     * The pending request from requestWifiNetwork; guarded by this instance's lock and cleared
     * once handled or replaced.
     */
    private ConnectivityManager.NetworkCallback wifiRequestCallback;


    // PUBLIC

    public NetworkHelper(Context context) {
        this.context = context;
        // Only the first instance is stored, so later instances still work but getInstance keeps
        // returning the first one.
        if (instance == null) {
            instance = this;
        }
    }

    public static NetworkHelper getInstance() {
        return instance;
    }


    private boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which counts as airplane mode off.
        int state = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        Logger.debugTagged("NetworkHelper", "Is Airplane Mode: " + state);
        return state != 0;
    }

    private void removeMyQNetworks() {
        try {
            Object item = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager wifiManager = (WifiManager) Objects.requireNonNull(item);
            // May need location or Wi-Fi permissions; a SecurityException is caught and logged,
            // and null lists are skipped.
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (config.SSID != null) {
                        String ssid = config.SSID.replace("\"", "");
                        // matches() needs the whole SSID to fit: one of two prefixes, a hyphen and
                        // exactly three uppercase hex digits, so a fourth digit fails; SSIDs
                        // starting with the third prefix are removed too.
                        if (ssid.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}") || ssid.startsWith("Lynx")) {
                            wifiManager.removeNetwork(config.networkId);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            Logger.errorObject(this, e.toString());
        }
    }

    private void unbindProcessFromNetwork() {
        try {
            Object item = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(item);
            // Clear the process-wide network binding
            connectivityManager.bindProcessToNetwork(null);
        } catch (Exception e) {
            Logger.errorObject(this, e.toString());
        }
    }

    private void resetNetworkState() {
        // The configured-network scan runs on a new thread, so it may still be running when the
        // two following steps finish.
        removeNetworksAsync();
        unbindProcessFromNetwork();
        removeMyQNetworkIfConnected();
    }

    public void disableCurrentNetwork() {
        // Does nothing while disconnected; otherwise the disabled ID is remembered for
        // reconnectSavedNetworks.
        if (isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                int networkId = wifiManager.getConnectionInfo().getNetworkId();
                wifiManager.disableNetwork(networkId);
                wifiManager.disconnect();
                enabledNetworkIds.add(networkId);
            }
        }
    }

    /**
     * Acts on whatever Wi-Fi network is current, with no connection check and without recording
     * the ID.
     */
    public void removeCurrentNetwork() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            wifiManager.removeNetwork(networkId);
            wifiManager.disconnect();
        }
    }

    public boolean removeMyQNetworkIfConnected(){
        if (isConnectedToMyQ()) {
            removeCurrentNetwork();
            return true;
        } else {
            return false;
        }
    }

    // Takes the first three octets of the Wi-Fi address and assumes the gateway is at .1
    public String getGatewayAddress() {
        int ipAddressInt = getIpAddress2();
        return String.format(Locale.US, "%d.%d.%d.1", (ipAddressInt & 0xff), (ipAddressInt >> 8 & 0xff), (ipAddressInt >> 16 & 0xff));
    }

    public int getIpAddress2() {
        Object wifiServiceSystem = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager = (WifiManager) Objects.requireNonNull(wifiServiceSystem);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo.getIpAddress();
    }

    public String getSsid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = "";
        if (wifiManager != null) {
            // The platform returns the SSID in double quotes when it is valid UTF-8; they are
            // stripped so it compares equal to plain names.
            ssid = wifiManager.getConnectionInfo().getSSID();
            Logger.debugObject(this, "ssid: " + ssid);
            if (!TextUtils.isEmpty(ssid)) {
                ssid = ssid.replace("\"", "");
            }
        }
        return ssid;
    }


    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns false whenever disconnected; the title depends on airplane mode, and the popup
     * appears only when showPopup is true and context is not null.
     */
    public boolean checkNetworkAndPrompt(Activity context, boolean showPopup) {
        if (isConnected()) {
            return true;
        } else {
            if (context != null) {
                String errorTitle;
                if (isAirplaneModeOn(context)) {
                    errorTitle = context.getString(SdkResources.SdkStrings.INSTANCE.airplaneModeTitle());
                } else {
                    errorTitle = context.getString(SdkResources.SdkStrings.INSTANCE.noNetworkTitle());
                }

                if (showPopup) {
                    Logger.debugObject(this, "displaying No Network dialog.");
                    DialogHelper.getInstance().showErrorWithTitle(context, errorTitle, context.getString(SdkResources.SdkStrings.INSTANCE.noNetworkMessage()));
                }
            }
            return false;
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // Ignores its argument and reports the same flag as isConnected.
        return connected;
    }

    public boolean isConnectedToSsid(String ssidToCheck) {
        String ssid = getSsid();
        boolean result = false;

        Logger.debugObject(this, "Connected ssid " + ssid);

        // An empty SSID never matches, even when ssidToCheck is empty too.
        if (!TextUtils.isEmpty(ssid) && ssid.equals(ssidToCheck)) {
            result = true;
        }
        return result;
    }


    public boolean isConnectedToMyQ() {
        String ssid = getSsid();
        boolean result = false;
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replace("\"", "");
            // Same pattern as removeMyQNetworks without the third prefix; e.g. the SSID ending
            // "-0A3" matches, while one ending "-0a3" fails on the lowercase digit.
            result = ssid.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}");
        }
        return result;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        connected = true;
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        connected = false;
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        connected = false;
    }

    public void registerNetworkCallback(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // From API 24 the callback follows the system default network; older versions
                // watch any network with Wi-Fi or cellular transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    connectivityManager.registerDefaultNetworkCallback(this);
                }else {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    NetworkRequest networkRequest = builder.build();
                    connectivityManager.registerNetworkCallback(networkRequest, this);
                }
            } catch (RuntimeException e) {
                Logger.errorObject(this, e.toString());
                MyQTools.getCrashlytics().onException(e);
            }
        }
    }

    public void removeNetworksAsync() {
        new Thread(this::removeMyQNetworks).start();
    }

    public void reconnectSavedNetworks() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // Each remembered ID is enabled with attemptConnect set to true and followed by
            // reconnect, so the last ID gets the final attempt.
            for (int networkId : enabledNetworkIds) {
                if (wifiManager != null) {
                    wifiManager.enableNetwork(networkId, true);
                    wifiManager.reconnect();
                }
            }
        } catch (Exception e) {
            LogKt.logException(e);
        }
        // Runs even when re-enabling failed: matching configured networks are removed, the process
        // binding is cleared and a matching current network is removed.
        resetNetworkState();
    }

    public void requestWifiNetwork() {
        try {
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            Objects.requireNonNull(connectivityManager);
            // The lock makes replacing the old request and recording the new one atomic with
            // respect to the callback below.
            synchronized (this) {
                if (wifiRequestCallback != null) {
                    connectivityManager.unregisterNetworkCallback(wifiRequestCallback);
                    wifiRequestCallback = null;
                }
                ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // The callback waits for this lock, so it cannot run before
                        // wifiRequestCallback is set; a callback that has been replaced returns
                        // without binding.
                        synchronized (NetworkHelper.this) {
                            if (wifiRequestCallback != this) {
                                return;
                            }
                            wifiRequestCallback = null;
                        }
                        Objects.requireNonNull(connectivityManager);
                        // Binds the whole process to the Wi-Fi network, then unregisters so the
                        // request ends after its first result; unbindProcessFromNetwork undoes the
                        // binding.
                        connectivityManager.bindProcessToNetwork(network);
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                };
                connectivityManager.requestNetwork(builder.build(), callback);
                wifiRequestCallback = callback;
            }
        } catch (Exception e) {
            Logger.errorObject(this, e.toString());
        }
    }

    /**
     * Meant to pair with registerNetworkCallback; the platform throws IllegalArgumentException for
     * a callback that is not registered.
     */
    public void unregisterNetworkCallback(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(this);
        }
    }
}
