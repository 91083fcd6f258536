/*
 * Drives a camera's setup over the camera's own Wi-Fi access point. detectDevice runs on a
 * background AsyncTask, compares the phone's DHCP gateway with CAM_WIFI_GATEWAY, and then queries
 * the camera's /goform HTTP endpoints for model, brand name and partner id. A successful detection
 * sets deviceDetected, which setupDevice requires before it loads the camera's preview page into a
 * caller-supplied WebView. The WebViewClient then steers two Handler timers: one retries
 * authentication once with a second encoded credential pair, and a watchdog fails setup after
 * three checks off the camera network. The username and password fields are shared by the WebView
 * auth callback and the java.net Authenticator used for direct HTTP requests.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renriza.util.RenrizaEncryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * @brief DeviceSetupManager is SDK engine to handle with camera setup task
 */
public class DeviceSetupManager extends RequestTracker {
    private static final String TAG = DeviceSetupManager.class.getSimpleName();

    // The Wi-Fi gateway while the phone is on the camera's setup access point; see
    // DeviceWifiSetupConstants.DEVICE_SETUP_ADDRESS.
    static String CAM_WIFI_GATEWAY = DeviceWifiSetupConstants.DEVICE_SETUP_ADDRESS.split(":")[0];

    /**
     * Stored by setupDevice before any timer can be posted; afterwards both timer tasks and the
     * finish.asp handler report to it.
     */
    private DeviceSetupListener deviceSetupListener;
    /**
     * Holds the "user:password" string from getAPCamAuth, which onReceivedHttpAuthRequest splits
     * on ':'.
     */
    private String mAuthorizationString = null;
    /**
     * Full preview URL built in setupDevice. onPageStarted and onPageFinished match it with
     * contains() to arm and cancel the authentication timer, and the authentication retry reloads
     * it.
     */
    private String mURLString = null;
    private WebView mWebView;
    private String mLanguageId = null;
    /**
     * Counts consecutive watchdog checks made while off the camera network. It is reset to 0 on a
     * gateway match or when aplist.asp starts, and setup fails once it reaches 3.
     */
    private int mAPConnectCheckCount;
    /**
     * Interval of 30,000 ms between watchdog checks, so three misses in a row take about 90 s
     * after aplist.asp starts.
     */
    private static final long mAPConnectTimeout = 30 * 1000;
    /**
     * If the preview page has not finished loading 10,000 ms after it started,
     * APAuthenticationTimeoutTask runs.
     */
    private long mAPAuthenticationTimeout = 10 * 1000;
    /**
     * Handler() binds to the Looper of the thread that constructs this manager, so construction
     * needs a Looper thread, and both timer tasks run on that thread.
     */
    private Handler mAPConnectTimerHandler = new Handler();
    private Handler mAPAuthenticationTimerHandler = new Handler();
    /**
     * Written only by detectDevice's onPostExecute, and each detection overwrites it. setupDevice
     * fails with NO_DEVICE_DETECTED while it is false.
     */
    private boolean deviceDetected = false;

    /**
     * Camera host used in the preview URL. checkIsAPCam overwrites it with the gateway once the
     * camera answers, and because it is static it is shared by all instances.
     */
    private static String m_apcamIP = "192.168.1.22";
    private static final String mSystemSettings = "getSystemSettings";
    private static final String mOemInfo = "getOemInfo";

    /**
     * Encoded value that getAPCamAuth and the Authenticator pass through the encryptor's decrypt.
     * APAuthenticationTimeoutTask replaces it on the retry.
     */
    private String username = "IV9Q/9TTT7+7VInSlFnAgh==";
    /**
     * Paired with username, and decoded and replaced the same way.
     */
    private String password = "IV9Q/9TTT7+7VInSlFnAgh==";

