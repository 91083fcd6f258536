/*
 * Wraps a camera SDK behind the app's live-stream session interface. The constructor creates a
 * local GL renderer and prepares the SDK: config, hosts, events, authentication, and a page-URL
 * request. Streams open in two ways. joinStream resolves a device and opens separate audio and
 * video connections. startStream resolves a device and connects a video call through a call
 * manager. Device resolution uses the SDK's cached device list first and otherwise makes an
 * asynchronous fetch by id. The single frame listener is shared state: it is set by the stream
 * methods and cleared by stopPlayback, and the inner SDK listeners check it for null before
 * forwarding each event.
 */
package com.veldetro.myq.features.live_stream;

import android.content.Context;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.myq.features.tend.TendSDKManager;
import com.veldetro.utility.helpers.Logger;
import com.renriza.im.MyGLRenderer;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DecodedVideoFrameData;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.MobilePageUrlsManager;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.VideoCallManager;
import com.renriza.mobilesdk.VideoConnectionManager;
import com.renriza.mobilesdk.VideoFrameData;

import java.util.List;

import myq.sdk.common.misc.SdkSettings;
import myq.sdk.data.model.live_stream.LiveStreamSession;
import myq.sdk.data.model.live_stream.StreamCallback;
import myq.sdk.data.model.live_stream.StreamCredentials;
import myq.sdk.data.model.live_stream.StreamFrameListener;
import myq.sdk.data.model.live_stream.StreamStateListener;

/**
 * Registers itself as the page-URL listener in initSdk, and also serves as the session the app
 * drives for login, logout, stream start and teardown.
 */
public abstract class LiveStreamPresenter implements LiveStreamSession, MobilePageUrlsManager.MobilePageUrlsListener {
    private static final String TEND_SDK_TAG = "TEND_SDK";
    /**
     * Package-private frame-rate values that are always reported together. Each fps callback
     * updates one of them and reports all three, so a value not yet received is reported as 0.0.
     */
    double deviceFps = 0.0, actualFps = 0.0, adjustedFps = 0.0;
    private VideoConnectionManager videoConnection;
    private GLSurfaceView.Renderer renderer;
    private final Context context;
    private final String appKey;
    private StreamFrameListener listener;
    /**
     * Set only by connectVideoCall, which disconnects any earlier manager before replacing it.
     * Nothing here sets it back to null, so connect and disconnect keep acting on the last call
     * manager even after stopPlayback.
     */
    private VideoCallManager videoCallManager;
    private AudioConnectionManager audioConnection;
    /**
     * Set true on the first audio data and false when the audio connection fails; setMuted also
     * writes it, and isStreaming reads it.
     */
    private boolean audioConnected;

    /**
     * context and appKey must be assigned before initSdk runs, because prepareSdk receives both.
     * initSdk also passes this to the page-URL request before any subclass constructor body has
     * run.
     */
    protected LiveStreamPresenter(@NonNull final Context context, @NonNull final String appKey) {
        super();
        this.context = context;
        this.appKey = appKey;
        renderer = createRenderer();
        initSdk();
    }

    /* package  */ static StreamFrameListener getListener(final LiveStreamPresenter presenter) {
        // Static accessor used from the inner listeners; it returns whatever listener is current
        // when it is called, which may be null after stopPlayback.
        return presenter.listener;
    }

    /* package  */ static VideoConnectionManager getVideoConnection(final LiveStreamPresenter presenter) {
        // Returns null until joinStream has opened a video connection.
        return presenter.videoConnection;
    }

    /* package  */ static void setAudioConnected(final LiveStreamPresenter presenter, final boolean b) {
        presenter.audioConnected = b;
    }

    /**
     * A null response is treated as success. For example, a successful call logs the base message
     * plus " and video and audio started with talkback", while an error appends the formatted
     * failure reason instead.
     */
    private static void logConnectCallResult(final ErrorResponse errorResponse) {
        String message = "videoCallManager.connectCall completed";
        if (errorResponse == null) {
            message = message + " and video and audio started with talkback";
        } else {
            message = message + " with error " + TendSDKManager.formatFailureReason(errorResponse);
        }
        Logger.verboseTagged(TEND_SDK_TAG, message);
    }

    private static void logDisconnectResult(final ErrorResponse errorResponse) {
        String msg = "videoCallManager.disconnect completed";
        Logger.verboseTagged(TEND_SDK_TAG, msg);
    }

    /**
     * The results of the page-URL request made in initSdk are not acted on, whether it succeeds or
     * fails.
     */
    @Override
    public void onMobilePageUrlsRetrievalFailed(final int i, final ErrorResponse errorResponse) {
    }

