/*
 * Application subclass that starts the SDK and app services, tracks process foreground and
 * background, and launches activities from the application context. Camera launches go through
 * openCameraStream, which routes to a live stream, a provider-token video, or a session-based
 * video. A launchInProgress flag blocks repeat launches until it is cleared, either at once or
 * after 500 ms. Lifecycle callbacks start and stop Bluetooth scanning, the encrypted pipe and
 * network callbacks in matching pairs.
 */
package com.veldetro.android.liftmaster.myq;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.veldetro.myq.features.live_stream.LiveStreamActivity;
import com.veldetro.myq.features.live_stream.VideoActivity;
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity;
import com.veldetro.myq.features.startup.StartupWelcomeActivity;
import com.veldetro.myq.features.tend.TendSDKManager;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.network.framework.model.deviceservice.ProviderToken;
import com.veldetro.network.framework.model.tendservices.TendSession;
import com.veldetro.utility.helpers.Logger;
import com.renriza.im.MyGLRenderer;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.internal.api.utils.EnumExtensionsKt;

public class MyQApplication extends Application implements LifecycleObserver {
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the Application.
     */
    private final Handler handler = new Handler();

    /**
     * A single shared instance, so each delayed post queues this same runnable.
     */
    private final Runnable clearLaunchRunnable = () -> clearLaunchInProgress();

    // Guards against launching a camera stream twice; cleared once the launch is handled.
    private boolean launchInProgress = false;
    private GLSurfaceView.Renderer renderer;

