/*
 * Device card for a pager that collects its child views into a DeviceViewHolder, stores that
 * holder as the view tag, and hands it to a DeviceCardPresenter to fill. While the card is
 * attached and visible, it posts itself as a Runnable; each run asks the presenter to rebind the
 * holder and then reposts. bind or bindDevice must supply the presenter and device before the
 * first refresh or click, since those paths call the presenter directly. Icon touches reach a
 * GestureDetector only when touch is enabled. The play, surface, troubleshoot and kebab controls
 * forward to the presenter.
 */
package com.veldetro.myq.features.places.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.view.RoundedButton;
import com.ixvemex.android.view.SmartImageView;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.AnalyticsApi;

/**
 * Device card used inside a ViewPager.  A long press opens the device screen; while visible,
 * the card refreshes itself every second.
 */
public class ViewPagerDeviceView extends LinearLayout implements View.OnTouchListener, Runnable {
    /**
     * Caches the card's child views and camera state; one instance is stored as the view tag and
     * passed to the presenter on every refresh. A field stays null when the inflated layout lacks
     * that view.
     */
    public static class DeviceViewHolder {
        TextView deviceLabel;
        SmartImageView deviceIcon;
        TextView deviceState;
        TextView deviceStateInfo;
        TextView deviceInfo;
        LinearLayout errorLayout;
        ProgressBar progressIndicator;
        ImageView strongholdIcon;
        RelativeLayout iconLayout;
        ImageView kebabIcon;
        // MyQ camera
        ImageView streamLiveIcon;
        TextView tapToSeeMotionsText;
        TextView cameraOfflineText;
        RoundedButton troubleshootButton;
        View surfaceView;
        ImageButton cameraPlayButton;
        /**
         * Neither this flag nor glSurfaceView nor cameraUrl is written in this class; they start
         * as false or null.
         */
        boolean streamStarted;
        GLSurfaceView glSurfaceView;
        ImageView cameraBackground;
        TextView tapToStartText;
        ImageView liveStreamLogo;
        TextView finalizingText;
        String cameraUrl;
        /**
         * Starts true; this class never changes it.
         */
        boolean visible = true;
    }
    /**
     * Created in onFinishInflate with the application context; only the icon's touch listener
     * feeds it.
     */
    private GestureDetector gestureDetector;
    class DeviceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector see the rest of the gesture, which long
            // press and single tap detection need.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            openDeviceScreen();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Logged on every confirmed tap, even when no device is bound.
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.PERFORM_DEVICE_ACTION);

            // With a device bound, the tap only asks the presenter to refresh on resume; the
            // return value tells the detector whether the tap was consumed.
            if (device != null) {

                if (deviceListViewModel != null) {
                    deviceListViewModel.refreshOnResume();
                }

                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Our custom view needs a reference to the device.
     */
    private Device2 device;
    /**
     * Our custom view needs a reference to the deviceListViewModel.
     */
    private DeviceCardPresenter deviceListViewModel;
    /**
     * True while a refresh chain is running; run checks it, so a run already posted does nothing
     * after stopPolling.
     */
    private boolean refreshing;

    /**
     * Set by bindDevice; when false, onTouch ignores all icon touches.
     */
    private boolean touchEnabled;

    private final AnalyticsApi analytics = ApiRegistry.trackerApi;
    private final AccountApi api = ApiRegistry.accountApi;
    private final Context context;

    public ViewPagerDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private DeviceViewHolder getViewHolder() {
        return (DeviceViewHolder) getTag();
    }

    /**
     * Co-owner status from the account API is the only condition.
     */
    private boolean isStrongholdReady() {
        return api.isCoOwner();
    }

    private void onProceedAction() {
        performDeviceAction();
    }

    private void onPlayClicked(View view) {
        // When handleFirmwareStatus returns false, the action runs now; otherwise it is left to
        // the onProceedAction callback handed to the presenter.
        if (!deviceListViewModel.handleFirmwareStatus(false, this::onProceedAction)) {
            performDeviceAction();
        }
    }

    private void onSurfaceClicked(View view) {
        deviceListViewModel.sendOpenCloseCommand();
    }

    private void onTroubleshootClicked(View view) {
        deviceListViewModel.reportOfflineIcon();
    }

    private void onKebabClicked(View view) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.LONG_PRESS_DEVICE);
        // For sensor-capable devices the presenter gets the first say and receives
        // openDeviceScreen as its callback; other devices open directly.
        if (DeviceProperties.isSensorCapable(device) && deviceListViewModel.handleFirmwareStatus(true, this::openDeviceScreen)) {
            return;
        }
        openDeviceScreen();
    }

    private void performDeviceAction() {
        // The selected device id is set from the serial number before the offline instructions use
        // the holder.
        MyQTools.getDeviceManager().setSelectedDeviceId(device.getSerialNumber());
        deviceListViewModel.showOfflineInstructions(getViewHolder());
    }

    private void startPolling() {
        // The flag keeps repeated attach and visibility events from starting a second chain.
        // removeCallbacks first clears any stray post, so only one run is queued.
        if (!refreshing) {
            refreshing = true;
            removeCallbacks(this);
            post(this);
        }
    }

    private void stopPolling() {
        refreshing = false;
        removeCallbacks(this);
    }

    public void openDeviceScreen() {

        // The cast requires the card's context to be a HomeTabsActivity.
        HomeTabsActivity homeTabsActivity = (HomeTabsActivity) context;
        DeviceType3 deviceType = deviceListViewModel.deviceStatus;

        // Devices of type CAMERA_TEND never open a screen and log nothing.
        if (deviceType == DeviceType3.CAMERA_TEND) return;

        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.LONG_PRESS_DEVICE);

        // Locks open their settings by the presenter's device id; every other type opens with the
        // bound device.
        if (deviceType == DeviceType3.LOCK) {
            DeviceTypes.openLockSettings(homeTabsActivity, deviceListViewModel.deviceId);
        } else {
        	DeviceTypes.openDevice(homeTabsActivity, device);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling follows attachment here; onVisibilityChanged also starts and stops it.
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built once per inflation. Each lookup returns null when the layout lacks that id, so the
        // optional views are null-checked before listeners are set.
        DeviceViewHolder deviceViewHolder = new DeviceViewHolder();
        deviceViewHolder.deviceLabel = findViewById(R.id.device_label);
        deviceViewHolder.deviceIcon = findViewById(R.id.device_icon);
        if (deviceViewHolder.deviceIcon != null) {
            deviceViewHolder.deviceIcon.setOnTouchListener(this);
        }
        deviceViewHolder.deviceState = findViewById(R.id.device_state);
        deviceViewHolder.deviceStateInfo = findViewById(R.id.device_state_info);
        deviceViewHolder.deviceInfo = findViewById(R.id.device_info);
        deviceViewHolder.errorLayout = findViewById(R.id.layout_device_error);
        deviceViewHolder.progressIndicator = findViewById(R.id.device_view_progress_indicator);
        deviceViewHolder.strongholdIcon = findViewById(R.id.device_stronghold_icon);
        deviceViewHolder.iconLayout = findViewById(R.id.device_icon_layout);
        deviceViewHolder.kebabIcon = findViewById(R.id.image_kebab);
        // This id comes from a library's resources, not the app's.
        deviceViewHolder.surfaceView = findViewById(com.renriza.mobilecorelibrary.R.id.surface_view);
        deviceViewHolder.cameraPlayButton = findViewById(R.id.camera_play_btn);
        deviceViewHolder.cameraBackground = findViewById(R.id.camera_background);
        deviceViewHolder.liveStreamLogo = findViewById(R.id.myq_live_stream_logo);
        deviceViewHolder.tapToStartText = findViewById(R.id.tap_to_start_txt);
        deviceViewHolder.streamLiveIcon = findViewById(R.id.stream_live);
        deviceViewHolder.troubleshootButton = findViewById(R.id.camera_button_troubleshoot);
        deviceViewHolder.cameraOfflineText = findViewById(R.id.camera_offline_txt);
        deviceViewHolder.tapToSeeMotionsText = findViewById(R.id.tap_to_see_motions);
        deviceViewHolder.finalizingText = findViewById(R.id.finalizing);

        if (deviceViewHolder.cameraPlayButton != null) {
            deviceViewHolder.cameraPlayButton.setOnClickListener(this::onPlayClicked);
        }

        if (deviceViewHolder.surfaceView != null) {
            deviceViewHolder.surfaceView.setOnClickListener(this::onSurfaceClicked);
        }

        if (deviceViewHolder.troubleshootButton != null) {
            deviceViewHolder.troubleshootButton.setOnClickListener(this::onTroubleshootClicked);
        }

        // The kebab is shown and clickable only for the user's own home or a co-owner.
        // Otherwise it keeps the layout's default visibility.
        if (api.isProfileAccountSelected() || isStrongholdReady()) {
            // Unlike the optional views above, kebabIcon is used without a null check, so the
            // layout must contain it whenever this branch runs.
            deviceViewHolder.kebabIcon.setVisibility(VISIBLE);
            deviceViewHolder.kebabIcon.setOnClickListener(this::onKebabClicked);
        }
        // getViewHolder casts this tag back, so replacing the tag would break refreshes and
        // clicks.
        setTag(deviceViewHolder);

        gestureDetector = new GestureDetector(getContext().getApplicationContext(), new DeviceGestureListener());

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With touch disabled, every event returns false and the detector never sees the gesture.
        return touchEnabled && gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE both stop polling; only VISIBLE starts it.
        if (visibility == VISIBLE) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    public void bind(DeviceCardPresenter deviceListViewModel, Device2 device) {
        // bind always disables touch and leaves the icon's accessibility settings unchanged.
        bindDevice(deviceListViewModel, device, false);
    }

    public void bindDevice(DeviceCardPresenter deviceListViewModel, Device2 device, boolean touchEnabled) {
        this.deviceListViewModel = deviceListViewModel;
        this.device = device;
        this.touchEnabled = touchEnabled;

        DeviceViewHolder holder = getViewHolder();

        final ImageView deviceIcon = holder.deviceIcon;
        // Accessibility setup runs only for touch-enabled cards with an icon; a later bind with
        // touch disabled does not undo it.
        if(deviceIcon != null && touchEnabled){

            deviceIcon.setFocusable(true);
            // The icon is reachable by focus navigation but does not take focus from a touch.
            deviceIcon.setFocusableInTouchMode(false);

            // The icon is announced with the device's default name string.
            deviceIcon.setContentDescription(context.getString(device.getDefaultNameRes()));
        }
    }

    @Override
    public void run() {
        // A run already queued before stopPolling finds the flag false and does not repost.
        if (refreshing) {
            refreshStatus();
            // Reposting after each refresh spaces runs by 1000 ms plus the refresh time; a refresh
            // taking 50 ms gives runs about 1050 ms apart.
            postDelayed(this, 1000);
        }
    }

    public void refreshStatus() {
        // Requires the presenter set by bind or bindDevice.
        deviceListViewModel.bindView(getViewHolder());
    }
}
