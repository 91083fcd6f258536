/*
 * Runs a camera screen that shows the live video stream, plays the camera's audio, sends
 * push-to-talk audio, saves screenshots and switches to playback of recorded events picked on a
 * timeline. onCreate checks the intent extras, builds or reuses a stream config, creates the view
 * models, binds views and subscribes to their LiveData; onResume then connects the camera and
 * schedules the stream start. Decoded video frames go to a GL surface and audio frames go to an
 * AudioPlayer. The streamState field, shared by most methods, decides whether live-stream or
 * event-player logic applies. Order matters: the timeline fragment must exist before the event
 * player fragment is created, because the player borrows the timeline's events engine and its
 * container view.
 */
package com.veldetro.myq.features.live_stream;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.camera_linking.CameraLinkingActivity;
import com.veldetro.myq.features.motion_events.MotionEventsActivity;
import com.veldetro.myq.features.motion_events.MotionEventsViewModel;
import com.veldetro.myq.features.motion_events.MotionEventsViewModelFactory;
import com.veldetro.myq.features.places.DeviceOfflineFragment;
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity;
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel;
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory;
import com.veldetro.myq.features.places.view.CameraStreamController;
import com.veldetro.myq.features.subscription.CameraSubscriptionActivity;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory;
import com.veldetro.myq.features.video_timeline.DeviceDetailsTimelineFragment;
import com.veldetro.myq.features.video_timeline.VideoTimelineFragment;
import com.veldetro.myq.view.ClickableTextSpan;
import com.veldetro.myq.view.VideoPlayerGLSurface;
import com.veldetro.myq.view.WrapContentViewPager;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.material.button.MaterialButton;
import com.renriza.im.MediaWrapper;
import com.renriza.im.MyGLRenderer;
import com.renriza.mobilesdk.AudioPlayer;
import com.renriza.mobilesdk.CheckVideoDecoderPerformance;
import com.renriza.mobilesdk.EventsEngineViewModel;
import com.renriza.mobilesdk.HLSExoplayerBaseFragment;
import com.renriza.mobilesdk.PlayerEventDispatcher;
import com.renriza.util.MyStaticObject;

import com.veldetro.utility.helpers.Logger;
import com.veldetro.utils.ViewExtensionsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kotlin.Pair;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.helpers.DeviceStatusManager;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.CameraDevice;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.DeviceApi;
import myq.sdk.internal.api.utils.EnumExtensionsKt;

public class VideoActivity extends SessionActivity implements View.OnClickListener  {
    /**
     * Starts as the signed-in account and is replaced by the "account_id" extra in onCreate;
     * comparing it with accountInfo.getAccountId() later tells whether the camera belongs to the
     * signed-in account.
     */
    private String accountId = ApiRegistry.accountApi.getAccountId();
    private String cameraSerial;
    /**
     * Read once from a feature flag; it chooses between two UI variants: which retry, troubleshoot
     * and error views are bound, which pager is used, and how the mic press and screenshot flash
     * are shown.
     */
    private final boolean isGdo = MyQTools.getFeatures().isDdRedesignEnabled();
    private int savedSurfaceHeight;
    /**
     * Last music-stream volume read from AudioManager; toggleMute treats 0 as "currently muted"
     * and decides which way to toggle from it.
     */
    private int savedVolume;
    /**
     * Music volume saved at the start of a push-to-talk press, so that release or cancel can
     * restore it after talkback muted playback.
     */
    private int volumeBeforeMute = 0;
    HLSExoplayerBaseFragment.EventListener playerListener;
    VideoTimelineFragment.TimelineActionListener playerCallback;
    /**
     * Set when any permission dialog (microphone or storage) is opened, so that the onResume which
     * follows the system dialog skips the mute-and-reconnect pass once and then clears the flag.
     */
    private Boolean micPermissionRequested = false;
    /**
     * Set by updateDeviceControls; when false, updateControlsVisibility keeps the devices pager
     * and the GDO list hidden even while the stream runs.
     */
    private Boolean controlsVisible = false;
    private String webViewUrl = "";
    private String cameraName;
    private ProgressBar progressBar;
    private AudioManager audioManager;
    private View topControlsLayout;
    private View volumeLayout;
    private ImageView volumeIcon;
    private View screenshotLayout;
    private View screenshotFlash;
    private View micLayout;
    private ImageView micOnIcon;
    private ImageView micBlueCircle;
    private View portraitControlsLayout;
    private View deviceDetailsControls;
    private View timelineContainer;
    private ImageView portraitMicButton;
    private ImageView portraitVolumeButton;
    private ImageView portraitCaptureButton;
    private Button motionEventsButton;
    private ImageView lastFrameView;
    private TextView cameraNameView;
    private ImageView landscapeLiveIcon;
    private ImageView portraitLiveIcon;
    private TextView cameraOfflineText;
    private TextView errorText;
    private ImageView unexpectedErrorImage;
    private ImageView cameraOfflineIcon;
    private TextView retryButton;
    private TextView pushToTalkText;
    private TextView troubleshootButton;
    private ImageView screenOrientationButton;
    private SeekBar volumeSeekBar;
    private Runnable hideVolumeRunnable;
    private int initialVolume;
    private ImageView landscapeVolumeButton;
    private ConstraintLayout debugInfoView;
    private ImageView landscapeMicButton;
    private ImageView landscapeCaptureButton;
    private boolean pushToTalkActive;
    private WrapContentViewPager devicesPager;
    private DeviceCardPagerAdapter devicesPagerAdapter;
    private RecyclerView gdosRecyclerView;
    private LinearLayout gdosRecyclerViewLayout;
    private GdoDevicesAdapter gdoDevicesAdapter;
    private ImageView nextButton;
    private ImageView backButton;
    /**
     * Set when the orientation button forces landscape; while true, OrientationListener ignores
     * portrait angles, and it is cleared once the device reaches a landscape angle.
     */
    private boolean landscapeRequested;
    /**
     * Mirror of landscapeRequested for a forced portrait: landscape angles are ignored until the
     * device is held at a portrait angle again.
     */
    private boolean reverseLandscapeRequested;
    private boolean hasDevices;
    private boolean cameraOnline;
    private Vibrator vibrator;
    private OrientationListener orientationEventListener;
    private MediaPlayer mediaPlayer;
    /**
     * URL of the recorded event now loaded in the player; onStreamError reloads it and the player
     * listener hands it to the timeline.
     */
    private String streamUrl = "";
    VideoTimelineFragment playerFragment;
    /**
     * Set when a stream start is wanted before the camera login completes; onLoginStatusChanged
     * consumes it by scheduling the start.
     */
    private boolean pendingStreamStart;
    /**
     * Count of manual retry taps; onRetryClick allows three before resetting, and a successful
     * login or stream start also resets it.
     */
    private int connectionRetries = 0;
    /**
     * Count of automatic restart attempts after a failed stream start; onStreamStarted gives up
     * and shows the error after five.
     */
    private int streamConnectRetries;
    /**
     * Keeps connectCamera from being called again while a connect is pending; cleared on a
     * successful login result.
     */
    private boolean connectingInProgress;
    private AudioPlayer audioPlayer;
    private boolean streamActive;
    /**
     * True when the SDK still holds a detail view controller from an earlier screen; the stream
     * config and renderer are then reused and the first onResume skips reconnecting, then clears
     * this.
     */
    private boolean restoredFromPlayer;
    /**
     * Event URL held until the player fragment reports through its callback that it can load
     * media.
     */
    private String pendingPlayerUrl = "";
    private LiveStreamViewModel liveStreamViewModel;
    private MotionEventsViewModel motionEventsViewModel;
    private DeviceType3 deviceType;
    private CameraSubscriptionViewModel subscriptionViewModel;
    private CameraSettingsViewModel cameraSettingsViewModel;
    private MaterialButton linkGdoButton;
    private DeviceDetailsTimelineFragment timelineFragment;
    private VideoPlayerGLSurface videoSurface;
    private MyGLRenderer streamRenderer;
    /**
     * Share or download action held while storage permission (request 5) is pending;
     * onRequestPermissionsResult runs it on grant.
     */
    private DeviceDetailsTimelineFragment.RetryCallback pendingShareCallback = null;
    /**
     * Event id passed to the timeline fragment when it is created; taken from the "eventId" extra
     * and replaced by playEvent.
     */
    private String eventId = "";

    /**
     * Number of reloads of streamUrl after player errors; onStreamError allows three and resets it
     * when it gives up.
     */
    private int retryPlayCount = 0;

    // 1: live stream, 2: recorded event playback
    private int streamState = 1;
    /**
     * Filled from the subscription view model's days-remaining LiveData and passed to the timeline
     * fragment; 0 means no value yet and blocks the timeline from being created.
     */
    private int frameRate = 0;
    /**
     * Set by the first login result of either outcome, or at once when restoring;
     * ensureTimelineFragment waits for it.
     */
    private boolean loggedIn = false;
    /**
     * Set once the player fragment calls back; until then loadStreamUrl parks URLs in
     * pendingPlayerUrl instead of loading them.
     */
    private boolean timelineLoaded = false;
    /**
     * Posted with a delay by scheduleStreamStart and removed in stopStreaming and onStop, so a
     * pending start never runs after the stream is stopped.
     */
    private final Runnable openStreamRunnable = () -> requestStreamRefresh();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * posted runnables run there.
     */
    private final Handler handler = new Handler();
    /**
     * Mirrors whether the event player is playing; onStop pauses the player when it is true.
     */
    private boolean isPlaying = false;
    /**
     * When true, the mic, volume and screenshot controls are dimmed to 0.35 and disabled; the same
     * flag goes to the timeline fragment through setLiveMode.
     */
    private boolean hideControls = false;
    /**
     * Mic control alpha chosen by setMicEnabled: 1.0 when the mic is usable, 0.4 when disabled;
     * hideControls overrides it with 0.35.
     */
    private float controlsAlpha = 1.0f;
    /**
     * Filled by readScreenSize with the longer display side; stays 0 until then.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private final AnalyticsApi analyticsTracker = ApiRegistry.analyticsApi;
    private final AccountApi accountInfo = ApiRegistry.accountApi;
    private final DeviceApi sdkManager = ApiRegistry.getDeviceApi();

    @Override
    protected AnalyticsEvents.AnalyticsScreen analyticsScreenName() {
        return AnalyticsEvents.AnalyticsScreen.CAMERA_LIVE_STREAM;
    }

    private MediaActionSound shutterSound;

    /**
     * Creates the MediaActionSound on first use and keeps it for later shots; onDestroy releases
     * it.
     */
    private void playShutterSound() {
        if (shutterSound == null) {
            shutterSound = new MediaActionSound();
        }
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Does not capture directly: the view model emits a throttled snapshot, which comes back
     * through the snapshots LiveData to onSnapshotTaken.
     */
    private void onCaptureClick(View view) {
        trackControlAction(AnalyticsEvents.AnalyticsAction.CAMERA_SNAPSHOT);
        liveStreamViewModel.emitThrottledSnapshot();
    }

    /**
     * The Void parameter fits the observer of the URL error signal; any error leaves motion events
     * unreachable until a URL arrives.
     */
    private void disableMotionEventsButton(Void aVoid) {
        motionEventsButton.setEnabled(false);
    }

    /**
     * Request code 3 is matched in onRequestPermissionsResult; the flag stops the onResume after
     * the system dialog from muting and reconnecting again.
     */
    private void requestMicPermission() {
        micPermissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"},
                3);
    }