    /**
     * Runs as the provider-token callback. The flag reset is queued before the grant check, so it
     * still happens when access is refused or granted is null.
     */
    private void openVideo(String serial, DeviceType3 deviceType, String cameraName, Boolean granted, ProviderToken token) {
        this.handler.postDelayed(this.clearLaunchRunnable, 500L);
        if (granted != null && granted.booleanValue()) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camera_serial", serial);
            EnumExtensionsKt.putEnumToIntent(intent, "device_type", deviceType);
            intent.putExtra("camera_name", cameraName);
            intent.putExtra("video_token", token.getAccessToken());
            startActivity(intent);
        }
    }

    private void openTendSecureStream(String serial, Boolean granted, ProviderToken token) {
        if (granted != null && granted.booleanValue()) {
            // Strips the "TND-" prefix from the serial: "TND-AB12" becomes the path
            // devices/AB12/stream, and the access token goes in the accessToken query parameter.
            Uri uri = Uri.parse("tendsecure://tendinsights.com/app/c/devices/" + serial.replace("TND-", "") + "/stream").buildUpon().appendQueryParameter("accessToken", token.getAccessToken()).build();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void clearLaunchInProgress() {
        this.launchInProgress = false;
    }

    private void onAuthEvent(kotlin.Unit event) {
        openWelcome();
    }

    /**
     * Creates the session synchronously and clears the launch flag at once, without the 500 ms
     * delay used on the other paths.
     */
    private void openLiveStream(String deviceId, DeviceType3 deviceType, String cameraName, String eventId) {
        TendSession tendSession = MyQTools.getNetworkClient().getCameraLegacyApi().createTendLocationRequest();
        this.launchInProgress = false;
        // The activity starts only when the session has a non-empty id; otherwise nothing opens,
        // but the flag is already cleared.
        if (!tendSession.getSessionId().isEmpty()) {
            ApiRegistry.getDeviceApi().setStreaming(false);
            Intent intent = new Intent(this, LiveStreamActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceId", deviceId);
            EnumExtensionsKt.putEnumToIntent(intent, "device_type", deviceType);
            intent.putExtra("cameraName", cameraName);
            intent.putExtra("session_id", tendSession.getSessionId());
            intent.putExtra("eventId", eventId);
            startActivity(intent);
        }
    }

    private void trackLargeText() {
        // Any scale above 1.0, for example 1.15, counts as large text.
        if (getResources().getConfiguration().fontScale > 1.0F)
            ApiRegistry.trackerApi.logAction(AnalyticsEvents.AnalyticsAction.LARGE_TEXT);
    }

    private void trackZoomedDisplay() {
        // DENSITY_DEVICE_STABLE exists only from API 24. The ratio rises above 1 when the current
        // density exceeds the stable one, for example 480 / 420 ≈ 1.14.
        if (Build.VERSION.SDK_INT >= 24
                && (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE > 1.0F)
            ApiRegistry.trackerApi.logAction(AnalyticsEvents.AnalyticsAction.ZOOMED_DISPLAY);
    }

    public GLSurfaceView.Renderer getRenderer() {
        // Created lazily on first call and reused afterwards, with no synchronization.
        if (this.renderer == null)
            this.renderer = new MyGLRenderer();
        return this.renderer;
    }

    public boolean hasLocationPermissions() {
        boolean bool = false;
        LocationManager locationManager = (LocationManager) getSystemService("location");
        // Returns true only when the GPS provider is enabled and both coarse and fine location are
        // granted (a result of 0).
        if (locationManager != null && locationManager.isProviderEnabled("gps") && checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 && checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0)
            bool = true;
        return bool;
    }

    public void openCameraStream(String serial, DeviceType3 deviceType, String cameraName, String accountId, String eventId) {
        // Drops the call while a previous launch is still marked in progress.
        if (this.launchInProgress)
            return;
        this.launchInProgress = true;
        // && binds tighter than ||, so CAMERA_VKP always takes the live-stream path. Other types
        // take it only when live streaming is enabled and the type is not CAMERA_TEND.
        if (MyQTools.getFeatures().isLiveStreamEnabled() && deviceType != DeviceType3.CAMERA_TEND || deviceType == DeviceType3.CAMERA_VKP) {
            openLiveStream(serial, deviceType, cameraName, eventId);
            return;
        }
        // Types that Device2 does not support fetch a provider token asynchronously and continue
        // in openVideo.
        if (!Device2.isSupportedType(deviceType)) {
            MyQTools.getNetworkClient().getLegacyDeviceApi().fetchProviderToken(serial, (granted, token) -> openVideo(serial, deviceType, cameraName, granted, token));
            return;
        }
        TendSession tendSession = MyQTools.getNetworkClient().getCameraLegacyApi().createTendLocationRequest();
        // Supported types clear the flag after 500 ms whether or not the session id is empty.
        this.handler.postDelayed(this.clearLaunchRunnable, 500L);
        if (!tendSession.getSessionId().isEmpty()) {
            // Streaming is switched off before the video activity opens, as in openLiveStream.
            ApiRegistry.getDeviceApi().setStreaming(false);
            Intent intent = new Intent(this, VideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camera_serial", serial);
            EnumExtensionsKt.putEnumToIntent(intent, "device_type", deviceType);
            intent.putExtra("camera_name", cameraName);
            intent.putExtra("account_id", accountId);
            intent.putExtra("session_id", tendSession.getSessionId());
            intent.putExtra("eventId", eventId);
            startActivity(intent);
        }
    }

    public void launchFirmwareUpdate(String deviceId) {
        Intent intent = new Intent(this, CameraFirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK config is set first, before the environment is read for the debug flag.
        myq.sdk.common.AppConfig.initialize(AppConfig.INSTANCE);
        boolean isDebug = !SdkSettings.environment.isRelease();
        Logger.INSTANCE.configure(isDebug, "MyQ");
        NetworkHelper networkHelper = new NetworkHelper(this);
        MyQTools.initialize(this, new MyQTools.MyQToolsConfiguration()
                .setDeviceRudimentProvider(new PlaceViewCache.Factory())
                .setTendSDKManager(new TendSDKManager()));
        AppState.initialize(this);
        Communication.setDefaultError(getString(R.string.NoNetworkError));
        // The helper is built before MyQTools.initialize, but saved networks are reconnected only
        // afterwards.
        networkHelper.reconnectSavedNetworks();
        LogKt.syncCollectionEnabled();
        MyQTools.startAntiDebugging();
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the app as a whole, which drives
        // onMoveToForeground and onMoveToBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        //noinspection ResultOfMethodCallIgnored
        ApiRegistry.createAuthApi().getEvents().subscribe(event -> onAuthEvent(event));
        // Both display checks run once per process start, not on each return to the foreground.
        trackLargeText();
        trackZoomedDisplay();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Logger.debugMessage("App moved to background");
        ApiRegistry.trackerApi.endSession();
        MyQTools.getBluetoothDeviceManager().stopScanning();
        MyQTools.getEncryptedPipeManager().stop();
        NetworkHelper.getInstance().unregisterNetworkCallback(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Logger.debugMessage("App moved to foreground");
        MyQTools.getBluetoothDeviceManager().startScanning();
        MyQTools.getEncryptedPipeManager().start();
        AnalyticsEvents.ProductEvent event = AnalyticsEvents.ProductEvent.OS_NOTIFICATION_SETTING;
        // Records the current OS notification setting as ON or OFF each time the app comes to the
        // foreground.
        AnalyticsEvents.ProductResult result = MyQUtils.areNotificationsEnabled(this) ? AnalyticsEvents.ProductResult.ON : AnalyticsEvents.ProductResult.OFF;
        AnalyticsEvents.ProductEvent productEvent = event;
        ApiRegistry.trackerApi.logProductEvent(productEvent, result);
        NetworkHelper.getInstance().registerNetworkCallback(this);
    }

    public void openDeviceDetails(String serial) {
        Bundle bundle = new Bundle();
        // The serial travels under this bundle key to HomeTabsActivity.
        bundle.putString("device_id_for_device_management_page", serial);
        openHomeTabs(bundle);
    }

    public void openHomeTabs(Bundle bundle) {
        Intent intent = new Intent(this, HomeTabsActivity.class);
        intent.setFlags(268468224);
        // A null bundle is allowed and opens the tabs with no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public void sendDeviceCommand(String serial) {
        try {
            // With the companion app installed, a provider token is fetched and the deep link
            // opened. Otherwise the user is sent to its store listing.
            if (MyQTools.isPackageInstalled(this, "com.tendinsights.tendsecure")) {
                MyQTools.getNetworkClient().getLegacyDeviceApi().fetchProviderToken(serial, (granted, token) -> openTendSecureStream(serial, granted, token));
            } else {
                openStoreListing("com.tendinsights.tendsecure");
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            // The catch covers only calls made while this method runs, such as a store intent that
            // no activity can handle.
            LogKt.logException((Throwable) activityNotFoundException);
        }
    }

    private void openStoreListing(String packageName) {
        // The package name is substituted into the market URL format string from resources.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format(getString(R.string.appirator_market_url), packageName)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openUrl(String url) {
        // Needs NEW_TASK because it starts from the application context, not from an activity.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openWelcome() {
        Intent intent = new Intent(this, StartupWelcomeActivity.class);
        // Called for every auth event, so any auth event sends the user back to the welcome
        // screen.
        intent.addFlags(335544320);
        startActivity(intent);
    }
}
