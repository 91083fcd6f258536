/*
 * Moves the phone onto a hub's setup access point and hands off to in-app or web provisioning.
 * startProvisioning either asks the hub for its setup status right away, when the phone is already
 * on that SSID, or joins the network: from Android Q through a network request with a specifier,
 * and before Q through a confirm dialog that adds an open network configuration. Wi-Fi broadcasts,
 * which startListening registers and stop removes, drive handleStateChange, and delayed handler
 * messages trigger the status request, the completion check and the timeout. The status number
 * picks in-app or web setup. The connectivity manager and callback are static, so all instances
 * share one outstanding network request.
 */
package com.veldetro.myq.features.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.features.places.GatewayActivity;
import com.veldetro.myq.features.places.RegisterGatewayFragment;
import com.veldetro.myq.helpers.WeakHandler;
import com.veldetro.utility.helpers.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.provisioning.model.ProvisioningError;

public class WifiSetupController implements WeakHandler.MessageListener {

    /**
     * UI callbacks: the filtered hub SSID list after each refresh, the user declining to join, and
     * the network becoming available on the Q and later path.
     */
    public interface ProvisioningListener {
        void onScanResults(List<String> results);
        void onAbort();
        void onNetworkAvailable();
    }

    /**
     * handleStateChange acts only on AP_START and AP_WEB_PROGRESS; every other state only logs an
     * error.
     */
    public enum ProvisioningState {
        AP_NONE,
        AP_START,
        AP_CONNECTED_TO_HUB,
        AP_IN_APP_PROGRESS,
        AP_WEB_PROGRESS,
        AP_COMPLETE_PENDING,
        AP_COMPLETED
    }

    // Messages
    private static final int REQUEST_PROVISION      = 1;
    private static final int COMPLETE_PROVISION     = 2;
    /**
     * These codes are posted with delays of 5 s, 30 s and 60 s respectively, and reset removes all
     * three.
     */
    private static final int PROVISION_TIMEOUT      = 3;

    /**
     * Set together by requestNetwork2 and cleared together by releaseNetwork; both are static, so
     * a request made by one instance is released by any other.
     */
    private static ConnectivityManager connectivityManager;
    private static ConnectivityManager.NetworkCallback networkCallback;

    private final SessionActivity host;
    private DialogHelper2 messageHelper;
    private final WifiManager wifiManager;
    private boolean inApp;
    private boolean receiverRegistered;
    private ProvisioningState state = ProvisioningState.AP_NONE;
    /**
     * The same list instance is handed to the listener each time and is cleared on every refresh.
     */
    private final List<String> foundSsids;