    /**
     * detectDevice in this class only ever reports UNKNOWN.
     */
    public enum DetectionFailureReason {
        UNKNOWN,
        TIME_OUT
    }
    /**
     * setupDevice reports NO_DEVICE_DETECTED and INVALID_PARAMETERS synchronously.
     * LOADING_TIME_OUT comes from the connect watchdog and AUTHENTICATION_TIME_OUT from the
     * authentication task, and nothing here reports UNKNOWN.
     */
    public enum SetupFailureReason {
        UNKNOWN,
        NO_DEVICE_DETECTED,
        INVALID_PARAMETERS,
        LOADING_TIME_OUT,
        AUTHENTICATION_TIME_OUT
    }

    /**
     * Callbacks arrive from onPostExecute, so on the main thread. On success both strings are
     * non-null, and either may be empty.
     */
    public interface DeviceDetectionListener {
        /**
         * Callback which would be called when it succeeded to detect device.
         *
         */
        public void onDeviceDetectionSucceeded(String deviceBrandName, String devicePartnerId);

        /**
         * Callback which would be called when it failed to detect device.
         *
         * @param reason      - the reason about why it failed.
         */
        public void onDeviceDetectionFailed(DetectionFailureReason reason);
    }

    /**
     * Used by the detectDevice overload that skips the partner-id query.
     */
    public interface OnDeviceDetectionFinishedListener {
        /**
         * Callback which would be called when it succeeded to detect device.
         *
         */
        public void onDeviceDetectionSucceeded(String deviceBrandName);

        /**
         * Callback which would be called when it failed to detect device.
         *
         * @param reason      - the reason about why it failed.
         */
        public void onDeviceDetectionFailed(DetectionFailureReason reason);
    }

    public interface DeviceSetupListener {
        /**
         * Callback which would be called when it succeeded to setup device.
         *
         */
        public void onDeviceSetupSucceeded();

        /**
         * Callback which would be called when it failed to setup device.
         *
         * @param reason      - the reason about why it failed.
         */
        public void onDeviceSetupFailed(SetupFailureReason reason);
    }

    // periodically checks that the phone is still on the CAM WiFi network
    private Runnable mAPConnectTimeoutTask = new Runnable() {
        public void run() {
            do {
                // need to verify CAM WiFi network
                String apGateway = getWifiGateway(mWebView.getContext());
                if (apGateway != null && apGateway.equals(CAM_WIFI_GATEWAY)) {
                    // reset the counter
                    mAPConnectCheckCount = 0;
                } else {
                    ++mAPConnectCheckCount;
                    // The third consecutive miss fails setup; for example, misses at 30, 60 and 90
                    // s give counts 1, 2 and 3.
                    if (mAPConnectCheckCount > 2) {
                        // failed three checks in a row
                        deviceSetupListener.onDeviceSetupFailed(SetupFailureReason.LOADING_TIME_OUT);
                        // Leaving without reposting ends the watchdog after reporting the failure.
                        break;
                    }
                }

                // Reposting keeps checks running for as long as the phone stays on the camera
                // network or fewer than three misses have happened; onPageStarted removes it when
                // another page starts.
                mAPConnectTimerHandler.postDelayed(mAPConnectTimeoutTask, mAPConnectTimeout);
            } while (false);
        }
    };

    //APCam page not responding (authentication) task handler
    APAuthenticationTimeoutTask mAPAuthenticationTimeoutTask = new APAuthenticationTimeoutTask();

    /**
     * Detection needs both a gateway match and a model reply containing "systemModel:Imogen-". On
     * success the gateway becomes the host that setupDevice puts in the preview URL.
     */
    private boolean checkIsAPCam(Context context) {
        boolean isAPCam = false;
        do {
            String apGateway = getWifiGateway(context);
            if (apGateway != null && apGateway.equals(DeviceSetupManager.CAM_WIFI_GATEWAY)) {
                // CAM WiFi network
                String tmpLine = tryTwoGetAPCamHttpResponse(context, apGateway, "systemModel&systemVersion=");
                // When both endpoints fail, tryTwoGetAPCamHttpResponse returns its default partner
                // line, which lacks this model prefix, so an unreachable camera is not detected.
                if (tmpLine != null && tmpLine.contains("systemModel:Imogen-")) {

                    // is Renriza APCam
                    isAPCam = true;
                    m_apcamIP = apGateway;

                    break;
                }
            }
        } while (false);

        return isAPCam;
    }