    @Override
    public void onMobilePageUrlsRetrievalSucceeded() {
    }

    @Override
    public void addListener(final StreamFrameListener frameListener) {
        // Only one listener is held; startStream and joinStream also overwrite it with the
        // listener they are given.
        listener = frameListener;
    }

    @Override
    public boolean isConnected() {
        // Reflects the SDK login state, not whether any audio, video or call connection is open.
        return AuthenticationManager.getInstance().isLoggedIn();
    }

    @Override
    public boolean isStreaming() {
        return audioConnected;
    }

    @Override
    public void connect() {
        // Does nothing until startStream has created a call manager; it then only unmutes the
        // existing call.
        if (videoCallManager != null) {
            videoCallManager.unmute();
        }
    }

    @Override
    public void disconnect() {
        if (videoCallManager != null) {
            videoCallManager.mute();
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        audioConnected = isMuted;
    }

    @NonNull
    @Override
    public GLSurfaceView.Renderer getLocalRenderer() {
        return renderer;
    }

    @NonNull
    @Override
    public GLSurfaceView.Renderer getRemoteRenderer() {
        return AppState.getApplication().getRenderer();
    }

    @Override
    public void startStream(@NonNull final String eventId, @NonNull String deviceName, @NonNull final StreamFrameListener listener) {
        // The event id is used to find the device, while the device name is what connectVideoCall
        // receives as its eventId parameter and passes to connectCall.
        findDeviceAndThen(eventId, listener, (device) -> connectVideoCall(deviceName, device));
    }

    @Override
    public void joinStream(@NonNull final String eventId, @NonNull final StreamFrameListener listener) {
        Logger.verboseTagged(TEND_SDK_TAG, "open stream for " + eventId);
        // Unlike startStream, this path opens independent audio and video connections rather than
        // a call.
        findDeviceAndThen(eventId, listener, this::startStreams);
    }

    @Override
    public void stopPlayback() {
        // The listener is cleared first, so callbacks that arrive during or after teardown are
        // dropped by the inner listeners' null checks. The connection fields themselves are kept,
        // so getVideoConnection can still return the stopped connection.
        listener = null;
        final VideoConnectionManager vc = videoConnection;
        if (vc != null) {
            vc.stopVideo();
        }
        final AudioConnectionManager ac = audioConnection;
        if (ac != null) {
            ac.stopAudio();
        }

        if (videoCallManager != null) {
            disconnectVideoCall(videoCallManager);
        }
    }

    @Override
    public void startPlayback(@NonNull final String eventId,
                              @NonNull StreamCredentials streamCredentials,
                              @NonNull final StreamStateListener listener) {
        Logger.verboseTagged(TEND_SDK_TAG, "openDeviceConnection()");

        // A non-empty stream URL selects token login; a null or empty URL falls back to login with
        // the authorization header and an empty second argument.
        if (streamCredentials.getStreamUrl() != null && !streamCredentials.getStreamUrl().isEmpty()) {
            AuthenticationManager.getInstance().loginWithOAuth2Token(eventId,
                    streamCredentials.getStreamUrl(),
                    new AuthenticationManager.OnLoginFinishedListener() {
                        @Override
                        public void onLoginFailed(int i) {
                            listener.onStateChanged(i);
                            Logger.verboseTagged(TEND_SDK_TAG, "login using token failed with error code: " + i);
                        }

                        @Override
                        public void onLoginSucceeded() {
                            listener.onStreamEnded();
                            Logger.verboseTagged(TEND_SDK_TAG, "login using token succeeded");
                        }
                    });
        } else {
            AuthenticationManager.getInstance().login(eventId, "", streamCredentials.getAuthorizationHeader(),
                    new AuthenticationManager.OnLoginFinishedListener() {

                        @Override
                        public void onLoginFailed(int i) {
                            listener.onStateChanged(i);
                            Logger.verboseTagged(TEND_SDK_TAG, "login with username/password failed with error code: " + i);
                        }

                        @Override
                        public void onLoginSucceeded() {
                            // On the header path, the listener is not signalled on login success
                            // itself. It is signalled only after the device list retrieval
                            // completes, and a retrieval failure is reported with its code through
                            // onStateChanged.
                            DevicesManager.getInstance().retrieveDeviceList(null, new DevicesManager.DeviceListListener() {
                                @Override
                                public void onDeviceListRetrievalFailed(int i, ErrorResponse errorResponse) {
                                    Logger.verboseTagged(TEND_SDK_TAG, "onDeviceListRetrievalFailed" + TendSDKManager.formatFailureReason(errorResponse));
                                    listener.onStateChanged(i);
                                }

                                @Override
                                public void onDeviceListRetrievalSucceeded(List<Device> list) {
                                    Logger.verboseTagged(TEND_SDK_TAG, "onDeviceListRetrievalSucceeded");
                                    listener.onStreamEnded();
                                }
                            });
                            // Logged as soon as the retrieval request is issued, before its result
                            // arrives.
                            Logger.verboseTagged(TEND_SDK_TAG, "login with username/password succeeded");
                        }
                    });
        }
    }

    @Override
    public void setStreamCallback(@Nullable final StreamCallback callback) {
        // Performs an SDK logout. Both failure overloads map to onStreamFailed and success maps to
        // onStreamReady, and a null callback only suppresses these notifications, not the logout.
        AuthenticationManager.getInstance().logout(new AuthenticationManager.OnLogoutFinishedListener() {
            @Override
            public void onLogoutFailed() {
                Logger.verboseTagged(TEND_SDK_TAG, "logout failed");
                if (callback != null) {
                    callback.onStreamFailed();
                }
            }

            @Override
            public void onLogoutFailed(AuthenticationManager.LogoutFailureReason reason) {
                Logger.verboseTagged(TEND_SDK_TAG, "logout failed with reason " + reason.name());
                if (callback != null) {
                    callback.onStreamFailed();
                }
            }

            @Override
            public void onLogoutSucceeded(AuthenticationManager.LogoutReason reason) {
                Logger.verboseTagged(TEND_SDK_TAG, "logout succeed with reason: " + reason.name());
                if (callback != null) {
                    callback.onStreamReady();
                }
            }
        });
    }

    @FunctionalInterface
    private interface DeviceCallback {
        void onDeviceResolved(@Nullable final Device device);
    }

    private void findDeviceAndThen(@NonNull final String eventId,
                                   @NonNull final StreamFrameListener listener,
                                   @NonNull final DeviceCallback callback) {
        // The listener is stored before the checks, so even the early failures below are reported
        // to the newly supplied listener. A missing device manager or device list stops the lookup
        // after onBufferingStarted.
        this.listener = listener;
        if (DevicesManager.getInstance() == null) {
            this.listener.onBufferingStarted();
            return;
        }
        final List<Device> deviceList = DevicesManager.getInstance().getDevices(DevicesManager.DeviceOwner.ALL, true);
        if (deviceList == null) {
            this.listener.onBufferingStarted();
            return;
        }
        // Depending on whether the cached list holds the device, the callback may run
        // synchronously on this thread or later from the SDK's fetch callback.
        findDeviceById(deviceList, eventId, callback);
    }

    private void startStreams(@Nullable final Device device) {
        // The listener may be null here because stopPlayback can clear it before an asynchronous
        // lookup completes.
        if (device == null) {
            Logger.verboseTagged(TEND_SDK_TAG, "device is null");
            if (listener != null) {
                listener.onBufferingStarted();
            }
            return;
        }
        // Audio is started before video, and each connection gets its own listener bound to the
        // resolved device for logging.
        audioConnection = new AudioConnectionManager();
        audioConnection.startAudio(device, new DeviceAudioListener(device));
        videoConnection = new VideoConnectionManager();
        videoConnection.startVideo(device, new DeviceVideoListener(device));
    }

    private void connectVideoCall(@NonNull final String eventId, @Nullable final Device device) {
        if (device == null) {
            Logger.verboseTagged(TEND_SDK_TAG, "device is null");
            if (listener != null) {
                listener.onBufferingStarted();
            }
            return;
        }
        // The earlier call is disconnected before replacement, so this presenter tracks only one
        // call manager at a time.
        if (videoCallManager != null) {
            disconnectVideoCall(videoCallManager);
        }
        // The same device-bound audio and video listeners used by joinStream also receive this
        // call's events.
        videoCallManager = SdkConfig.getInstance().videoCallManager(device, new DeviceVideoListener(device), new DeviceAudioListener(device));


        Logger.debugTagged(TEND_SDK_TAG, "videoCallManager.connectCall with eventId " + eventId);
        // Passes the current wall-clock time in milliseconds with the name; the completion result
        // is only logged.
        videoCallManager.connectCall(
                System.currentTimeMillis(), eventId,
                response -> LiveStreamPresenter.logConnectCallResult(response));
    }

    private void disconnectVideoCall(@NonNull VideoCallManager videoCallManager) {
        videoCallManager.disconnect(response -> logDisconnectResult(response));
    }

    private MyGLRenderer createRenderer() {
        return new MyGLRenderer();
    }

    /**
     * The first device whose non-null id matches ignoring case wins; for example, a search for
     * "abc" matches a device id "ABC". Devices with a null id are skipped.
     */
    private void findDeviceById(@NonNull final List<Device> devices, @NonNull final String searchId, @NonNull final DeviceCallback callback) {
        for (int i = 0; i < devices.size(); i++) {
            final Device device = devices.get(i);
            if (device.getDeviceId() != null && device.getDeviceId().equalsIgnoreCase(searchId)) {
                callback.onDeviceResolved(device);
                return;
            }
        }
        // If no cached device matches, the SDK fetches the device by id. A failed fetch resolves
        // to null, while a successful one passes along whatever device the SDK returns, which may
        // also be null.
        DevicesManager.getInstance().retrieveDeviceById(searchId, new DevicesManager.DeviceUpdateListener() {

            @Override
            public void onDeviceUpdateFailed(@Nullable final Device device, final int reason, @NonNull final ErrorResponse errorResponse) {
                callback.onDeviceResolved(null);
            }

            @Override
            public void onDeviceUpdated(@Nullable final Device device) {
                callback.onDeviceResolved(device);
            }
        });
    }

    /**
     * Host setup, manager initialisation and the page-URL request run only after prepareSdk
     * returns without throwing. An InvalidConfigException skips all of them and is only logged,
     * and the constructor still completes.
     */
    private void initSdk() {
        Logger.verboseTagged(TEND_SDK_TAG, "AbstractTend initCameraSDK()");

        try {
            SdkConfig.prepareSdk(context,
                    appKey,
                    "0"
            );
            Logger.verboseTagged(TEND_SDK_TAG, "Tend prepareSdk successfully initialized ");
            // The API host and the website host are both set to the same environment URL.
            SdkConfig.setApiHost(SdkSettings.environment.getTendEnvironmentUrl());
            SdkConfig.setWebsiteHost(SdkSettings.environment.getTendEnvironmentUrl());
            EventsManager.init();

            AuthenticationManager.init();

            Logger.verboseTagged(TEND_SDK_TAG, "AbstractTend AuthenticationManager initCameraSDK called ");
            MobilePageUrlsManager.getInstance().retrieveMobilePageUrls(this);
        } catch (SdkConfig.InvalidConfigException e) {
            Logger.verboseTagged(TEND_SDK_TAG, "Tend prepareSDK exception \n" + e);
        }

        Logger.verboseTagged(TEND_SDK_TAG, "AbstractTend - Render created and ready");

    }

    /**
     * Forwards audio events to the current frame listener, skipping each one when the listener has
     * been cleared; the device is kept only for log messages.
     */
    private final class DeviceAudioListener implements AudioConnectionManager.AudioConnectionListener {
        private final Device device;

        DeviceAudioListener(final Device device) {
            this.device = device;
        }

        @Override
        public void onAudioConnected() {
            Logger.verboseTagged(TEND_SDK_TAG, "onAudioConnected called for " + device.getDeviceId());
        }

        @Override
        public void onDataReceiveTimedOut(long l) {
            Logger.verboseTagged(TEND_SDK_TAG, "onDataReceiveTimedOut AUDIO" + device.getDeviceId());
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onFirstAudioDataReceived() {
            // The streaming flag is set before the listener is told, so isStreaming already
            // returns true when onMuteChanged(true) runs.
            setAudioConnected(LiveStreamPresenter.this, true);
            if (listener != null) {
                listener.onMuteChanged(true);
            }
        }

        @Override
        public void onAudioDataReceived(@NonNull final short[] audioFrameData, @NonNull final byte[] rawAudioFrameData,
                                        final int bitsPerSample,
                                        final boolean muted) {
            if (listener != null) {
                // Both the decoded samples and the raw bytes are passed through unchanged, along
                // with the sample width and mute state.
                listener.onAudioSamples(audioFrameData, rawAudioFrameData, bitsPerSample, muted);
            }
        }

        @Override
        public void onAudioDisconnected(@NonNull final ErrorResponse errorResponse) {
            Logger.verboseTagged(TEND_SDK_TAG, "onAudioDisconnected called for " + device.getDeviceId() + TendSDKManager.formatFailureReason(errorResponse));
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onAudioConnectFailed(@NonNull final ErrorResponse errorResponse) {
            Logger.verboseTagged(TEND_SDK_TAG, "onAudioConnectFailed called for " + device.getDeviceId() + TendSDKManager.formatFailureReason(errorResponse));
            // The flag is reset even when no listener is attached, so isStreaming reports false
            // after a failed audio connection.
            setAudioConnected(LiveStreamPresenter.this, false);
            if (listener != null) {
                listener.onMuteChanged(false);
                listener.onDisconnected();
            }
        }

    }

    /**
     * Forwards video events to the current frame listener, skipping each one when the listener has
     * been cleared.
     */
    private final class DeviceVideoListener implements VideoConnectionManager.VideoConnectionListener {
        private final Device device;

        DeviceVideoListener(final Device device) {
            this.device = device;
        }

        @Override
        public void onVideoConnected() {
            Logger.verboseTagged(TEND_SDK_TAG, "onVideoConnected called for " + device.getDeviceId());
        }

        @Override
        public void onFirstVideoDataReceived() {
            Logger.verboseTagged(TEND_SDK_TAG, "onFirstVideoDataReceived" + device.getDeviceId());

            if (listener != null) {
                listener.onStreamStopped();
                // Read through the accessor at callback time, so the bitrate report is skipped
                // when no separate video connection exists, as on the startStream call path before
                // any joinStream.
                final VideoConnectionManager vc = getVideoConnection(LiveStreamPresenter.this);
                if (vc != null) {
                    listener.onBitrateChanged(vc.getConnection());
                }
            }
        }

        @Override
        public void onDataReceiveTimedOut(long l) {
            if (listener != null) {
                listener.onDisconnected();
                Logger.debugTagged(TEND_SDK_TAG, "onDataReceiveTimedOut called with value: " + l);
            }
        }

        @Override
        public void onDecodedVideoDataReceived(@NonNull final DecodedVideoFrameData frameData) {
            if (listener != null) {
                final int width = frameData.getWidth();
                final int height = frameData.getHeight();
                final byte[] data = frameData.getYuvVideoFrameData();
                // The whole YUV buffer is handed over with offset 0 and its full length; the width
                // and height come from the same frame.
                listener.onVideoFrame(data, 0, data.length, width, height);
            }
        }

        @Override
        public void onVideoSizeUpdated(int width, int height) {
            if (listener != null) {
                listener.onResolutionChanged(width, height);
            }
        }

        @Override
        public void onVideoConnectFailed(@NonNull final ErrorResponse errorResponse) {
            Logger.verboseTagged(TEND_SDK_TAG, "onVideoConnectFailed called for " + device.getDeviceId() + TendSDKManager.formatFailureReason(errorResponse));
            if (listener != null) {
                listener.onBufferingStarted();
            }
        }

        @Override
        public void onVideoDisconnected(@NonNull final ErrorResponse errorResponse) {
            Logger.verboseTagged(TEND_SDK_TAG, "onVideoDisconnected called for " + device.getDeviceId() + TendSDKManager.formatFailureReason(errorResponse));
            if (listener != null) {
                // Only an error with this code triggers the listener. The loop stops at the first
                // match, so the listener is called at most once per disconnect.
                for (com.renriza.mobilesdk.Error error : errorResponse.getErrors()) {
                    if (error.getErrorCode().equals("mediaConnectionCloseNetworkError")) {
                        listener.onStreamStarted();
                        break;
                    }
                }
            }
        }

        @Override
        public void onEncodedVideoDataReceived(@NonNull final VideoFrameData videoFrameData) {
        }

        @Override
        public void onAutoAdjustQualityChanged(int newQuality) {
            if (listener != null) {
                listener.onError(newQuality);
            }
        }

        @Override
        public void onAutoAdjustActualReceivedFpsCalculated(double actualReceivedFps) {
            if (listener != null) {
                // Each of the three fps callbacks stores its own value and then reports the
                // current triple. For example, after device fps 15 and actual fps 12, the report
                // is (15, 12, 0.0) until an adjusted rate arrives.
                actualFps = actualReceivedFps;
                listener.onOrientationChanged(deviceFps, actualFps, adjustedFps);
            }
        }

        @Override
        public void onAutoAdjustFpsChanged(double newFps) {
            if (listener != null) {
                adjustedFps = newFps;
                listener.onOrientationChanged(deviceFps, actualFps, adjustedFps);
            }
        }

        @Override
        public void onDeviceFpsChanged(double newFps) {
            if (listener != null) {
                deviceFps = newFps;
                listener.onOrientationChanged(deviceFps, actualFps, adjustedFps);
            }
        }
    }
}