    /**
     * Delivers the delayed message codes back to handleMessage.
     */
    private final WeakHandler<WifiSetupController> handler;
    /**
     * The SSID to compare against; addWifiNetwork or startWebSetup set it, and reset, failure and
     * completion clear it. While it is empty every comparison against it fails.
     */
    private String targetSsid;
    private final ProvisioningListener listener;
    private int setupStep = 0;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws on an intent with no action. A location provider change also
            // refreshes the list, because scan results are read only while location is enabled.
            switch (Objects.requireNonNull(intent.getAction())) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.isConnected()) {
                        handleStateChange();
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    refreshScanResults();
                    break;
            }
        }
    };

    public WifiSetupController(final SessionActivity host, final ProvisioningListener listener) {
        this.host = host;
        this.wifiManager = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.messageHelper = host.getMessageHelper();
        this.foundSsids = new ArrayList<>();
        this.listener = listener;
        this.handler = new WeakHandler<>(this);
        this.receiverRegistered = false;
    }

    /**
     * The flag makes repeated calls harmless and lets stop unregister exactly once.
     */
    public void startListening() {
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            host.registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * The state is set before either branch, so a connection broadcast arriving during the join is
     * handled as AP_START.
     */
    public void startProvisioning(String ssid, boolean inApp) {
        this.inApp = inApp;
        setState(ProvisioningState.AP_START);

        if (ssid.contentEquals(NetworkHelper.getInstance().getSsid())) {
            requestHubInfo();
        }
        else {
            connectToAccessPoint(ssid);
        }
    }

    /**
     * The refresh reads the results already cached; fresh ones arrive later through the
     * scan-results broadcast.
     */
    public void scanForNetworks() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        wifiManager.startScan();
        refreshScanResults();
    }

    /**
     * Does not unregister the receiver or release the network; stop does that.
     */
    public void reset() {
        setState(ProvisioningState.AP_NONE);
        targetSsid = "";
        handler.removeMessages(REQUEST_PROVISION);
        handler.removeMessages(COMPLETE_PROVISION);
        handler.removeMessages(PROVISION_TIMEOUT);
    }

    public void stop() {
        if (receiverRegistered) {
            host.unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }

        releaseNetwork();
    }

    private void setState(final ProvisioningState provisioningState) {
        this.state = provisioningState;
    }

    /**
     * Records the current SSID, which is the hub's network at this point, so a later check can
     * tell whether the phone is still on it. The timeout is cancelled because the web page now
     * owns the flow.
     */
    private void startWebSetup() {
        messageHelper.dismissAllDialogs();

        handler.removeMessages(PROVISION_TIMEOUT);

        targetSsid = NetworkHelper.getInstance().getSsid();
        Intent intent = new Intent(host, WebViewFragmentActivity.class);
        intent.putExtra("web_view_url", "http://setup.hub.example");
        intent.putExtra("web_view_title", host.getString(R.string.WiFiProvisioningTitle));
        host.startActivity(intent);
        host.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move);

        setState(ProvisioningState.AP_WEB_PROGRESS);
    }

    /**
     * inApp decides whether setup continues as a fragment in the current host or in a freshly
     * started GatewayActivity, which clears the activities above it.
     */
    private void openInAppSetup() {
        setState(ProvisioningState.AP_IN_APP_PROGRESS);

        handler.removeMessages(PROVISION_TIMEOUT);
        messageHelper.dismissAllDialogs();

        if (inApp) {
            host.changeFragment(new NetworkSelectFragment(), "wifi_setup");
        }
        else {
            Intent intent = new Intent(host, GatewayActivity.class);
            intent.putExtra("requested_fragment", "wifi_setup");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            host.startActivity(intent);
            host.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void openRegisterGateway() {
        host.changeFragment(new RegisterGatewayFragment(), "register_gateway");
    }

    private void refreshScanResults() {
        // With location services off the list is empty, so the listener is still called, with no
        // SSIDs.
        List<ScanResult> scanResults = host.isLocationServiceEnabled(false, false, 0, 0, null) ? wifiManager.getScanResults() : new ArrayList<>();
        foundSsids.clear();

        for(ScanResult result : scanResults) {
            // matches requires the whole name to fit: MyQ-1A2 passes, while MyQ-1A2B and myq-1a2
            // do not.
            if (result.SSID.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}")) {
                foundSsids.add(result.SSID);
            }
        }

        listener.onScanResults(foundSsids);
    }

    private void handleStateChange() {
            // Runs on every connected broadcast. In AP_START, a match with the target moves to
            // AP_CONNECTED_TO_HUB and any other network is disabled; either way the status request
            // is scheduled 5 s later.
            String activeNetwork = NetworkHelper.getInstance().getSsid();
            switch (state) {
                case AP_START:
                    if (!TextUtils.isEmpty(targetSsid) && activeNetwork.contentEquals(targetSsid)) {
                        setState(ProvisioningState.AP_CONNECTED_TO_HUB);
                    } else {
                        NetworkHelper.getInstance().disableCurrentNetwork();
                    }
                    handler.sendEmptyMessageDelayed(REQUEST_PROVISION, 5000);
                    break;

                case AP_WEB_PROGRESS:
                    // Still being on a hub-style network after web setup counts as failure.
                    // Otherwise, only while a wifi_setup fragment is showing, a scan starts, the
                    // completion check is scheduled 30 s out, and the target is joined again with
                    // its quotes stripped, so "MyQ-1A2" becomes MyQ-1A2 before addWifiNetwork
                    // quotes it once.
                    if (activeNetwork.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}")) {
                        // failed
                        showProvisioningFailed();
                    }
                    else if (host.getCurrentFragmentTag().contains("wifi_setup")) {
                        setState(ProvisioningState.AP_COMPLETE_PENDING);

                        wifiManager.startScan();
                        handler.sendEmptyMessageDelayed(WifiSetupController.COMPLETE_PROVISION, 30 * 1000);
                        addWifiNetwork(targetSsid.replace("\"", ""));

                        messageHelper.showMessageCancelable(host.getString(R.string.WiFiProvisioningTitle), host.getString(R.string.Complete_Provisioning), false);
                    }
                    break;

                default:
                    Logger.errorMessage("Unexpected state");
                    break;
            }
    }

    /**
     * Ends the attempt as completed. The dialog appears only over a wifi_setup fragment, and OK
     * triggers the host's back press.
     */
    private void showProvisioningFailed() {
        targetSsid = "";
        setState(ProvisioningState.AP_COMPLETED);

        if (host.getCurrentFragmentTag().contains("wifi_setup")) {
            Logger.errorObject(this, "Wifi provision failed");
            messageHelper.showPositiveDialogWithFormat(R.string.Wifi_Provisioning_Failed,
                    R.string.Wifi_Provisioning_Failed_Msg,
                    R.string.OK,
                    this::onBackPressedDialog,
                    (Object) null);
        }
    }

    /**
     * Before Q the Wi-Fi network is requested here; from Q on this step is skipped. The status
     * answer is routed to subscribeToResponses.
     */
    private void requestHubInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            NetworkHelper.getInstance().requestWifiNetwork();
        }

        ApiRegistry.provisioningApi.getSetupCode(this::subscribeToResponses);
    }

    /**
     * Runs 30 s after web setup starts and uses the SSIDs from the most recent scan refresh. If
     * the target, say MyQ-1A2, is still listed, the hub's access point never went away, so setup
     * failed.
     */
    private void completeProvisioning() {
        Logger.verboseMessage("Complete WiFi Provisioning");
        messageHelper.dismissAllDialogs();

        // Check if the network is still in the scan list, if so something went wrong.
        boolean networkFound = false;

        for(String ssid : foundSsids) {
            if (!TextUtils.isEmpty(targetSsid) && ssid.contains(targetSsid.replace("\"", ""))) {
                networkFound = true;
                break;
            }
        }

        if (networkFound) {
            showProvisioningFailed();
            return;
        }

        String activeNetwork = NetworkHelper.getInstance().getSsid();
        Logger.verboseMessage("Active Network: " + activeNetwork);

        // Registration opens only when a target was recorded and the phone is on a network whose
        // name is not hub-style; either way the attempt is marked completed.
        if (!TextUtils.isEmpty(targetSsid) && !activeNetwork.matches("^(MyQ|CMWIFI)\\-[0-9A-F]{3}")) {
            openRegisterGateway();
        }

        setState(ProvisioningState.AP_COMPLETED);
        targetSsid = "";
    }

    private void connectToAccessPoint(final String ssid) {
        // The Q and later path sets no target and no timeout; once the request succeeds, the
        // process is bound to the network and the listener is told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork2(host, ssid, new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    listener.onNetworkAvailable();
                }
            });
        }
        else {
            // Before Q the user must confirm; No aborts through the listener, and Yes joins the
            // network and starts the 60 s timeout.
            messageHelper.showCancelableDialog(host.getString(R.string.WiFiProvisioningTitle),
                    host.getString(R.string.Provison_Hub_Msg, ssid),
                    R.string.No,
                    R.string.Yes,
                    this::onNoClicked,
                    (dialog, which) -> onYesClicked(ssid, dialog, which), false);
        }
    }

    /**
     * The current network is disabled first. The config has no key management, so it describes an
     * open network, and enabling it with true asks the system to prefer it over the others.
     */
    private void addWifiNetwork(String ssid) {
        NetworkHelper.getInstance().disableCurrentNetwork();
        targetSsid = ssid;
        final WifiConfiguration config = new WifiConfiguration();

        // The SSID is wrapped in quotes, as WifiConfiguration expects for plain names.
        config.SSID = MyQUtils.quote(ssid);
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        final int newId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(newId, true);
    }

    @Override
    public void handleMessage(Message message) {
        // Dispatches the delayed message codes posted through the handler.
        switch (message.what) {
            case REQUEST_PROVISION:
                requestHubInfo();
                break;

            case COMPLETE_PROVISION:
                completeProvisioning();
                break;

            case PROVISION_TIMEOUT:
                onProvisioningTimeout();
                break;

            default:
                Logger.errorMessage("Unexpected state");
                break;
        }
    }

    /**
     * parseInt throws on a non-numeric status. Traced: 3 or higher opens in-app setup, 1 or 2
     * opens web setup, and 0 or below does nothing, leaving the state unchanged.
     */
    private void handleStatus(String status) {
        setupStep = Integer.parseInt(status);

        if (setupStep >= 3) {
            openInAppSetup();
        }
        else if (setupStep > 0) {
            startWebSetup();
        }
    }

    private void onProvisioningTimeout() {
        String activeNetwork = NetworkHelper.getInstance().getSsid();
        // Reached 60 s after Yes. If the phone did land on the target, the state advances and the
        // status request is retried in 5 s; the early return skips reset, so the target is kept.
        if (!TextUtils.isEmpty(targetSsid) && activeNetwork.contentEquals(targetSsid)) {
            setState(ProvisioningState.AP_CONNECTED_TO_HUB);
            handler.sendEmptyMessageDelayed(REQUEST_PROVISION, 5000);
            return;
        }
        else {
            messageHelper.dismissAllDialogs();
            // assume failed
            if (host.getCurrentFragmentTag().contains("manage_devices")) {
                messageHelper.showPositiveDialogWithFormat(R.string.Wifi_Provisioning_Failed, R.string.Wifi_Provisioning_Failed_Msg, R.string.OK, null);
            }
        }
        // The failure branch ends here: state returns to AP_NONE, the target is cleared and every
        // pending message is removed.
        reset();
    }

    private void onNoClicked(DialogInterface dialog, int which) {
        listener.onAbort();
    }

    private void onYesClicked(String ssid, DialogInterface dialog, int which) {
        addWifiNetwork(ssid);
        messageHelper.showMessageCancelable(host.getString(R.string.WiFiProvisioningTitle), host.getString(R.string.Connecting_to, ssid), true);

        handler.sendEmptyMessageDelayed(PROVISION_TIMEOUT, 60000);
    }

    private void onBackPressedDialog(DialogInterface dialogInterface, int i) {
        host.onBackPressed();
    }

    /**
     * Static, so it can run without an instance. The unbind and unregister happen only on Q and
     * later and only when both fields are set, and clearing them makes a second call skip that
     * part. Saved networks are reconnected on every version.
     */
    public static void releaseNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.unregisterNetworkCallback(networkCallback);
                connectivityManager = null;
                networkCallback = null;
            }
        }

        NetworkHelper.getInstance().reconnectSavedNetworks();
    }

    /**
     * The error branch still carries a status string in its data and is handled just like a
     * success; data of any other type fails the cast.
     */
    private void handleProvisionResponse(ProvisioningError error) {
        String status = (String) error.getData();
        handleStatus(status);
    }

    /**
     * Sends the String result to handleStatus and the provisioning error to
     * handleProvisionResponse.
     */
    private void subscribeToResponses(final ApiResult result) {
        result.dispatch((ApiResult.ResultCallback<String>) this::handleStatus,
                (ApiResult.ResultCallback<ProvisioningError>) this::handleProvisionResponse);
    }

    // Create connection to find the access point
    private static void requestNetwork2(final Context context,
                                        final String ssid,
                                        final ConnectivityManager.NetworkCallback callback) {
        // The release also reconnects saved networks before the new request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Allow only one outstanding request.
            releaseNetwork();

            final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .build();

            // Removing the internet capability lets an access point without internet access
            // satisfy the request.
            final NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier);

            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(builder.build(), callback);
            // Stored after the request so that releaseNetwork can unregister it later.
            networkCallback = callback;
        }
    }

}