    /**
     * Authentication timeout task
     */
    class APAuthenticationTimeoutTask implements Runnable {
        private int mRunCount = 0;

        public void run() {
            LogUtils.println(TAG,"===== in APAuthenticationTimeoutTask");
            do {
                mRunCount++;
                // Run 1 retries and run 2 fails.
                if (mRunCount > 1) {
                    // still cannot authenticate after the second try
                    if (deviceSetupListener != null) {
                        deviceSetupListener.onDeviceSetupFailed(SetupFailureReason.AUTHENTICATION_TIME_OUT);
                    }
                    break;
                }

                // authentication timed out, retry with the alternate credentials
                if (mWebView != null) {
                    // Stopping the stalled load before calling loadUrl lets onPageStarted see the
                    // preview URL again and re-arm the timer for the retry.
                    mWebView.stopLoading();

                    // Overwriting the shared encoded fields makes getAPCamAuth, the WebView auth
                    // callback and later direct HTTP requests all use this pair from now on.
                    setAuthUsername("iHPaGzrSZGc0qFEEuZJb7IbK9XDLzBTeTiop/eIvonY=");
                    setAuthPassword("KaZR7rnlqDcix+cdpM5w6EjkLsKk/qSlwh94iJ18vgg=");

                    // Refreshed here, although onReceivedHttpAuthRequest also rebuilds it on each
                    // challenge.
                    mAuthorizationString = getAPCamAuth();
                    mWebView.loadUrl(mURLString);
                }

            } while (false);
        }
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    private static String getWifiGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        // The result is always a dotted string, so callers' null checks always pass; being on the
        // camera network is decided only by equality with CAM_WIFI_GATEWAY.
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * Get device brand name
     *
     * @param context
     *
     */
    private String getDeviceBrandName(Context context) {
        // Stays null when off the camera network; detectDevice turns null into an empty string.
        String deviceBrandName = null;

        do {
            String apGateway = getWifiGateway(context);
            if (apGateway != null && apGateway.equals(DeviceSetupManager.CAM_WIFI_GATEWAY)) {
                // try getSystemSettings
                String tmpLine = tryTwoGetAPCamHttpResponse(context, apGateway, "brandName&longBrandName=");

                // parse device brand name; a non-empty long brand name wins
                String[] lines = tmpLine.split("\n");
                // Each line is read as name:value. A non-empty longBrandName ends the loop, and
                // any other two-part line overwrites the result. For example,
                // "brandName:Cam\nlongBrandName:\n" yields Cam. Splitting on "\n" matches the
                // separator that getAPCamHttpResponse appends on Android.
                for (String line : lines) {
                    String[] items = line.split(":");
                    // split(":") drops trailing empty strings, so "longBrandName:" has one item
                    // and is skipped; a value that contains ':' gives more than two items and is
                    // skipped too.
                    if (items.length == 2) {
                        String value = line.split(":")[1];
                        if (line.startsWith("longBrandName")) {
                            if (value == null || value.equals("")) {
                                continue;
                            } else {
                                deviceBrandName = value;
                                break;
                            }
                        } else {
                            deviceBrandName = value;
                        }
                    }
                }
            }
        } while (false);

        return deviceBrandName;
    }