    /**
     * The button is enabled only when the camera is already connected; otherwise
     * onLoginStatusChanged enables it later, since webViewUrl is no longer empty.
     */
    private void onMotionEventsUrl(String url) {
        this.webViewUrl = url;
        if (liveStreamViewModel.isCameraConnected()) {
            motionEventsButton.setEnabled(true);
            motionEventsViewModel.setCookiesForUrlType("MotionEventsUrl");
        }
    }

    /**
     * requestId is 4 for screenshots and 5 for share or download; the same mic flag is set so the
     * following onResume skips its reconnect pass as well.
     */
    private void requestStoragePermission(int requestId) {
        micPermissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                requestId);
    }

    /**
     * Sound and flash play even when no frame came back; only a non-null frame is converted from
     * NV12 to a Bitmap and saved.
     */
    private void onSnapshotTaken(VideoFrame videoFrameData) {
        playShutterSound();
        startScreenshotFlash();
        if (videoFrameData != null) {
            saveScreenshot(MediaWrapper.convertNv12ToBitmap(videoFrameData.getWidth(),
                videoFrameData.getHeight(), videoFrameData.getData()));
        }
    }

    /**
     * Removes push-to-talk handling from all three mic views, so that a disabled mic cannot still
     * start talkback before setMicEnabled rebinds them.
     */
    private void clearMicTouchListeners() {
        portraitMicButton.setOnTouchListener(null);
        landscapeMicButton.setOnTouchListener(null);
        micLayout.setOnTouchListener(null);
    }

    /**
     * Result of the settings menu's device info load, with three outcomes: an upgrade in progress
     * shows a dialog with the firmware version; an online camera either gets the critical-update
     * dialog or its info screen; an offline camera gets the offline dialog.
     */
    private void onTendInfoLoaded(TendDeviceInfo tendDeviceInfo) {
        String dialogText;
        int textId;

        if (tendDeviceInfo.getStatus().isUpgradeInProgress()) {
            dialogText = String.format(getString(R.string.fw_updating_message),
                    tendDeviceInfo.getHardwareInfo().getFirmwareVersion());
            textId = R.string.fw_updating_title;
        } else if (tendDeviceInfo.getStatus().isOnline()) {
            // A critical firmware status takes priority over showing the info screen; the user is
            // offered the update first.
            if (DeviceStatusManager.isCritical(cameraSerial)) {
                showFirmwareUpdateDialog(cameraSerial);
                return;
            }

            // The last argument tells the info screen whether the camera belongs to the signed-in
            // account, by comparing the account id taken from the intent.
            showCameraInfo(Device2.findById(cameraSerial), tendDeviceInfo, Boolean.TRUE,
                accountId.equals(accountInfo.getAccountId()));
            mMessageHelper.dismissAllDialogs();
            return;

        } else {
            dialogText = getString(R.string.camera_offline_message);
            textId = R.string.camera_offline_title;
        }

        showErrorDialog(dialogText, getString(textId));
    }

    private void onMicStateChanged(Boolean enabled) {
        clearMicTouchListeners();
        setMicEnabled(enabled);
    }

    /**
     * Sends the action with no value; non-TEND camera types only, as enforced below.
     */
    private void trackControlAction(final AnalyticsEvents.AnalyticsAction action) {
        trackControlActionWithValue(action, null);
    }

    /**
     * Static and called from the decoder-performance thread started in onCreate, so it touches no
     * activity state, only the shared decode limits.
     */
    private static void applyMaxDecodeFps(int width, int height, int fps) {
        MyStaticObject.setMaxDecodeFPS(width,height,fps);
    }

    private void trackControlActionWithValue(final AnalyticsEvents.AnalyticsAction action,
                                             final Integer value) {
        // Events for the CAMERA_TEND type are never logged through this path.
        if (deviceType != DeviceType3.CAMERA_TEND) {
            analyticsTracker.logSelectContentEvent(AnalyticsEvents.AnalyticsCategory
                    .DEVICE_CONTROLS, action, value, CameraDevice.getTypeNameFromType(deviceType), null, null);
        }
    }

    /**
     * Ignored while push-to-talk is held, as the sensor listener is too. In portrait it requests
     * sensor landscape and sets landscapeRequested, so OrientationListener leaves portrait angles
     * alone until the device is turned to 90 or 270 degrees.
     */
    private void onOrientationButtonClick(View view) {
        if (pushToTalkActive) {
            return;
        }
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
            reverseLandscapeRequested = false;
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            reverseLandscapeRequested = true;
            landscapeRequested = false;
        }
    }

    /**
     * Moves the orientation button: in portrait it sits 4dp above the bottom with no end margin;
     * in landscape it moves in by 40dp and up by 42dp, and the icon switches between maximize and
     * minimize.
     */
    private void applyOrientationLayout(int orientation) {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) screenOrientationButton.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.setMarginEnd(0);
            params.bottomMargin = ViewExtensionsKt.dpToPx(4);
            screenOrientationButton.setImageDrawable(getDrawable(R.drawable.maximize_icon));
        } else {
            params.setMarginEnd(ViewExtensionsKt.dpToPx(40));
            params.bottomMargin = ViewExtensionsKt.dpToPx(42);
            screenOrientationButton.setImageDrawable(getDrawable(R.drawable.minimize_icon));
        }
        screenOrientationButton.setLayoutParams(params);
    }

    /**
     * The fps, quality, size and server texts live in the debug info view, which is shown only in
     * landscape with developer tools on.
     */
    private void setFpsText(String text) {
        TextView videoFrames = findViewById(R.id.video_fps);
        videoFrames.setText(getString(R.string.video_fps, text));
    }

    private void setQualityText(Integer quality) {
        TextView videoQuality = findViewById(R.id.video_quality);
        videoQuality.setText(getString(R.string.video_quality, quality));
    }

    /**
     * Shows the frame at half image alpha (128 of 255) over black, so it reads as a dimmed still
     * behind the loading or error views.
     */
    private void showLastFrameBitmap(Bitmap bitmap) {
        lastFrameView.setImageBitmap(bitmap);
        lastFrameView.setImageAlpha(128);
        lastFrameView.setBackgroundColor(Color.BLACK);
    }

    private void setSizeText(String text) {
        TextView videoSize = findViewById(R.id.video_size);
        videoSize.setText(getString(R.string.video_size, text));
    }

    /**
     * The link button needs all of: a non-TEND camera with no paired device, the camera online, an
     * account owner, and the camera's account matching the signed-in one. It is then visible only
     * for a HAWKEYE camera when non-Hawkeye GDOs exist, or a BLUETOOTH camera when GDOs outside
     * monitor-only mode exist; otherwise GONE.
     */
    private void updateLinkGdoButton() {
        if (deviceType != DeviceType3.CAMERA_TEND && !hasLinkedDevice()
                && cameraOnline && MyQTools.getAccountManager().isAccountOwner()
                && accountId.equals(accountInfo.getAccountId())) {
            boolean show = (deviceType == DeviceType3.CAMERA_HAWKEYE
                    && !sdkManager.getNonHawkeyeGDOs().isEmpty())
                || (deviceType == DeviceType3.CAMERA_BLUETOOTH
                    && !sdkManager.getGdoDevicesExcludeMonitorOnlyMode().isEmpty());
            ViewUtils.setVisible(linkGdoButton, show);
            linkGdoButton.setOnClickListener(v -> onLinkGdoClick(v));
        } else {
            linkGdoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Observer of the playback-ended LiveData; the boolean is not inspected, and every emission
     * shows the stream error.
     */
    private void onStreamFailed(Boolean failed) {
        Logger.verboseObject(this, "IVideo failed while streaming");
        showStreamError();
    }

    /**
     * Push-to-talk: a press mutes music playback, marks pushToTalkActive (which also blocks
     * rotation), shows the talk indicator, vibrates 50 ms and starts talkback; release or cancel
     * undoes each step in turn. Returning true on DOWN is what keeps later UP and CANCEL events
     * coming to this listener.
     */
    private final View.OnTouchListener micTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                trackControlAction(AnalyticsEvents.AnalyticsAction.PUSH_TO_TALK);
                // The volume must be read before it is set to 0, or the release would restore
                // silence.
                volumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                pushToTalkActive = true;
                if (isGdo) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(200);
                    // setFillAfter keeps the circle and icon at full alpha after the 200 ms fade
                    // instead of snapping back.
                    fadeIn.setFillAfter(true);
                    micBlueCircle.startAnimation(fadeIn);
                    micOnIcon.startAnimation(fadeIn);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_mic_on);
                }
                pushToTalkText.setVisibility(View.VISIBLE);
                vibrator.vibrate(50);
                liveStreamViewModel.startTalkback();

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
                pushToTalkActive = false;
                if (isGdo) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(200);
                    fadeOut.setFillAfter(true);
                    micBlueCircle.startAnimation(fadeOut);
                    micOnIcon.startAnimation(fadeOut);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_mic_off);
                }
                pushToTalkText.setVisibility(View.INVISIBLE);
                vibrator.vibrate(50);
                liveStreamViewModel.stopTalkback();
                return true;

            }
            return false;
        }
    };

    /**
     * With hideControls all three controls are dimmed to 0.35 and disabled; otherwise volume and
     * screenshot are fully opaque while the mic keeps controlsAlpha, which is 0.4 when the mic is
     * disabled.
     */
    private void updateMicAndVolumeAlpha() {
        float alpha = hideControls ? 0.35f : 1.0f;
        micLayout.setAlpha(hideControls ? 0.35f : controlsAlpha);
        micLayout.setEnabled(!hideControls);
        volumeLayout.setAlpha(alpha);
        volumeLayout.setEnabled(!hideControls);
        screenshotLayout.setAlpha(alpha);
        screenshotLayout.setEnabled(!hideControls);
    }

    /**
     * Result of connectCamera. loggedIn is set for either outcome so that the timeline can still
     * be created after a failed login. Success enables motion events if their URL is known, clears
     * the connect guard and retry count, and starts a waiting stream; failure shows the error for
     * an online camera or the offline state.
     */
    private void onLoginStatusChanged(Boolean success) {
        loggedIn = true;
        Logger.verboseObject(this, "Login status, is connected: " + success);
        if (success != null && success) {
            if (!webViewUrl.isEmpty()) {
                motionEventsButton.setEnabled(true);
                motionEventsViewModel.setCookiesForUrlType("MotionEventsUrl");
            }
            connectingInProgress = false;
            connectionRetries = 0;
            if (pendingStreamStart) {
                scheduleStreamStart();
                pendingStreamStart = false;
            }
        } else {
            if (cameraOnline) {
                showStreamError();
            } else {
                showOfflineState();
            }
        }
        ensureTimelineFragment();
    }

    /**
     * Enabled: bindMicTouch chooses push-to-talk or the permission prompt. Disabled: every mic
     * view shows a "mic disabled" toast on click. Either way micLayout takes the new
     * controlsAlpha.
     */
    private void setMicEnabled(Boolean enabled) {
        if (enabled) {
            bindMicTouch();
            portraitMicButton.setImageDrawable(getDrawable(R.drawable.ic_mic_off));
            landscapeMicButton.setImageDrawable(getDrawable(R.drawable.ic_mic_off));
            controlsAlpha = 1.0f;
        } else {
            portraitMicButton.setOnClickListener(v -> onPortraitMicDisabledClick(v));
            landscapeMicButton.setOnClickListener(v -> onLandscapeMicDisabledClick(v));
            micLayout.setOnClickListener(v -> onMicLayoutDisabledClick(v));
            portraitMicButton.setImageDrawable(getDrawable(R.drawable.ic_mic_disabled));
            landscapeMicButton.setImageDrawable(getDrawable(R.drawable.ic_mic_disabled));
            controlsAlpha = 0.4f;
        }
        micLayout.setAlpha(controlsAlpha);
    }

    /**
     * Builds the AudioPlayer on the first frame and rebuilds it whenever the frame's 8000-sample
     * test no longer matches the player's is8K flag. A failure while writing is logged and that
     * frame is dropped.
     */
    private void onAudioFrame(AudioFrame audioFrame) {
        if (audioFrame != null) {
            try {
                if (audioPlayer == null
                    || audioPlayer.is8K() != (audioFrame.getSampleCount() == 8000)) {
                    audioPlayer = new AudioPlayer((audioFrame.getSampleCount() == 8000),
                            audioFrame.getDeviceAlias());
                }
                audioPlayer.write(audioFrame.getBuffer(), 0, audioFrame.getBuffer().length);
            } catch (Exception e) {
                Logger.errorMessage(e.toString());
            }
        }
    }

    /**
     * Does nothing unless a live stream is active on an online camera. It swaps the landscape and
     * portrait sets of buttons and live icons, shows the debug view in landscape only with
     * developer tools on, and always ends by hiding the error widgets.
     */
    private void applyOrientationVisibility(int orientation) {
        if (!streamActive || !cameraOnline) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cameraNameView.setVisibility(View.VISIBLE);
            landscapeLiveIcon.setVisibility(View.VISIBLE);
            portraitLiveIcon.setVisibility(View.GONE);
            motionEventsButton.setVisibility(View.GONE);
            landscapeVolumeButton.setVisibility(View.VISIBLE);
            landscapeMicButton.setVisibility(View.VISIBLE);
            landscapeCaptureButton.setVisibility(View.VISIBLE);
            portraitVolumeButton.setVisibility(View.GONE);
            portraitMicButton.setVisibility(View.GONE);
            portraitCaptureButton.setVisibility(View.GONE);
            if (MyQTools.getFeatures().isDeveloperToolsEnabled()) {
                debugInfoView.setVisibility(View.VISIBLE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraNameView.setVisibility(View.GONE);
            landscapeLiveIcon.setVisibility(View.GONE);
            portraitLiveIcon.setVisibility(View.VISIBLE);
            motionEventsButton.setVisibility(View.VISIBLE);
            debugInfoView.setVisibility(View.GONE);
            landscapeVolumeButton.setVisibility(View.GONE);
            landscapeMicButton.setVisibility(View.GONE);
            landscapeCaptureButton.setVisibility(View.GONE);
            portraitVolumeButton.setVisibility(View.VISIBLE);
            portraitMicButton.setVisibility(View.VISIBLE);
            portraitCaptureButton.setVisibility(View.VISIBLE);
        }
        hideControlButtons();
    }

    /**
     * A non-zero value may be the last input that ensureTimelineFragment waits for.
     */
    private void onFrameRateChanged(Integer frameRate) {
        this.frameRate = frameRate;
        ensureTimelineFragment();
    }

    /**
     * Edits constraints through a cloned ConstraintSet; anchor 4 is ConstraintSet.BOTTOM.
     * Landscape hides the action bar, keeps the screen on, goes fullscreen and pins the surface,
     * last frame and player container to the parent bottom at the screen's ratio. Portrait frees
     * the bottom and returns to 16:9.
     */
    private void applyLayoutForOrientation(int orientation) {
        ConstraintLayout layout = findViewById(R.id.video_constraint_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showActionBar(false);
            layout.setKeepScreenOn(true);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The height is taken from the live surface for an online camera, else from the
            // last-frame view.
            ViewGroup.LayoutParams params =
                (cameraOnline) ? videoSurface.getLayoutParams() : lastFrameView.getLayoutParams();
            savedSurfaceHeight = params.height;

            set.connect(
                com.renriza.mobilecorelibrary.R.id.surface_view,
                    4, layout.getId(), 4, 0);
            // With screenHeight 2400 and screenWidth 1080 the ratio is "2400:1080", so the video
            // fills the landscape screen.
            set.setDimensionRatio(
                com.renriza.mobilecorelibrary.R.id.surface_view, screenHeight + ":" + screenWidth);
            set.connect(
                R.id.last_frame,
                    4, layout.getId(), 4, 0);
            set.setDimensionRatio(
                R.id.last_frame, screenHeight + ":" + screenWidth);
            // The player container has constraints only once the event player fragment exists.
            if (playerFragment != null) {
                set.connect(
                    R.id.events_portrait_player_container,
                        4, layout.getId(), 4, 0);
                set.setDimensionRatio(R.id.events_portrait_player_container, screenHeight + ":" + screenWidth);
            }
        } else {
            showActionBar(true);
            layout.setKeepScreenOn(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            set.connect(
                com.renriza.mobilecorelibrary.R.id.surface_view,
                    4, ConstraintLayout.LayoutParams.UNSET, 4, 0);
            set.setDimensionRatio(com.renriza.mobilecorelibrary.R.id.surface_view, "16:9");
            set.connect(
               R.id.last_frame,
                    4, ConstraintLayout.LayoutParams.UNSET, 4, 0);
            set.setDimensionRatio(R.id.last_frame, "16:9");
            if (playerFragment != null) {
                set.connect(
                    R.id.events_portrait_player_container,
                    4, ConstraintLayout.LayoutParams.UNSET, 4, 0);
                set.setDimensionRatio(R.id.events_portrait_player_container, "16:9");
            }
        }
        set.applyTo(layout);
        // Visibility is set after applyTo, so the buttons change together with the new layout.
        applyOrientationVisibility(orientation);
    }

    /**
     * Triggered by the inactive-subscription LiveData; the second element of the pair is cast to
     * String and sent as the plan, along with serial, type and name.
     */
    private void openSubscriptionActivity(Pair<?, ?> plan) {
        Intent intent = new Intent(this, CameraSubscriptionActivity.class);
        intent.putExtra("camera_serial", cameraSerial);
        intent.putExtra("requested_fragment", "activity_live_stream");
        intent.putExtra("subscription_plan", (String) plan.getSecond());
        EnumExtensionsKt.putEnumToIntent(intent, "device_type", deviceType);
        intent.putExtra("camera_name", cameraName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * saveCurrentVolume runs first, so the level restored by stopStreaming and onStop is the one
     * from before the mute. savedVolume is not changed here; onResume sets it to 0 itself.
     */
    private void muteVolume() {
        saveCurrentVolume();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        portraitVolumeButton.setImageResource(R.drawable.ic_voloff);
        landscapeVolumeButton.setImageResource(R.drawable.ic_voloff);
        volumeIcon.setImageResource(R.drawable.icon_volume_muted);
    }

    /**
     * Direct capture handlers, used once storage access is not needed or has been granted.
     */
    private void bindCaptureClicks() {
        landscapeCaptureButton.setOnClickListener(captureClickListener);
        portraitCaptureButton.setOnClickListener(captureClickListener);
        screenshotLayout.setOnClickListener(captureClickListener);
    }

    /**
     * With fragments on the back stack, such as the device offline page, pops one and restores the
     * camera title and the settings icon; otherwise closes the activity.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
            setCustomTitle(cameraName);
            View icon = findViewById(R.id.camera_settings);
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    private void onMotionEventsRequested(Void unused) {
        openMotionEvents();
    }

    /**
     * Keeps savedVolume and the seek bar in step with the real stream volume after any change.
     */
    private void refreshVolumeState() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(savedVolume);
    }

    /**
     * Next and back move the devices pager one page with smooth scrolling; other views are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.next_button:
                devicesPager.setCurrentItem(devicesPager.getCurrentItem() + 1, true);
                break;
            case R.id.back_button:
                devicesPager.setCurrentItem(devicesPager.getCurrentItem() - 1, true);
                break;

        }
    }

    /**
     * With RECORD_AUDIO granted the mic views get the push-to-talk touch listener; without it, a
     * click opens the explanation dialog that leads to the permission request.
     */
    private void bindMicTouch() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
                == PackageManager.PERMISSION_GRANTED) {
            portraitMicButton.setOnTouchListener(micTouchListener);
            landscapeMicButton.setOnTouchListener(micTouchListener);
            micLayout.setOnTouchListener(micTouchListener);
        } else {
            landscapeMicButton.setOnClickListener(v -> onLandscapeMicClick(v));
            portraitMicButton.setOnClickListener(v -> onPortraitMicClick(v));
            micLayout.setOnClickListener(v -> onMicLayoutClick(v));
        }
    }

    private void showSubscriptionError(Void unused) {
        mMessageHelper.showCustomToast(this, getString(R.string.subscription_error),
            Toast.LENGTH_LONG, DialogHelper2.ToastStyle.NEGATIVE);
    }

    /**
     * Builds both device adapters for the given paired device id (null for camera types outside
     * HAWKEYE and BLUETOOTH). The surface click is bound here because it needs gdoDevicesAdapter
     * to exist.
     */
    private void setupDevicePagers(String serial) {
        devicesPagerAdapter = new DeviceCardPagerAdapter(this, serial, deviceType);
        devicesPager.setAdapter(devicesPagerAdapter);
        gdoDevicesAdapter = new GdoDevicesAdapter(serial, deviceType);
        gdosRecyclerView.setAdapter(gdoDevicesAdapter);
        videoSurface.setOnClickListener(v -> onSurfaceClick(v));
    }

    /**
     * TEND cameras always have the mic enabled; other types load their mic setting, which comes
     * back through onMicStateChanged.
     */
    private void updateMicForDevice(Device2 camera) {
        if (DeviceProperties.isCameraTend(camera)) {
            setMicEnabled(Boolean.TRUE);
            return;
        }
        cameraSettingsViewModel.loadMicSettings();
    }

    /**
     * Runs on rotation and is also called directly from onCreate when the activity starts in
     * landscape. In live mode it sets the offline or online button sets; in playback mode it
     * relays the orientation to the event player. The shared layout updates run at the end for
     * both modes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        videoSurface.resetZoom();
        if (streamState == 1) {
            if (!cameraOnline) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientationButton.setImageDrawable(getDrawable(R.drawable.minimize_icon));
                    cameraNameView.setVisibility(View.VISIBLE);
                    motionEventsButton.setVisibility(View.GONE);
                } else {
                    screenOrientationButton.setImageDrawable(getDrawable(R.drawable.maximize_icon));
                    motionEventsButton.setVisibility(View.VISIBLE);
                    cameraNameView.setVisibility(View.GONE);
                }
            } else {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    cameraNameView.setVisibility(View.VISIBLE);
                    motionEventsButton.setVisibility(View.GONE);
                    // Landscape buttons appear only when controls are not hidden, so an error
                    // state stays clean after rotation.
                    if (cameraOnline && !hideControls) {
                        landscapeVolumeButton.setVisibility(View.VISIBLE);
                        landscapeMicButton.setVisibility(View.VISIBLE);
                        landscapeCaptureButton.setVisibility(View.VISIBLE);
                    }
                    portraitVolumeButton.setVisibility(View.GONE);
                    portraitMicButton.setVisibility(View.GONE);
                    portraitCaptureButton.setVisibility(View.GONE);
                    if (devicesPagerAdapter != null) {
                        devicesPagerAdapter.enterLandscape();
                    }
                    if (gdoDevicesAdapter != null) {
                        gdoDevicesAdapter.enterLandscape();
                    }
                } else {
                    cameraNameView.setVisibility(View.GONE);
                    gdosRecyclerView.setVisibility(View.GONE);
                    gdosRecyclerViewLayout.setVisibility(View.INVISIBLE);
                    motionEventsButton.setVisibility(View.VISIBLE);
                    landscapeVolumeButton.setVisibility(View.GONE);
                    landscapeMicButton.setVisibility(View.GONE);
                    landscapeCaptureButton.setVisibility(View.GONE);
                    portraitVolumeButton.setVisibility(View.VISIBLE);
                    portraitMicButton.setVisibility(View.VISIBLE);
                    portraitCaptureButton.setVisibility(View.VISIBLE);
                    if (devicesPagerAdapter != null) {
                        devicesPagerAdapter.enterPortrait();
                    }
                    if (gdoDevicesAdapter != null) {
                        gdoDevicesAdapter.enterPortrait();
                    }
                }
                // Controls are recomputed only while a stream is running; before that the loading
                // or error views stay as they are.
                if (streamActive) {
                    updateControlsVisibility();
                }
            }
        }
        // The timeline takes touches only in portrait, in the isGdo variant.
        setTimelineTouchEnabled(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (streamState == 2 && playerFragment != null) {
            playerFragment.updateLayoutForMode(newConfig.orientation);
            if (timelineFragment != null) {
                timelineFragment.setPlayingState(isPlaying);
            }
        }
        updateTimelineVisibility();
        applyOrientationLayout(newConfig.orientation);
        applyLayoutForOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Shows the controls for the current orientation once a stream runs: hides the last frame and
     * both device lists, then shows the portrait or landscape buttons. The pager or GDO list
     * returns only when controlsVisible, and next/back only for TEND cameras when there are
     * devices.
     */
    private void updateControlsVisibility() {
        lastFrameView.setVisibility(View.INVISIBLE);
        devicesPager.setVisibility(View.GONE);
        gdosRecyclerView.setVisibility(View.GONE);
        hideControls = false;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            if (isGdo) {
                deviceDetailsControls.setVisibility(View.VISIBLE);
                updateTimelineVisibility();
            } else {
                portraitVolumeButton.setVisibility(View.VISIBLE);
                portraitMicButton.setVisibility(View.VISIBLE);
                portraitCaptureButton.setVisibility(View.VISIBLE);
            }
            if (hasDevices && deviceType == DeviceType3.CAMERA_TEND) {
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            if (controlsVisible) {
                devicesPager.setVisibility(View.VISIBLE);
            }
        } else {
            gdosRecyclerViewLayout.setVisibility(View.VISIBLE);
            landscapeVolumeButton.setVisibility(View.VISIBLE);
            landscapeMicButton.setVisibility(View.VISIBLE);
            landscapeCaptureButton.setVisibility(View.VISIBLE);
            if (controlsVisible) {
                gdosRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the bitmap as PNG; PNG is lossless, so the 100 quality value has no effect. Returns
     * the compress result; a failure while closing is only logged.
     */
    private boolean compressAndClose(Bitmap bitmap, OutputStream stream) {
        boolean bitmapPassed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.errorMessage("compressBitmapAndCloseStream IO Exception");
            }
        }
        return bitmapPassed;
    }

    private void onLandscapeVolumeClick(View view) {
        toggleMute();
    }

    /**
     * Volume keys change the music stream, which is the stream the video and audio play on, rather
     * than the ringer. Each press updates initialVolume and savedVolume, and the key is consumed
     * so the system volume panel does not appear. Back goes through onBackPressed so the fragment
     * stack is honored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                saveCurrentVolume();
                refreshVolumeState();
                showVolumeOn();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                saveCurrentVolume();
                refreshVolumeState();
                showVolumeOn();
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On release the slider is shown with its 3-second auto-hide; volume-down also refreshes the
     * icons, so reaching 0 shows the muted icon.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                showVolumeSlider();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                showVolumeSlider();
                updateVolumeIcons();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Sets hideControls, shows the placeholder drawable as background, and sets the image alpha to
     * 0 so no old frame shows over it.
     */
    private void showPlaceholder() {
        hideControls = true;
        updateTimelineVisibility();
        lastFrameView.setVisibility(View.VISIBLE);
        lastFrameView.setBackgroundResource(R.drawable.devices_camera_placeholder);
        lastFrameView.setImageAlpha(0);
    }

    /**
     * Starts a connect only when none is pending and the camera is not yet connected.
     */
    private void startConnectIfNeeded() {
        if (!connectingInProgress) {
            if (!liveStreamViewModel.isCameraConnected()) {
                connectingInProgress = true;
                liveStreamViewModel.connectCamera();
            }
        }
    }

    private void hideVolumeSlider() {
        volumeSeekBar.setVisibility(View.GONE);
    }

    /**
     * The isGdo variant shows the error text over the placeholder; the other hides the controls
     * and shows the offline icon, text, last frame and camera name. The troubleshoot button
     * appears in both.
     */
    private void showOfflineState() {
        progressBar.setVisibility(View.INVISIBLE);
        troubleshootButton.setVisibility(View.VISIBLE);
        troubleshootButton.setOnClickListener(v -> onTroubleshootClick(v));
        if (isGdo) {
            errorText.setVisibility(View.VISIBLE);
            showPlaceholder();
        } else {
            hideCameraControls();
            cameraOfflineIcon.setVisibility(View.VISIBLE);
            cameraOfflineText.setVisibility(View.VISIBLE);
            lastFrameView.setVisibility(View.VISIBLE);
            cameraNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An already connected non-TEND camera just gets a delayed start. Otherwise a connect is
     * started if none is pending and the start is marked pending for onLoginStatusChanged. A TEND
     * camera always takes the connect path, even when already connected.
     */
    private void connectOrPlayVideo() {
        lastFrameView.setVisibility(View.VISIBLE);
        boolean alreadyLoggedIn = liveStreamViewModel.isCameraConnected();
        if (alreadyLoggedIn && deviceType != DeviceType3.CAMERA_TEND) {
            Logger.verboseObject(this, "connectOrPlayVideo calling openStreamRunnable");
            scheduleStreamStart();
        } else {
            if (!connectingInProgress) {
                Logger.verboseObject(this, "connectOrPlayVideois ConnectingInProgress = false");
                connectingInProgress = true;
                liveStreamViewModel.connectCamera();
            }
            pendingStreamStart = true;
        }
    }

    /**
     * The button is disabled at once so a second tap cannot open a second screen; onStart enables
     * it again when the user returns and the camera is connected.
     */
    private void onMotionEventsClick(View view) {
        motionEventsButton.setEnabled(false);
        if (deviceType != DeviceType3.CAMERA_TEND) {
            trackControlAction(AnalyticsEvents.AnalyticsAction.VIEW_MOTION_EVENTS);
        }
                openMotionEvents();
    }

    private void resetStreamUi() {
        resetPlaybackViews();
    }

    /**
     * Allows three retry taps: the count goes 0 to 1, 1 to 2 and 2 to 3. A fourth tap finds 3,
     * which fails the test, so the count resets and only a toast appears. The button stays
     * unclickable during a retry until showStreamError enables it again.
     */
    private void onRetryClick(View view) {
        retryButton.setClickable(false);
        if (connectionRetries <= 2) {
            hideControlButtons();
            progressBar.setVisibility(View.VISIBLE);
            connectionRetries++;
            connectOrPlayVideo();
            return;
        }
        connectionRetries = 0;
        retryButton.setClickable(true);
        Toast.makeText(this, "Troubleshooting page", Toast.LENGTH_LONG).show();
    }

    /**
     * Request id 4 (screenshot) also counts as a snapshot action for analytics. On confirm the
     * same id goes to the system permission request, so onRequestPermissionsResult can tell
     * screenshot from share.
     */
    private void requestStoragePermissionDialog(final int requestId) {
        if (requestId == 4) {
            trackControlAction(AnalyticsEvents.AnalyticsAction.CAMERA_SNAPSHOT);
        }
        mMessageHelper.showDialogWithButtons(
                R.string.storage_permission_title,
                R.string.storage_permission_message,
                R.string.dont_allow, R.string.Allow, null,
                (dialog, which) -> onStoragePermissionDialogConfirmed(requestId, dialog, which));
    }

    /**
     * The player fragment calls this once it can take media; any URL parked before then is loaded.
     */
    private VideoTimelineFragment.TimelineActionListener createPlayerCallback() {
        return () -> loadPendingStreamUrl();
    }

    /**
     * A failed start is retried after the 1-second delay up to five times: counts 0 through 4
     * reschedule, and the sixth failure shows the error. Success resets both retry counters and
     * shows the live controls.
     */
    private void onStreamStarted(Boolean started) {
        Logger.verboseObject(this, "IVideo stream started");
        boolean success = started != null && started;

        if (!success && streamConnectRetries < 5) {
            streamConnectRetries++;
            scheduleStreamStart();
        } else {
            if (success) {
                resetPlaybackViews();
                hideControls = false;
                streamActive = true;
                streamConnectRetries = 0;
                connectionRetries = 0;
                applyOrientationVisibility(getResources().getConfiguration().orientation);
                updateControlsVisibility();
            } else {
                showStreamError();
            }
        }
    }

    private void onFirmwareUpdateConfirmed(String serial, DialogInterface dialog, int which) {
        Intent intent = new Intent(VideoActivity.this,
                CameraFirmwareUpdateActivity.class);
        intent.putExtra("deviceId", serial);
        startActivity(intent);
    }

    /**
     * In the isGdo variant during event playback only the controls are dimmed. In all other cases
     * the error text, retry button and last frame are shown, with the placeholder or the
     * unexpected-error image depending on the variant.
     */
    private void showStreamError() {
        if (isGdo && streamState == 2) {
            hideControls = true;
        } else {
            errorText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            portraitLiveIcon.setVisibility(View.INVISIBLE);
            landscapeLiveIcon.setVisibility(View.INVISIBLE);
            gdosRecyclerViewLayout.setVisibility(View.INVISIBLE);
            retryButton.setClickable(true);
            lastFrameView.setVisibility(View.VISIBLE);
            if (isGdo) {
                showPlaceholder();
            } else {
                unexpectedErrorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showErrorDialog(String message, String title) {
        mMessageHelper.showTextPositive(title, message, R.string.Close,
                (dialog,which) -> dismissErrorDialog(dialog,which));
    }

    /**
     * Maps the connection type code to a debug label; any code other than the two handled ones
     * clears the text.
     */
    private void updateServerConnectionText(Integer connectionType) {
        TextView serverText = findViewById(R.id.server_connection);
        String text;
        switch (connectionType) {
            case 0:
                text = getString(R.string.server_relay_tcp);
                break;
            case 9:
                text = getString(R.string.p2p_rtp);
                break;
            default:
                text = "";
        }
        serverText.setText(text);
    }

    /**
     * HAWKEYE and BLUETOOTH cameras never show next/back and show devices only when paired, with
     * the paired device id as the single entry. Every other type lists all devices from the first
     * page.
     */
    private void updateDeviceControls() {
        if (deviceType == DeviceType3.CAMERA_HAWKEYE || deviceType == DeviceType3.CAMERA_BLUETOOTH) {
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            if (!hasLinkedDevice()) {
                controlsVisible = false;
                devicesPager.setVisibility(View.GONE);
                gdosRecyclerView.setVisibility(View.GONE);
            } else {
                controlsVisible = true;
                setupDevicePagers(((CameraDevice) Device2.findById(cameraSerial)).findPairedDeviceId());
            }
        } else {
            controlsVisible = true;
            setupDevicePagers(null);
            devicesPager.setCurrentItem(0);
        }
    }

    /**
     * Request code 1 is matched in onActivityResult, where result code 1 shows the subscription
     * error toast.
     */
    private void startMotionEventsActivity(String cameraSerial, DeviceType3 deviceType, String webViewUrl,
                                           String deviceName) {
        Intent intent = new Intent(this, MotionEventsActivity.class);
        intent.putExtra("camera_serial", cameraSerial);
        EnumExtensionsKt.putEnumToIntent(intent, "device_type", deviceType);
        intent.putExtra("web_view_url", webViewUrl);
        intent.putExtra("web_view_title", deviceName);
        startActivityForResult(intent,1);
    }

    /**
     * Makes the flash overlay visible and fades it from full to zero alpha over 1000 ms; the end
     * callback sets it to GONE so it no longer covers the video.
     */
    private void fadeOutScreenshotFlash() {
        screenshotFlash.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(1000);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screenshotFlash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        screenshotFlash.startAnimation(fade);
    }

    /**
     * One shared listener for the three capture views, so that bindCaptureClicks can swap them all
     * at once.
     */
    private final View.OnClickListener captureClickListener = (v) -> onCaptureClick(v);

    /**
     * Hands the three YUV planes and the frame size to the renderer. requestRender is needed
     * because the surface only draws on request (RENDERMODE_WHEN_DIRTY).
     */
    private void onVideoFrame(VideoFrame videoFrameData) {
        if (videoFrameData != null) {
            streamRenderer.setYuvData(videoFrameData.getY(), videoFrameData.getU(),
                videoFrameData.getV(), videoFrameData.getWidth(), videoFrameData.getHeight());
            videoSurface.requestRender();
        }
    }

    // Passes the controls state to the timeline and updates the control alphas.
    private void updateTimelineVisibility() {
        // Live mode passes 0f as the second argument and playback passes null; in both modes the
        // control alphas are then refreshed.
        if (timelineFragment != null && streamState == 1) {
            timelineFragment.setLiveMode(hideControls, 0f);
        } else if (timelineFragment != null) {
            timelineFragment.setLiveMode(hideControls, null);
        }
        updateMicAndVolumeAlpha();
    }

    private void showSavedToAlbum() {
        mMessageHelper.showCustomToast(this, getString(R.string.saved_to_album),
                Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.POSITIVE);
    }

    private void openMicAppSettings(DialogInterface dialog, int which) {
        MyQUtils.openAppSettings(this);
    }

    /**
     * Used below Android Q: with storage permission capture works directly; without it each
     * capture view opens the permission dialog with request id 4. A restored screen also resets
     * its views and shows controls here.
     */
    private void bindStorageClicks() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            bindCaptureClicks();
        } else {
            landscapeCaptureButton.setOnClickListener(v -> onLandscapeCaptureClick(v));
            portraitCaptureButton.setOnClickListener(v -> onPortraitCaptureClick(v));
            screenshotLayout.setOnClickListener(v -> onScreenshotLayoutClick(v));
        }
        if (restoredFromPlayer) {
            resetPlaybackViews();
            updateControlsVisibility();
        }
    }

    /**
     * Removing the pending hide before posting again means repeated presses keep the slider on
     * screen until 3000 ms after the last one.
     */
    private void showVolumeSlider() {
        portraitVolumeButton.setImageResource(R.drawable.ic_volume);
        landscapeVolumeButton.setImageResource(R.drawable.ic_volume);
        volumeIcon.setImageResource(R.drawable.icon_volume);
        handler.removeCallbacks(hideVolumeRunnable);
        volumeSeekBar.setVisibility(View.VISIBLE);
        handler.postDelayed(hideVolumeRunnable, 3000);
    }

    /**
     * Sets the requested orientation from the raw sensor angle, in cooperation with the two
     * "requested" flags that the orientation button sets.
     */
    class OrientationListener extends OrientationEventListener {
        OrientationListener(BaseActivity context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // Rotation during push-to-talk is ignored, so the held mic button is not interrupted
            // by a layout change.
            if (pushToTalkActive) { return; }
            // Snap to a right angle when within 5 degrees of it
            if (Math.abs(angle) < 5 || angle > 355) {
                angle = 0;
            } else if (Math.abs(angle - 90) < 5) {
                angle = 90;
            } else if (Math.abs(angle - 180) < 5) {
                angle = 180;
            } else if (Math.abs(angle - 270) < 5) {
                angle = 270;
            }

            // Only the four snapped angles act; for example 87 becomes 90 and requests reverse
            // landscape, while 45 matches no case and leaves the orientation as it is.
            switch (angle) {
                case 0:
                    // A portrait angle is ignored while a forced landscape is in effect; when it
                    // applies, it also ends any forced portrait.
                    if (!landscapeRequested) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        reverseLandscapeRequested = false;
                    }
                    break;
                case 90:
                    // A landscape angle is ignored while a forced portrait is in effect; when it
                    // applies, it clears the forced landscape, so later portrait angles are
                    // followed again.
                    if (!reverseLandscapeRequested) {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        landscapeRequested = false;
                    }
                    break;
                case 180:
                    if (!landscapeRequested) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        reverseLandscapeRequested = false;
                    }
                    break;
                case 270:
                    if (!reverseLandscapeRequested) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        landscapeRequested = false;
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Logged as a push-to-talk action before the explanation dialog; confirming leads to the
     * system request with code 3.
     */
    private void requestMicPermissionDialog() {
        trackControlAction(AnalyticsEvents.AnalyticsAction.PUSH_TO_TALK);
        mMessageHelper.showDialogWithButtons(
                R.string.microphone_permission_title,
                R.string.microphone_camera_permission_message,
                R.string.dont_allow, R.string.Allow, null,
                (dialog, which) -> onMicPermissionConfirmed(dialog, which));

    }

    /**
     * Bound only once the GDO adapter exists (setupDevicePagers); taps on the video toggle the GDO
     * controls.
     */
    private void onSurfaceClick(View v) {
        gdoDevicesAdapter.toggleControls();
    }

    /**
     * Confirming opens the firmware update screen for the given serial; "not now" only closes the
     * dialog.
     */
    private void showFirmwareUpdateDialog(String serial) {
        mMessageHelper.showDialogWithButtons(
                R.string.fw_critical_update_available_title,
                R.string.fw_critical_update_available_message,
                R.string.NotNow, R.string.update, null,
                (dialog, which) -> onFirmwareUpdateConfirmed(serial, dialog, which));
    }

    private void onVolumeLayoutClick(View v) {
        toggleMute();
    }

    private void onVolumeButtonClickPortrait(View v) {
        toggleMute();
    }

    /**
     * Pixel size of the display, with the longer side stored as the height, as in portrait.
     * Landscape layout uses it for the full-screen ratio.
     */
    private void readScreenSize() {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        // The display metrics exclude nothing beyond what getMetrics reports; max and min make the
        // result the same whichever way the device is held.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
        screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
    }

    private void onPortraitMicDisabledClick(View v) {
        mMessageHelper.showCustomToast(this, getString(R.string.camera_mic_disabled_message),
                Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.NEGATIVE);
    }

    private void onLandscapeMicDisabledClick(View v) {
        mMessageHelper.showCustomToast(this, getString(R.string.camera_mic_disabled_message),
                Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.NEGATIVE);
    }

    private void onMicLayoutDisabledClick(View v) {
        mMessageHelper.showCustomToast(this, getString(R.string.camera_mic_disabled_message),
                Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.NEGATIVE);
    }

    /**
     * False for a serial the SDK doesn't know or for a TEND camera; otherwise true when the camera
     * has a paired device id.
     */
    private boolean hasLinkedDevice() {
        Device2 device = sdkManager.findDeviceBySerial(cameraSerial);
        return device != null && deviceType != DeviceType3.CAMERA_TEND
            && ((CameraDevice)device).findPairedDeviceId() != null;
    }

    private void onMicPermissionConfirmed(DialogInterface dialog, int which) {
        requestMicPermission();
    }

    /**
     * Hides the spinner and error widgets; an online camera keeps its last frame dimmed on black
     * behind the coming video.
     */
    private void resetPlaybackViews() {
        progressBar.setVisibility(View.INVISIBLE);
        hideControlButtons();
        if (cameraOnline) {
            lastFrameView.setBackgroundColor(Color.BLACK);
            lastFrameView.setImageAlpha(128);
        }
    }

    /**
     * initialVolume is the level that stopStreaming and onStop restore, and the level that
     * toggleMute brings back on unmute.
     */
    private void saveCurrentVolume() {
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Hides only the error and offline widgets and the retry button; the camera controls are not
     * touched.
     */
    private void hideControlButtons() {
        errorText.setVisibility(View.GONE);
        unexpectedErrorImage.setVisibility(View.GONE);
        cameraOfflineText.setVisibility(View.GONE);
        cameraOfflineIcon.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * In landscape it first forces portrait and sets reverseLandscapeRequested, so the sensor does
     * not turn the screen back while the troubleshoot page is open. The page is then pushed as a
     * fragment that onBackPressed can pop.
     */
    private void onTroubleshootClick(View view) {
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            reverseLandscapeRequested = true;
            landscapeRequested = false;
        }
        changeFragment(DeviceOfflineFragment.newInstance(cameraSerial),
                "device_offline");
    }

    /**
     * The "device_type" extra is the enum ordinal: a missing extra gives 0, the first constant,
     * and a value past the last constant throws ArrayIndexOutOfBoundsException.
     */
    private DeviceType3 getDeviceTypeFrom(Intent intent) {
        int deviceTypeValue = intent.getIntExtra("device_type", 0);
        DeviceType3[] all = DeviceType3.class.getEnumConstants();
        Objects.requireNonNull(all);
        return all[deviceTypeValue];
    }

    /**
     * Prepares the switch from live to playback: hides the live surface, live icon and
     * troubleshoot button, shows the last frame, clears the error widgets and makes sure the event
     * player fragment exists.
     */
    private void showErrorState() {
        videoSurface.setVisibility(View.INVISIBLE);
        portraitLiveIcon.setVisibility(View.INVISIBLE);
        troubleshootButton.setVisibility(View.INVISIBLE);
        lastFrameView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hideControlButtons();
        ensurePlayerFragment();
    }

    private void showScreenshotBitmap(Bitmap bitmap) {
        showLastFrameBitmap(bitmap);
    }

    private void onStoragePermissionDialogConfirmed(int requestId, DialogInterface dialog, int which) {
        requestStoragePermission(requestId);
    }

    /**
     * In the isGdo variant the device pager is left alone and the timeline is told about the
     * current controls state instead.
     */
    private void hideCameraControls() {
        portraitVolumeButton.setVisibility(View.INVISIBLE);
        portraitMicButton.setVisibility(View.INVISIBLE);
        portraitCaptureButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        gdosRecyclerViewLayout.setVisibility(View.INVISIBLE);
        landscapeVolumeButton.setVisibility(View.INVISIBLE);
        landscapeMicButton.setVisibility(View.INVISIBLE);
        landscapeCaptureButton.setVisibility(View.INVISIBLE);
        portraitLiveIcon.setVisibility(View.INVISIBLE);
        landscapeLiveIcon.setVisibility(View.INVISIBLE);
        if (isGdo) {
            updateTimelineVisibility();
        } else {
            devicesPager.setVisibility(View.INVISIBLE);
        }
    }

    private void onLandscapeCaptureClick(View view) {
        requestStoragePermissionDialog(4);
    }

    private void onPortraitCaptureClick(View view) {
        requestStoragePermissionDialog(4);
    }

    /**
     * Each player error reloads the same URL, up to three times; the fourth error shows the ended
     * state and an error toast, and resets the count so a later event gets three tries again.
     */
    public void onStreamError() {
        if (++retryPlayCount <= 3) {
            loadStreamUrl(streamUrl);
        } else {
            showStreamEnded();
            mMessageHelper.showCustomToast(this, getString(R.string.an_error_has_occurred),
                    Toast.LENGTH_LONG, DialogHelper2.ToastStyle.NEGATIVE);
            retryPlayCount = 0;
        }
    }

    /**
     * Shows the slider and the "volume on" icons without scheduling a hide; onKeyUp then schedules
     * it.
     */
    private void showVolumeOn() {
        volumeSeekBar.setVisibility(View.VISIBLE);
        portraitVolumeButton.setImageResource(R.drawable.ic_volon);
        landscapeVolumeButton.setImageResource(R.drawable.ic_volon);
    }

    /**
     * Runs only after a login result and a non-zero frameRate, and only once. The commit allows
     * state loss because the LiveData results that trigger it can come after the state was saved.
     * It also looks up the event player container into timelineContainer and hides it;
     * loadStreamUrl, stopPlayback and showStreamEnded use that field.
     */
    private void ensureTimelineFragment() {
        if (!loggedIn || frameRate == 0 || timelineFragment != null) {
            return;
        }
        timelineFragment = DeviceDetailsTimelineFragment
            .newInstance(cameraName, cameraSerial, frameRate, eventId);
        updateTimelineVisibility();
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.device_details_timeline_container, timelineFragment,
            "device_details_timeline")
            .commitAllowingStateLoss();
        timelineContainer = findViewById(R.id.events_portrait_player_container);
        timelineContainer.setVisibility(View.GONE);
    }

    private void onPortraitMicClick(View v) {
        requestMicPermissionDialog();
    }

    private void onLandscapeMicClick(View v) {
        requestMicPermissionDialog();
    }

    /**
     * Run by openStreamRunnable; the view model starts playback with its default event.
     */
    private void requestStreamRefresh() {
        liveStreamViewModel.startPlaybackWithDefaultEvent();
    }

    /**
     * Removing first leaves at most one pending start, so rapid repeated calls start the stream
     * once, 1000 ms after the last call.
     */
    private void scheduleStreamStart() {
        handler.removeCallbacks(openStreamRunnable);
        handler.postDelayed(openStreamRunnable, 1000);
    }

    private void onMicLayoutClick(View v) {
        requestMicPermissionDialog();
    }

    /**
     * The first URL in live mode stops the live stream and switches to playback. The player
     * container is shown; the URL is loaded now if the player has called back, otherwise parked
     * until it does.
     */
    public void loadStreamUrl(String videoUrl) {
        if (streamState == 1) {
            switchToPlayback();
            streamState = 2;
        }
        streamUrl = videoUrl;
        showErrorState();
        lastFrameView.setVisibility(View.INVISIBLE);
        timelineContainer.setVisibility(View.VISIBLE);
        ensurePlayerFragment();
        if (timelineLoaded) {
            playerFragment.loadAnother(videoUrl, playerListener);
        } else {
            pendingPlayerUrl = videoUrl;
        }
    }

    /**
     * Returns to live video: an online camera clears hideControls, shows the spinner and connects
     * or starts the stream; an offline one gets the offline state, while a connect is still
     * started.
     */
    public void resumePlayback() {
        videoSurface.resetZoom();
        if (cameraOnline) {
            hideControls = false;
            updateTimelineVisibility();
            startConnectIfNeeded();
            resetStreamUi();
            progressBar.setVisibility(View.VISIBLE);
            connectOrPlayVideo();
        } else {
            startConnectIfNeeded();
            showOfflineState();
        }
    }

    /**
     * Fetches the motion events URL the first time; on later starts the button, disabled when
     * motion events were opened, is enabled again if the camera is connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (webViewUrl.isEmpty()) {
            motionEventsViewModel.requestUrl(null, "MotionEventsUrl");
        } else if (liveStreamViewModel.isCameraConnected()) {
            motionEventsButton.setEnabled(true);
        }
    }

    /**
     * Detaches the SDK view callback, restores the saved volume, cancels a pending start, stops
     * the stream and releases any MediaPlayer. The flags are cleared so rotation and visibility
     * logic treat the stream as gone.
     */
    public void stopStreaming() {
        sdkManager.setViewCallback(null);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
        handler.removeCallbacks(openStreamRunnable);
        liveStreamViewModel.stopStream();
        analyticsTracker.logScreenView(this, AnalyticsEvents.AnalyticsScreen.CAMERA_LIVE_STREAM.getValue(), null);
        streamActive = false;
        pushToTalkActive = false;
        videoSurface.resetZoom();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Order matters: streamState is set to 2 before stopStreaming, so stream callbacks and
     * showStreamError already see playback mode. Controls stay dimmed for an offline camera.
     */
    public void switchToPlayback() {
        streamState = 2;
        stopStreaming();
        showErrorState();
        ensurePlayerFragment();
        hideControls = !cameraOnline;
        updateTimelineVisibility();
    }

    /**
     * Does the same teardown as stopStreaming, and also pauses the event player if it was playing.
     */
    @Override
    protected void onStop() {
        sdkManager.setViewCallback(null);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
        handler.removeCallbacks(openStreamRunnable);
        liveStreamViewModel.stopStream();
        analyticsTracker.logScreenView(this, AnalyticsEvents.AnalyticsScreen.CAMERA_LIVE_STREAM.getValue(), null);
        streamActive = false;
        pushToTalkActive = false;
        videoSurface.resetZoom();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isPlaying) {
            setPlaybackPlaying(false);
            isPlaying = false;
        }
        super.onStop();
    }
    
    /**
     * Removes the player fragment and returns to live mode; an online camera restarts the live
     * stream, an offline one shows the offline state.
     */
    public void stopPlayback() {
        streamState = 1;
        lastFrameView.setVisibility(View.INVISIBLE);
        timelineContainer.setVisibility(View.INVISIBLE);
        if (playerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            playerFragment = null;
        }
        if (cameraOnline) {
            videoSurface.setVisibility(View.VISIBLE);
            resumePlayback();
        } else {
            showOfflineState();
        }
    }

    /**
     * Creates the player fragment once, with new listener and callback objects. It reads the
     * events engine from timelineFragment, so the timeline must already exist.
     */
    public void ensurePlayerFragment() {
        if (playerFragment == null) {
            playerListener = createPlayerListener();
            playerCallback = createPlayerCallback();
            playerFragment = new VideoTimelineFragment(playerListener, playerCallback);
            EventsEngineViewModel engine = timelineFragment.getEventsEngineViewModel();
            playerFragment.setEventsEngineViewModel(engine);
            getSupportFragmentManager().beginTransaction().add(R.id.events_portrait_player_container,
                    playerFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Saves the bitmap as a PNG named after the camera plus a "yyyy-MM-dd-HH-mm-ss" timestamp in a
     * Pictures subfolder. From Android Q on it goes through a MediaStore insert; earlier versions
     * write a file on external storage and ask the media scanner to index it.
     */
    public void saveScreenshot(Bitmap bitmap) {
        ContentResolver contentResolver;
        ContentValues values;
        Uri uri = null;
        OutputStream fos = null;
        String extStorageState = Environment.getExternalStorageState();
        String folder = "myQ".replace(" ", "_");
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.US).format(new Date());
        String filename = cameraName + "-" + timeStamp + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.TITLE, filename);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            contentResolver = getContentResolver();
            try {
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null row is turned into an IOException, so it reaches the same cleanup and
                // failure toast as a write error.
                if (uri == null) throw new IOException("Failed to create new MediaStore record");
                fos = contentResolver.openOutputStream(uri);
                if (fos != null) {
                    boolean wasSuccessful = compressAndClose(bitmap, fos);
                    if (!wasSuccessful) throw new IOException("Failed to save bitmap.");
                    mMessageHelper.showCustomToast(this, getString(R.string.saved_to_album),
                            Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.POSITIVE);
                }
            } catch (IOException e) {
                // Deleting the row keeps a failed save from leaving an empty entry in the gallery.
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                }
                Logger.errorMessage(e.toString());
                mMessageHelper.showCustomToast(this, getString(R.string.failed_to_save_screenshot),
                        Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.NEGATIVE);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        String stackTrace = e.getStackTrace().toString();
                        Logger.errorMessage(stackTrace);
                    }
                }
            }
        } else {
            if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + folder);
                // If the folder can neither be found nor created the save ends silently.
                if (!file.exists() && !file.mkdirs()) { return; }
                String fileName = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + folder
                        + File.separator + cameraName + "-" + timeStamp + ".png";
                try {
                    fos = new FileOutputStream(fileName);
                } catch (FileNotFoundException fnfError) {
                    Logger.errorMessage("File not found");
                    return;
                }
                compressAndClose(bitmap, fos);
                // The success toast is shown from the scan callback, moved to the UI thread in
                // onMediaScanned.
                MediaScannerConnection.scanFile(this, new String[]{fileName}, new String[] {"image/png"},
                (scannedPath, scannedUri) -> onMediaScanned(scannedPath, scannedUri));
            } else {
                mMessageHelper.showCustomToast(this, getString(R.string.failed_to_save_screenshot),
                        Toast.LENGTH_SHORT, DialogHelper2.ToastStyle.NEGATIVE);
            }
        }
    }

    /**
     * May be called from any thread; the bitmap is shown on the UI thread, and only once the views
     * are bound.
     */
    public void showCapturedFrame(Bitmap bitmap) {
        if (lastFrameView != null) {
            runOnUiThread(() -> showScreenshotBitmap(bitmap));
        }
    }

    private void onScreenshotLayoutClick(View v) {
        requestStoragePermissionDialog(4);
    }

    /**
     * Plays one recorded event of the timeline: the events engine gives its address, and the
     * event player then takes over from the live stream.
     */
    public void playEvent(String id) {
        eventId = id;
        timelineFragment.getEventsEngineViewModel().getShareAndDownloadUrlConnection(id, connection -> {
            // A null connection is ignored; the URL is loaded on the UI thread.
            if (connection != null) {
                runOnUiThread(() -> loadStreamUrl(connection.getURL().toString()));
            }
        });
    }

    /**
     * With storage permission the action runs at once; otherwise it is stored and the dialog asks
     * with request id 5, whose result runs it on grant.
     */
    public void setPendingShareCallback(DeviceDetailsTimelineFragment.RetryCallback callback) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            callback.onRetry();
        } else {
            this.pendingShareCallback = callback;
            int requestId = 5;
            requestStoragePermissionDialog(requestId);
        }
    }

    /**
     * Shows the timeline's play icon and covers the hidden player with the dimmed last frame.
     * Needs timelineFragment and timelineContainer, so it is only valid after
     * ensureTimelineFragment has run.
     */
    public void showStreamEnded() {
        timelineFragment.showPlayIcon();
        timelineContainer.setVisibility(View.INVISIBLE);
        lastFrameView.setVisibility(View.VISIBLE);
        lastFrameView.setBackgroundColor(Color.BLACK);
        lastFrameView.setImageAlpha(128);
    }

    public void startScreenshotFlash() {
        if (isGdo) {
            fadeOutScreenshotFlash();
        } else {
            // Briefly hide the video surface to give a flash effect
            videoSurface.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> showVideoSurface(), 50);
        }
    }

    /**
     * Moves the top controls and the devices pager to the given y positions and fades them as
     * progress grows; progress 0.25 gives alpha 0.75, and 1 makes them transparent.
     */
    public void updateTransitionLayout(float progress, float y, float y2){
        topControlsLayout.setY(y);
        topControlsLayout.setAlpha(1f - progress);
        devicesPager.setY(y2);
        devicesPager.setAlpha(1f - progress);

    }

    /**
     * Only the isGdo variant forwards this, and only once the timeline exists.
     */
    public void setTimelineTouchEnabled(boolean enable){
        if (isGdo && timelineFragment != null) {
            timelineFragment.setTouchEnabled(enable);
        }
    }

    public MotionEventsViewModel getMotionEventsViewModel(){
        return motionEventsViewModel;
    }

    private void showVideoSurface(){
        videoSurface.setVisibility(View.VISIBLE);
    }

    public void openMotionEvents(){
        startMotionEventsActivity(cameraSerial, deviceType, webViewUrl, cameraName);
    }

    /**
     * Result code 1 from the motion events screen (request 1) shows the subscription error;
     * everything else goes to the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int responseCode, Intent data) {
        if (requestCode == 1 && responseCode == 1) {
            mMessageHelper.showCustomToast(this, getString(R.string.subscription_error),
                    Toast.LENGTH_LONG, DialogHelper2.ToastStyle.NEGATIVE);
        } else {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decoder check runs on its own named thread, so onCreate is not blocked; its result
        // goes to the static applyMaxDecodeFps.
        new Thread(new CheckVideoDecoderPerformance(this, (w, h, fps) -> { applyMaxDecodeFps(w, h, fps); }), "CheckVideoDecodePfmcThread").start();

        // A serial is required, and at least one of the two credentials (video token or session
        // id); otherwise the activity cannot start.
        if (!getIntent().hasExtra("camera_serial") ){
            throw new IllegalArgumentException( "No serial number was provided, can't launch live stream");
        }
        if (!getIntent().hasExtra("video_token") &&
                !getIntent().hasExtra("session_id")){
            throw new IllegalArgumentException( "No connection credentials were provided, can't launch live stream");
        }
        String token = getIntent().getStringExtra("video_token");
        cameraName = getIntent().getStringExtra("camera_name");
        if(getIntent().getStringExtra("account_id") != null) {
            accountId = getIntent().getStringExtra("account_id");
        }
        cameraSerial = getIntent().getStringExtra("camera_serial");
        String connectionId = getIntent().getStringExtra("session_id");
        deviceType = getDeviceTypeFrom(getIntent());
        if(getIntent().getStringExtra("eventId") != null ) {
            eventId = getIntent().getStringExtra("eventId");
        }
        // An existing controller in the SDK means a stream is already running for a detail view,
        // so this screen restores it instead of starting over.
        CameraStreamController savedController = (CameraStreamController)
                sdkManager.getDetailView();


        if (savedController != null) {
            restoredFromPlayer = true;
            streamActive = true;
            loggedIn = true;

        }
        if (Device2.findById(cameraSerial) == null) {
            finish();
        }

        // A restored screen takes the stream config from that controller; otherwise a new one is
        // built from the token and session id.
        StreamConfigProvider provider;
        if (restoredFromPlayer) {
            provider = (StreamConfigProvider) savedController.getStream();
        } else {
            provider = new StreamConfigProvider(this, "myQ", token, connectionId);
        }
        
        Device2 mCamera = Device2.findById(cameraSerial);
        // cameraOnline is only set here, so its value holds for the life of this activity.
        cameraOnline = mCamera != null && mCamera.isOnline();
        liveStreamViewModel = ViewModelProviders.of(this,
                new StreamViewModelFactory(provider, cameraSerial)).get(LiveStreamViewModel.class);
        liveStreamViewModel.addFrameListener();
        
        // When restoring with a cached last frame (non-TEND cameras only), the frame is cleared,
        // the SDK callback detached and the view model's cached values restored; otherwise a
        // non-TEND camera logs the live stream screen.
        if (savedController != null && savedController.getLastFramePath() != null
                && deviceType != DeviceType3.CAMERA_TEND) {
            String imagePath = savedController.getLastFramePath();
            savedController.clearLastFrame();
            sdkManager.setViewCallback(null);
            analyticsTracker.logScreenView(this, AnalyticsEvents.AnalyticsScreen.DEVICES_HOME.getValue(), CameraDevice.getTypeNameFromType(deviceType));
            liveStreamViewModel.restoreCachedValues();
        } else if (deviceType != DeviceType3.CAMERA_TEND) {
            analyticsTracker.logScreenView(this, AnalyticsEvents.AnalyticsScreen.CAMERA_LIVE_STREAM.getValue(), CameraDevice.getTypeNameFromType(deviceType));
        }
        liveStreamViewModel.requestStreamStart();
        motionEventsViewModel = ViewModelProviders.of(this,
                new MotionEventsViewModelFactory(deviceType, cameraSerial)).
                get(MotionEventsViewModel.class);
        subscriptionViewModel = ViewModelProviders.of(this, new CameraSubscriptionViewModelFactory(
                getApplication())).get(CameraSubscriptionViewModel.class);
        cameraSettingsViewModel = ViewModelProviders.of(this,
                new DeviceIdViewModelFactory(cameraSerial)).
                get(CameraSettingsViewModel.class);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_video);
        showActionBar(true);
        showHomeUpButton(true);
        if (isGdo) {
            ConstraintLayout container = findViewById(R.id.video_constraint_layout);
            container.setBackgroundColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.white));
            subscriptionViewModel.fetchSubscriptionDuration(cameraSerial);
        }
        progressBar = findViewById(R.id.progressBar);
        pushToTalkText = findViewById(R.id.push_to_talk_text);
        motionEventsButton = findViewById(R.id.button_motion_events);
        motionEventsButton.setEnabled(false);
        screenOrientationButton = findViewById(R.id.screen_orientation);
        lastFrameView = findViewById(R.id.last_frame);
        cameraNameView = findViewById(R.id.camera_name);
        landscapeLiveIcon = findViewById(R.id.landscape_live);
        portraitLiveIcon = findViewById(R.id.portrait_live);
        cameraOfflineText = findViewById(R.id.text_camera_offline);
        unexpectedErrorImage = findViewById(R.id.image_unexpected_error);
        cameraOfflineIcon = findViewById(R.id.image_camera_offline);
        // Retry, troubleshoot, error text and pager come from different view ids in each variant.
        retryButton = findViewById(isGdo ? R.id.try_again_button_livestream
                : R.id.resume_play_text);
        troubleshootButton = findViewById(isGdo ?
                R.id.troubleshoot_button_livestream : R.id.troubleshoot_text);
        portraitMicButton = findViewById(R.id.portrait_mic_button);
        portraitVolumeButton = findViewById(R.id.portrait_volume_button);
        portraitCaptureButton = findViewById(R.id.portrait_capture_button);
        landscapeVolumeButton = findViewById(R.id.landscape_volume_button);
        landscapeMicButton = findViewById(R.id.landscape_mic_button);
        landscapeCaptureButton = findViewById(R.id.landscape_capture_button);
        volumeSeekBar = findViewById(R.id.seekbar_Volume);
        debugInfoView = findViewById(R.id.debug_info_view);
        devicesPager = findViewById(isGdo ? R.id.gdo_controls_devices_pager : R.id.devices_pager);
        gdosRecyclerView = findViewById(R.id.gdos_recycle_view);
        linkGdoButton = findViewById(R.id.link_gdo_button);
        portraitControlsLayout = findViewById(R.id.portrait_controls_layout);
        deviceDetailsControls = findViewById(R.id.device_details_livestream_controls);
        topControlsLayout = findViewById(R.id.livestream_top_controls);
        micLayout = findViewById(R.id.livestream_mic_layout);
        micOnIcon = findViewById(R.id.livestream_mic_icon_on);
        volumeLayout = findViewById(R.id.livestream_volume_layout);
        volumeIcon = findViewById(R.id.livestream_volume_icon);
        screenshotLayout = findViewById(R.id.livestream_screenshot_layout);
        micBlueCircle = findViewById(R.id.livestream_mic_blue_circle);
        screenshotFlash = findViewById(R.id.screenshot_flash);

        if (isGdo) {
            errorText = findViewById(R.id.text_livestream_unavailable);
            if (!cameraOnline) {
                errorText.setText(R.string.your_device_id_offline);
            }
            // The bold part of the text becomes a white styled span; which string is used depends
            // on whether the camera is online.
            ClickableTextSpan.makeColoredLink(errorText, getString(cameraOnline ?
                            R.string.something_not_working_bold : R.string.your_device_id_offline_bold),
                            R.color.white, null);
        } else {
            errorText = findViewById(R.id.text_unexpected_error);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        nextButton = findViewById(R.id.next_button);
        backButton = findViewById(R.id.back_button);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        hasDevices = !sdkManager.getAllDevices().isEmpty();
        cameraNameView.setText(cameraName);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The sensor listener is enabled for the life of the activity and disabled in onDestroy.
        orientationEventListener = new OrientationListener(this);
        orientationEventListener.enable();
        readScreenSize();
        screenOrientationButton.setOnClickListener(v -> onOrientationButtonClick(v));
        portraitVolumeButton.setOnClickListener(v -> onVolumeButtonClickPortrait(v));
        volumeLayout.setOnClickListener(v -> onVolumeLayoutClick(v));
        landscapeVolumeButton.setVisibility(View.GONE);
        landscapeVolumeButton.setOnClickListener(v -> onLandscapeVolumeClick(v));
        hideVolumeRunnable = () -> hideVolumeSlider();
        // Each drag is snapped back to the value at touch start, so the slider only displays
        // volume; volume keys and the mute toggle change it.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressOnStartTracking;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                  seekBar.setProgress(progressOnStartTracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressOnStartTracking = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A frame cached as "camera-<serial>.png" in the cache dir is shown dimmed while the
        // stream loads, but only for an online camera.
        if (new File(getCacheDir() + File.separator + "camera-" + cameraSerial +".png").exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir() + File.separator + "camera-" +
                    cameraSerial +".png");
            if (bitmap != null && cameraOnline) {
                lastFrameView.setImageBitmap(bitmap);
                lastFrameView.setBackgroundColor(Color.BLACK);
                lastFrameView.setImageAlpha(128);
            }
        }
        motionEventsButton.setOnClickListener(v -> onMotionEventsClick(v));
        retryButton.setOnClickListener(v -> onRetryClick(v));

        // The LiveData observers below feed stream events into the handlers above; all are tied to
        // this activity's lifecycle.
        liveStreamViewModel.getStreamStarted()
                .observe(this, started -> onStreamStarted(true));

        liveStreamViewModel.getFps()
                .observe(this, text -> setFpsText(String.valueOf(text)));

        liveStreamViewModel.getBitrate()
                .observe(this, quality -> setQualityText(quality));

        liveStreamViewModel.getResolution()
                .observe(this, text -> setSizeText(text));

        liveStreamViewModel.getPlaybackEnded()
                .observe(this, failed -> onStreamFailed(failed));

        liveStreamViewModel.getConnected()
                .observe(this, success -> onLoginStatusChanged(success));

        liveStreamViewModel.getAudioFrames()
                .observe(this, audioFrame -> onAudioFrame(audioFrame));

        // The subscription view model's days-remaining value is what fills frameRate for the
        // timeline.
        subscriptionViewModel.getDaysRemainingLive()
                .observe(this, framerate -> onFrameRateChanged(framerate));

        subscriptionViewModel.getInactiveSubscriptionLive()
                .observe(this, plan -> openSubscriptionActivity(plan));

        subscriptionViewModel.getActiveSubscriptionEvent()
                .observe(this, empty -> onMotionEventsRequested(empty));

        subscriptionViewModel.getSubscriptionErrorEvent()
                .observe(this, unused -> showSubscriptionError(unused));

        gdosRecyclerViewLayout = findViewById(R.id.gdos_recycle_view_layout);
        // Horizontal list with reverse layout, so items are laid out from the end side.
        LinearLayoutManager  layoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, true);
        gdosRecyclerView.setLayoutManager(layoutManager);

        liveStreamViewModel.getVideoFrames()
                .observe(this, frame -> onVideoFrame(frame));

        // A restored screen draws with the local renderer, a new one with the remote renderer; the
        // surface uses GLES 2 and draws only when onVideoFrame asks.
        streamRenderer = (MyGLRenderer) (restoredFromPlayer ? liveStreamViewModel.getLocalRenderer() :
                liveStreamViewModel.getRemoteRenderer());
        videoSurface = findViewById(com.renriza.mobilecorelibrary.R.id.surface_view);
        videoSurface.setEGLContextClientVersion(2);

        videoSurface.setRenderer(streamRenderer);
        videoSurface.attachToRenderer(streamRenderer);
        videoSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // gdoDevicesAdapter is still null on a fresh create, so this binding usually happens later
        // in setupDevicePagers.
        if (gdoDevicesAdapter != null) {
            videoSurface.setOnClickListener(v -> onSurfaceClick(v)); }
        if (restoredFromPlayer) {
            applyOrientationVisibility(getResources().getConfiguration().orientation);
        }

        observeViewModels();
        // Starting in landscape does not trigger a configuration change, so the landscape layout
        // is applied by calling the handler directly.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the camera, stops the sensor listener and frees the shutter sound before the
        // base teardown.
        liveStreamViewModel.disconnectCamera();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the real volume into savedVolume and shows muted icons at 0, normal icons otherwise.
     */
    private void updateVolumeIcons() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (savedVolume == 0) {
            portraitVolumeButton.setImageResource(R.drawable.ic_voloff);
            landscapeVolumeButton.setImageResource(R.drawable.ic_voloff);
            volumeIcon.setImageResource(R.drawable.icon_volume_muted);
        } else {
            volumeIcon.setImageResource(R.drawable.icon_volume);
            portraitVolumeButton.setImageResource(R.drawable.ic_volume);
            landscapeVolumeButton.setImageResource(R.drawable.ic_volume);
        }
    }

    private void onLinkGdoClick(View view) {
        analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LINKING_FLOW,
                AnalyticsEvents.AnalyticsAction.DEVICE_LINKING_BUTTON);
        CameraLinkingActivity.start(this, cameraSerial);
    }


    /**
     * A non-zero savedVolume means mute; otherwise initialVolume comes back, or 1 when it was 0 so
     * an unmute is always audible. refreshVolumeState then rereads the volume, so the next toggle
     * goes the other way.
     */
    private void  toggleMute() {
        if (savedVolume != 0) {
            trackControlActionWithValue(AnalyticsEvents.AnalyticsAction.MUTE_UNMUTE,0);
            portraitVolumeButton.setImageResource(R.drawable.ic_voloff);
            landscapeVolumeButton.setImageResource(R.drawable.ic_voloff);
            volumeIcon.setImageResource(R.drawable.icon_volume_muted);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            trackControlActionWithValue(AnalyticsEvents.AnalyticsAction.MUTE_UNMUTE,1);
            portraitVolumeButton.setImageResource(R.drawable.ic_volume);
            landscapeVolumeButton.setImageResource(R.drawable.ic_volume);
            volumeIcon.setImageResource(R.drawable.icon_volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (initialVolume != 0) ?
                    initialVolume : 1, 0);
        }
        refreshVolumeState();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 3 is the mic: on grant the click listeners that opened the dialog are replaced
        // by push-to-talk; on denial a dialog offers the app settings.
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                portraitMicButton.setOnClickListener(null);
                portraitMicButton.setOnTouchListener(micTouchListener);
                landscapeMicButton.setOnClickListener(null);
                landscapeMicButton.setOnTouchListener(micTouchListener);
                micLayout.setOnClickListener(null);
                micLayout.setOnTouchListener(micTouchListener);
            } else {
                mMessageHelper.showDialogWithButtons(R.string.please_allow_access,
                        R.string.microphone_permission_description, R.string.NotNow,
                        R.string.settings, null,
                        (dialog, which) -> openMicAppSettings(dialog, which));
            }
        } else if (requestCode == 4) {
           // Request 4 is screenshots: on grant the capture views get direct capture; on denial a
           // dialog offers the app settings.
           if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindCaptureClicks();
            } else {
               mMessageHelper.showDialogWithButtons(R.string.please_allow_access,
                     R.string.storage_permission_description, R.string.NotNow,
                        R.string.settings, null,
                     (dialog, which) -> openStorageAppSettings(dialog, which));
           }
        } else if (requestCode == 5) {
            // Request 5 is share or download: only a grant with a stored callback returns early;
            // every other outcome shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(pendingShareCallback !=null){
                    pendingShareCallback.onRetry();
                    return;
                }
            }
            mMessageHelper.showDialogWithButtons(R.string.please_allow_access,
                    R.string.download_share_permission_message, R.string.NotNow,
                    R.string.settings, null,
                    (dialog, which) -> openDownloadAppSettings(dialog, which));
        }
    }

    private void openStorageAppSettings(DialogInterface dialog, int which) {
        MyQUtils.openAppSettings(this);
    }


    private void openDownloadAppSettings(DialogInterface dialog, int which){
        MyQUtils.openAppSettings(this);
    }


    /**
     * Called by the media scanner off the UI thread, so the toast is posted to it.
     */
    private void onMediaScanned(String scannedPath, Uri scannedUri) {
        runOnUiThread(() -> showSavedToAlbum());
    }

    /**
     * Each resume shows the control panel of the variant. In live mode, or in the other variant,
     * it rebinds capture, refreshes title, devices and link button, and then either skips once
     * after a permission dialog, starts the online stream muted, or shows the offline state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isGdo) {
            portraitControlsLayout.setVisibility(View.GONE);
            deviceDetailsControls.setVisibility(View.VISIBLE);
        } else {
            portraitControlsLayout.setVisibility(View.VISIBLE);
            deviceDetailsControls.setVisibility(View.GONE);
        }
        if (streamState == 1 || !isGdo) {
            videoSurface.resetZoom();
            // From Android Q saving goes through MediaStore without storage permission, so capture
            // is bound directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bindCaptureClicks();
            } else {
                bindStorageClicks();
            }
            Device2 mCamera = sdkManager.findDeviceBySerial(cameraSerial);
            if (mCamera != null) {
                setCustomTitle(mCamera.getName());
                updateDeviceControls();
                updateLinkGdoButton();
            }

            if (micPermissionRequested) {
                micPermissionRequested = false;
            } else if (cameraOnline) {
                // With savedVolume at 0 the stream starts muted and the first toggleMute unmutes
                // to the volume saved by muteVolume.
                savedVolume = 0;
                muteVolume();
                if (mCamera != null) {
                    updateMicForDevice(mCamera);
                }
                // A restored screen already has a running stream, so it only shows controls
                // instead of reconnecting.
                if (!restoredFromPlayer) {
                    startConnectIfNeeded();
                    resetStreamUi();
                    hideCameraControls();
                    progressBar.setVisibility(View.VISIBLE);
                    connectOrPlayVideo();
                } else {
                    updateControlsVisibility();
                }
            } else {
                startConnectIfNeeded();
                showOfflineState();
            }
            // Cleared after the first pass, so later resumes connect normally.
            restoredFromPlayer = false;
        }
    }

    /**
     * Called from onCreate once the views exist; links URL, snapshot, device info and mic setting
     * results to their handlers.
     */
    public void observeViewModels(){
        motionEventsViewModel.getUrlErrorSignal().observe(this, unused -> disableMotionEventsButton(unused));
        motionEventsViewModel.getMotionEventsUrl().observe(this, url -> onMotionEventsUrl(url));
        liveStreamViewModel.getSnapshots().observe(this, videoFrameData -> onSnapshotTaken(videoFrameData));
        cameraSettingsViewModel.getDeviceInfoLiveData().observe(this, tendDeviceInfo -> onTendInfoLoaded(tendDeviceInfo));
        cameraSettingsViewModel.getMicSettingsLiveData().observe(this, enabled -> onMicStateChanged(enabled));
    }

    /**
     * TEND cameras get no menu (returning false hides it); others get a fresh settings menu each
     * time.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (deviceType == DeviceType3.CAMERA_TEND) {
            return false;
        } else {
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_camera_settings, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The serial is stored in the shared app state and the device info load leads to
        // onTendInfoLoaded, which decides between info screen and dialogs.
        if (id == R.id.camera_settings) {
            trackControlAction(AnalyticsEvents.AnalyticsAction.SETTINGS_ICON);
            MyQTools.getState().setSecond(cameraSerial);
            cameraSettingsViewModel.loadDeviceInfo(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the player as ready and loads a parked URL only when the listener exists; the URL is
     * cleared once handed over.
     */
    private void loadPendingStreamUrl(){
        timelineLoaded = true;
        if (!pendingPlayerUrl.isEmpty()) {
            if (playerListener != null) {
                playerFragment.loadAnother(pendingPlayerUrl, playerListener);
                pendingPlayerUrl = "";
            }
        }
    }

    /**
     * Does nothing without the player fragment or its player.
     */
    public void setPlaybackPlaying(boolean play){
        if (playerFragment != null) {
            com.google.android.exoplayer2.SimpleExoPlayer player = playerFragment.getPlayer();
            if (play && player != null) {
                player.play();
            } else if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * Player states 1 to 4 drive the timeline and isPlaying; any other state is handled as a
     * playback error with a retry through onStreamError. Other callbacks are passed on to
     * PlayerEventDispatcher.
     */
    private HLSExoplayerBaseFragment.EventListener createPlayerListener() {
        return new HLSExoplayerBaseFragment.EventListener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case 1: // idle
                        break;
                    case 2: // buffering
                        timelineFragment.resetPlayState();
                        isPlaying = false;
                        break;
                    case 3: // ready
                        timelineFragment.onEventPlayStarted(streamUrl);
                        isPlaying = true;
                        break;
                    case 4: // ended
                        isPlaying = false;
                        showStreamEnded();
                        break;
                    default:
                        isPlaying = false;
                        onStreamError();
                }
                // After every state change the player layout is refreshed for the current
                // orientation.
                int orientation = getResources().getConfiguration().orientation;
                if (playerFragment != null) {
                    playerFragment.updateLayoutForMode(orientation);
                }
            }

            @Override
            public void onExperimentalOffloadSchedulingEnabledChanged(boolean b) {
                PlayerEventDispatcher.dispatchLoadingChanged(this, b);
            }

            // Keeps isPlaying and the timeline's play or pause icon in step with the player.
            @Override
            public void onIsPlayingChanged(boolean b) {
                isPlaying = b;
                if (b)
                    timelineFragment.onEventPlayStarted(streamUrl);
                else
                    timelineFragment.setPausedIfPlaying();
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int i) {
                PlayerEventDispatcher.dispatchTimelineChanged(this, mediaItem, i);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean b, int i) {
                PlayerEventDispatcher.dispatchPlayerStateChanged(this, b, i);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                PlayerEventDispatcher.dispatchPlaybackParametersChanged(this, parameters);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {
                PlayerEventDispatcher.dispatchShuffleModeChanged(this, i);
            }

            // Player errors go through the same three-retry path as unknown states.
            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) {
                onStreamError();
            }

            @Override
            public void onPositionDiscontinuity(int i) {
                PlayerEventDispatcher.dispatchPlaybackStateChanged(this, i);
            }

            @Override
            public void onRepeatModeChanged(int i) {
                PlayerEventDispatcher.dispatchPlaybackSuppressionReasonChanged(this, i);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {
                PlayerEventDispatcher.dispatchIsPlayingChanged(this, b);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                PlayerEventDispatcher.dispatchTracksChanged(this, trackGroups, trackSelections);
            }
        };
    }
}