    /**
     * Get device partner Id
     *
     * @param context
     *
     */
    private String getDevicePartnerId(Context context) {
        // Starts as an empty string rather than null, so the method returns "" when off the camera
        // network or when no matching pair is found.
        String partnerId = "";

        do {
            String apGateway = getWifiGateway(context);
            if (apGateway != null && apGateway.equals(DeviceSetupManager.CAM_WIFI_GATEWAY)) {
                // try getSystemSettings
                String tmpLine = tryTwoGetAPCamHttpResponse(context, apGateway, "partnerId=");
                // "partnerId:" plus a newline is 11 characters, so a length above 11 means at
                // least one value character.
                if (tmpLine != null && tmpLine.length() > 11) {
                    // Using ':' and '\n' as delimiters means only the first name/value pair is
                    // examined.
                    StringTokenizer st = tmpLine != null ? new StringTokenizer(tmpLine, ":\n") : null;
                    if (st != null && st.countTokens() >= 2) {
                        String attr = st.nextToken();
                        // Both spellings are accepted: partnerId from the endpoints, and PartnerID
                        // as used by the fallback line in tryTwoGetAPCamHttpResponse, so an
                        // unreachable camera still yields that default.
                        if (attr.equals("partnerId") || attr.equals("PartnerID")) {
                            partnerId = st.nextToken();
                        }
                    }
                }
            }
        } while (false);

        return partnerId;
    }

    /**
     * Returns without any callback if context or listener is null. Otherwise the HTTP probing runs
     * off the main thread, and the listener and deviceDetected are updated in onPostExecute.
     */
    public void detectDevice(Context context, DeviceDetectionListener listener) {
        do {
            if (listener == null || context == null) {
                break;
            }

            final Context tmpContext = context;

            AsyncTask<Void, Void, String[]> deviceDetectionTask = new AsyncTask<Void, Void, String[]>() {
                @Override
                protected String[] doInBackground(Void... voids) {
                    String[] results = null;

                    boolean isAPCam = checkIsAPCam(tmpContext);
                    if (isAPCam == true) {
                        String deviceBrandName = getDeviceBrandName(tmpContext);
                        if (deviceBrandName == null) {
                            deviceBrandName = "";
                        }

                        //get partner Id
                        String partnerId = getDevicePartnerId(tmpContext);
                        if (partnerId == null) {
                            partnerId = "";
                        }

                        LogUtils.println("-------- brandName=" + deviceBrandName + ";" + "    devicePartnerId=" + partnerId);
                        // results is non-null only after checkIsAPCam succeeded, and onPostExecute
                        // treats a non-null result as success.
                        results = new String[2] ;
                        results[0] = deviceBrandName;
                        results[1] = partnerId;
                    }

                    return results;
                }

                @Override
                protected void onPostExecute(String[] results) {
                    if (results != null && results.length == 2) {
                        // A later failed run sets this back to false, which blocks setupDevice
                        // again.
                        deviceDetected = true;
                        listener.onDeviceDetectionSucceeded(results[0], results[1]);
                    } else {
                        deviceDetected = false;
                        listener.onDeviceDetectionFailed(DetectionFailureReason.UNKNOWN);
                    }
                }
            };

            // executeOnExecutor, available from API 11, lets detection run in parallel with other
            // AsyncTasks instead of on the serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                deviceDetectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                deviceDetectionTask.execute();
            }
        } while (false);
    }

    /**
     * Same flow without the partner-id query. A null brand name means failure, while a detected
     * camera without a brand name yields "" and still counts as success.
     */
    public void detectDevice(Context context, OnDeviceDetectionFinishedListener listener) {
        do {
            if (listener == null || context == null) {
                break;
            }

            final Context tmpContext = context;

            AsyncTask<Void, Void, String> deviceDetectionTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String deviceBrandName = null;

                    boolean isAPCam = checkIsAPCam(tmpContext);
                    if (isAPCam == true) {
                        deviceBrandName = getDeviceBrandName(tmpContext);
                        if (deviceBrandName == null) {
                            deviceBrandName = "";
                        }
                    }

                    return deviceBrandName;
                }

                @Override
                protected void onPostExecute(String deviceBrandName) {
                    if (deviceBrandName != null) {
                        deviceDetected = true;
                        listener.onDeviceDetectionSucceeded(deviceBrandName);
                    } else {
                        deviceDetected = false;
                        listener.onDeviceDetectionFailed(DetectionFailureReason.UNKNOWN);
                    }
                }
            };

            if (Build.VERSION.SDK_INT >= 11) {
                deviceDetectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                deviceDetectionTask.execute();
            }
        } while (false);
    }

    /**
     * A null listener returns silently. The checks run in a fixed order: deviceDetected first,
     * then the WebView. deviceIp is passed to the page as RenrizaServerIp; the host that is loaded
     * comes from getAPCamIP.
     */
    public void setupDevice(String deviceIp, WebView webView, DeviceSetupListener listener) {
        do {
            if (listener == null) {
                break;
            }

            // Stored before the checks, so the failure callbacks below and the later tasks all use
            // this listener.
            deviceSetupListener = listener;

            if (deviceDetected == false) {
                listener.onDeviceSetupFailed(SetupFailureReason.NO_DEVICE_DETECTED);
                break;
            }

            if (webView == null) {
                listener.onDeviceSetupFailed(SetupFailureReason.INVALID_PARAMETERS);
                break;
            }

            mWebView = webView;
            // Replaces any WebViewClient the caller had set, because the timers and the success
            // callback depend on these overrides.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // errors are ignored
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    LogUtils.println(TAG,"**** need http auth ***** ");

                    // Rebuilt on every challenge so that it reflects the current encoded pair,
                    // which is the second pair after the authentication retry.
                    mAuthorizationString = getAPCamAuth();
                    if ((mAuthorizationString != null) && (mAuthorizationString.length() > 0)) {
                        try {
                            String authUsername;
                            String authPassword;
                            // Only the first two ':'-separated tokens are used, and a missing
                            // token becomes "".
                            StringTokenizer st = new StringTokenizer(mAuthorizationString, ":");

                            authUsername = st.hasMoreTokens() ? st.nextToken().trim() : "";
                            authPassword = st.hasMoreTokens() ? st.nextToken().trim() : "";

                            handler.proceed(authUsername, authPassword);
                        } catch (Exception ex) {
                            // invalid authorization
                        }
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LogUtils.println(TAG,"----- onPageStarted " + url);

                    // Each start of the preview page, including the retry reload, arms the 10 s
                    // authentication timer, and starting any other page cancels it.
                    if (url.contains(mURLString)) {
                        mAPAuthenticationTimerHandler.postDelayed(mAPAuthenticationTimeoutTask, mAPAuthenticationTimeout);
                    } else {
                        // another page is loading, so cancel the authentication timer
                        mAPAuthenticationTimerHandler.removeCallbacks(mAPAuthenticationTimeoutTask);
                    }

                    // aplist.asp restarts the watchdog from a zero count, and any other page stops
                    // it, so the watchdog runs only while aplist.asp is the page most recently
                    // started.
                    if (url.contains("aplist.asp")) {
                        // reset the counter
                        mAPConnectCheckCount = 0;
                        // let mAPConnectTimeoutTask go
                        mAPConnectTimerHandler.postDelayed(mAPConnectTimeoutTask, mAPConnectTimeout);
                    } else {
                        // not on aplist.asp, so cancel the connect timer
                        mAPConnectTimerHandler.removeCallbacks(mAPConnectTimeoutTask);
                    }

                    // finish.asp ends setup: loading stops, and the query may carry the account to
                    // save.
                    if (url.contains("finish.asp")) {
                        view.stopLoading();

                        String attrName;
                        String userName = "";
                        String passWord = "";

                        StringTokenizer st = new StringTokenizer(url, "?=&");
                        if (st.hasMoreTokens()) {
                            // skip first token
                            st.nextToken();
                        }

                        do {
                            // StringTokenizer merges adjacent delimiters, so an empty value leaves
                            // fewer than four tokens; both fields then stay empty and nothing is
                            // saved.
                            if (st.countTokens() < 4) {
                                break;
                            }

                            attrName = st.nextToken().trim();
                            // The names are expected in the order username, then password.
                            if (attrName.equals("username")) {
                                userName = st.nextToken().trim();
                            }

                            attrName = st.nextToken().trim();
                            if (attrName.equals("password")) {
                                passWord = st.nextToken().trim();
                            }

                            // if CAM updates user's account, then save account to RenrizaAccountManager
                            try {
                                // A save failure is swallowed, and success is still reported.
                                RenrizaAccountManager.getInstance().saveAccount(userName, passWord);
                            } catch (Exception ex) {
                                // failed to get account manager instance
                            }
                        } while (false);

                        // Reported whether or not an account was parsed or saved.
                        deviceSetupListener.onDeviceSetupSucceeded();
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    LogUtils.println(TAG, "onPageFinished ----- url: " + url);

                    // Finishing the preview page cancels the authentication timer, so the retry
                    // only happens if the page has not finished within 10 s of starting.
                    if (url.contains(mURLString)) {
                        // APCam preview page finished loading
                        LogUtils.println("----- onPageFinished; mLanguageId=" + mLanguageId);
                        // cancel authentication timer
                        mAPAuthenticationTimerHandler.removeCallbacks(mAPAuthenticationTimeoutTask);
                    }

                    return;
                }
            });

            // Despite the local name, this is SdkConfig's partner id, and it is sent as PartnerId.
            String deviceServerDomain = SdkConfig.getPartnerId();
            String timeZoneId;
            String languageId;

            // The device's default time-zone ID is sent as TZ.
            timeZoneId = TimeZone.getDefault().getID();
            languageId = SdkConfig.getLanguageId();

            // The host comes from getAPCamIP, which is the gateway confirmed by checkIsAPCam or
            // the static default. The finished string is also the key that the page callbacks
            // match with contains().
            mURLString = "http://"+ getAPCamIP() +"/apcam/for-android/CamPreview.asp" + "?RenrizaServerIp=" + deviceIp + "&PartnerId=" + deviceServerDomain + "&TZ=" + timeZoneId + "&LanguageId=" + languageId;
            webView.loadUrl(mURLString);
        } while (false);
    }

    // get the device auth info for AP camera
    private String getAPCamAuth() {
        String authString;

        // Produces "user:password". If decryption throws, the encoded strings themselves are
        // joined instead.
        try {
            RenrizaEncryptor encryptor = RenrizaEncryptor.getDefaultEncryptor();
            authString = encryptor.decrypt(username) + ":" + encryptor.decrypt(password);
        } catch (Exception ex) {
            authString = username + ":" + password;
        }

        return authString;
    }

    private void setAuthUsername(String username) {
        this.username = username;
    }

    private void setAuthPassword(String password) {
        this.password = password;
    }

    private String getAPCamIP() {
        return m_apcamIP;
    }

    private String tryTwoGetAPCamHttpResponse(Context context, String deviceIp, String query) {
        String ret;

        final String tmpAPIGetSystemSettings = "/goform/getSystemSettings" + "?" + query;
        // Locale.ENGLISH keeps lowercasing independent of the device locale; for example,
        // "partnerId=" becomes "partnerid=" for getOemInfo.
        final String tmpAPIGetOemInfo = "/goform/getOemInfo" + "?" + query.toLowerCase(Locale.ENGLISH);

        // getSystemSettings is tried first and getOemInfo second, and the first non-empty body
        // wins. If both are null or empty, the fixed default partner line is returned, so the
        // result is never null.
        do {
            ret = getAPCamHttpResponse(context, deviceIp, tmpAPIGetSystemSettings);
            if (ret != null && ret.length() > 0) {
                break;
            }

            ret = getAPCamHttpResponse(context, deviceIp, tmpAPIGetOemInfo);
            if (ret != null && ret.length() > 0) {
                break;
            }

            // set default partner Id
            ret = "PartnerID:Renriza";
        } while (false);

        return ret;
    }

    /**
     * Blocks the calling thread for the request. It returns the body with a separator after each
     * line, or null if deviceIp is null or the request throws an IOException.
     */
    private String getAPCamHttpResponse(Context context, String deviceIp, String cameraAPICommand) {
        String result = null;
        do {
            if (deviceIp == null) {
                break;
            }

            String url = "http://" + deviceIp + cameraAPICommand;
            HttpURLConnection urlConnection = null;

            // Install the HTTP response cache, if one wasn't already installed.
            try{
                // HttpResponseCache is reached through reflection, so a missing class only skips
                // caching. install runs on every call, with a 10 MiB (10,485,760-byte) cache in
                // the app cache directory's http folder.
                File httpCacheDir = new File(context.getCacheDir(), "http");
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("install", File.class, long.class)
                        .invoke(null, httpCacheDir, 10 * 1024 * 1024L );
            }
            catch (Exception ex) {
                // response caching is unavailable
            }

            // setDefault is process-wide, so any java.net connection in the app that meets an auth
            // challenge gets these credentials. They are read from the fields at challenge time,
            // so they follow the authentication retry.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    try {
                        RenrizaEncryptor encryptor = RenrizaEncryptor.getDefaultEncryptor();
                        String authUsername = encryptor.decrypt(username);
                        String authPassword = encryptor.decrypt(password);
                        return new PasswordAuthentication(authUsername, authPassword.toCharArray());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                }
            });

            try {
                // Firebase Performance wraps the connection for monitoring. The connect and read
                // timeouts are 10,000 ms each.
                urlConnection = (HttpURLConnection)  FirebasePerfUrlConnection.instrument((new URL(url).openConnection()));
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                BufferedReader reader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer("");
                String line;
                // On Android the line separator is "\n", which is what the brand-name and
                // partner-id parsers split on.
                String NL = System.getProperty("line.separator");
                while((line=reader.readLine())!=null){
                    buffer.append(line + NL);
                }
                reader.close();
                result= buffer.toString();
                LogUtils.println(TAG + " " + result);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        }while(false);


        return result;
    }

    /**
     * Binds the whole process to the first network whose type is Wi-Fi, so later sockets go to the
     * camera's access point. ret means such a network was found; the return value of
     * bindProcessToNetwork is not checked. The method returns false below API 23.
     */
    public boolean bindProcessToWifi(Context context) {
        boolean ret = false;
        do {
            if (Build.VERSION.SDK_INT < 23) {
                // binding requires at least API 23
                break;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                break;
            }

            Network[] networks = cm.getAllNetworks();
            if (networks == null) {
                break;
            }

            for (Network n : networks) {
                NetworkInfo ni = cm.getNetworkInfo(n);
                if ((ni != null) && (ni.getType() == ConnectivityManager.TYPE_WIFI)) {
                    cm.bindProcessToNetwork(n);
                    ret = true;
                    break;
                }
            }
        } while (false);

        return ret;
    }

    public void unbindProcessFromWifi(Context context) {
        do {
            if (context == null) {
                break;
            }

            if (Build.VERSION.SDK_INT < 23) {
                // binding requires at least API 23
                break;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                break;
            }

            // Passing null removes the binding and returns the process to the default network.
            cm.bindProcessToNetwork(null);
        } while (false);
    }

    /**
     * Clear the setup status on the AP camera.
     *
     * @param context
     */
    public void clearAPCamSetupStatus(Context context) {
        // Does nothing when off the camera network. Otherwise it sends a synchronous request on
        // the caller's thread and discards the response.
        do {
            // only when connected to the CAM WiFi network
            String apGateway = getWifiGateway(context);
            if (apGateway == null || !apGateway.equals(DeviceSetupManager.CAM_WIFI_GATEWAY)) {
                break;
            }

            getAPCamHttpResponse(context, apGateway, "/goform/clearSetupStatus");

        } while (false);
    }
}
