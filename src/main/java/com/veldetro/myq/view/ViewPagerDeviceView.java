/*
 * A device card inside a pager that refreshes itself once a second while it is attached and
 * visible, by passing its widget holder to the bound DeviceListItem. onFinishInflate builds the
 * holder, stores it as the tag and routes touches on the device icon through a gesture detector. A
 * long press opens the gallery, hub settings or rename screen, depending on mode, device type and
 * account permissions, and a single tap reloads the device, logs an analytics event and forwards
 * the tap to the list item. bind must have been called before the first posted refresh runs.
 */
package com.veldetro.myq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.features.analytics.Analytics;
import com.veldetro.myq.model.Device;
import com.veldetro.myq.model.devices.ThermostatDevice;
import com.ixvemex.android.view.SmartImageView;

public class ViewPagerDeviceView extends LinearLayout implements View.OnTouchListener, Runnable {
    private GestureDetector gestureDetector;
    private Device device;
    /**
     * Guards the self-posting refresh loop in run.
     */
    private boolean polling;
    private final Context context;
    private DeviceListItem listItem;

    public ViewPagerDeviceView(Context context) {
        this(context, null);
    }

    public ViewPagerDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Attach and visibility changes can both call this; the flag and removeCallbacks keep at most
     * one pending run queued.
     */
    private void startPolling() {
        if (!this.polling) {
            this.polling = true;
            removeCallbacks(this);
            post(this);
        }
    }

    private void stopPolling() {
        // Clearing the flag also stops a run already dequeued from posting itself again.
        this.polling = false;
        removeCallbacks(this);
    }

    private DeviceViewHolder getViewHolder() {
        return (DeviceViewHolder) getTag();
    }

    public void refresh() {
        // The list item owns the rendering logic; this view supplies only its holder.
        this.listItem.updateViews(getViewHolder());
    }

    public void bind(DeviceListItem listItem, Device device) {
        this.listItem = listItem;
        this.device = device;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
        DeviceViewHolder holder = new DeviceViewHolder();
        holder.placeLabel = ((TextView) findViewById(R.id.place_label));
        holder.deviceLabel = ((TextView) findViewById(R.id.device_label));
        holder.badgeCount = ((TextView) findViewById(R.id.badge_count));
        holder.deviceIcon = ((SmartImageView) findViewById(R.id.device_icon));
        // Only the icon listens for touches, so gestures elsewhere on the card are not handled
        // here.
        holder.deviceIcon.setOnTouchListener(this);
        holder.deviceState = ((TextView) findViewById(R.id.device_state));
        holder.deviceStateInfo = ((TextView) findViewById(R.id.device_state_info));
        holder.errorLayout = ((LinearLayout) findViewById(R.id.layout_device_error));
        holder.progressIndicator = ((ProgressBar) findViewById(R.id.device_view_progress_indicator));
        holder.exclamationIcon = ((ImageView) findViewById(R.id.device_row_exclamation_point));
        holder.strongholdIcon = ((ImageView) findViewById(R.id.device_stronghold_icon));
        holder.scanProgressIndicator = ((ProgressBar) findViewById(R.id.scan_progress_indicator));
        holder.placeLabel.setAllCaps(true);
        holder.deviceLabel.setAllCaps(true);
        setTag(holder);
        // Built after the holder so onTouch never sees a null detector once the icon has its
        // listener.
        this.gestureDetector = new GestureDetector(getContext().getApplicationContext(), new DeviceGestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While the home screen is in edit mode the event is not consumed and the detector never
        // sees it, so no tap or long press fires.
        return (!AppServices.getHomeState().isEditing()) && (this.gestureDetector.onTouchEvent(event));
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // 0 is View.VISIBLE; any other value, such as INVISIBLE or GONE, stops polling.
        if (visibility == 0) {
            startPolling();
            return;
        }
        stopPolling();
    }

    @Override
    public void run() {
        if (this.polling) {
            refresh();
            // The next refresh is scheduled 1000 ms after this one, and only while polling is
            // still on.
            postDelayed(this, 1000L);
        }
    }

    /**
     * Filled in onFinishInflate and read by DeviceListItem.updateViews.
     */
    public static class DeviceViewHolder {
        TextView deviceLabel;
        SmartImageView deviceIcon;
        TextView deviceState;
        TextView deviceStateInfo;
        ProgressBar progressIndicator;
        LinearLayout errorLayout;
        ImageView exclamationIcon;
        TextView placeLabel;
        TextView badgeCount;
        ImageView strongholdIcon;
        ProgressBar scanProgressIndicator;
    }

    class DeviceGestureListener extends GestureDetector.SimpleOnGestureListener {
        DeviceGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event lets the detector keep tracking the gesture, so it can
            // report taps and long presses.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // The cast assumes the view was created with the home tabs activity as its context.
            HomeTabsActivity homeTabsActivity = (HomeTabsActivity) ViewPagerDeviceView.this.context;
            int deviceType = ViewPagerDeviceView.this.listItem.deviceType;
            // Gallery mode takes precedence over the type and permission checks below; the
            // selected device and gateway ids are stored before the screen opens.
            if ((AppServices.getHomeState().isGalleryMode())) {
                AppServices.getSelectedDeviceStore().setDeviceId(ViewPagerDeviceView.this.listItem.deviceId);
                AppServices.getSelectedDeviceStore().setGatewayId(ViewPagerDeviceView.this.listItem.gatewayId);
                homeTabsActivity.openGalleryView();
                return;
            } else {
                // Types 11 and 13 open hub settings and need the hub-management permission;
                // without it nothing happens. Other types store the ids and open the rename screen
                // only with the edit-devices permission.
                if ((deviceType == 11) || (deviceType == 13)) {
                    if (AppServices.getAccountPermissions().canManageHubs())
                        homeTabsActivity.openHubSettings();
                } else if (AppServices.getAccountPermissions().canEditDevices()) {
                    AppServices.getSelectedDeviceStore().setDeviceId(ViewPagerDeviceView.this.listItem.deviceId);
                    AppServices.getSelectedDeviceStore().setGatewayId(ViewPagerDeviceView.this.listItem.gatewayId);
                    homeTabsActivity.openChangeDeviceName();
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Reloads the device by id so the analytics below reflect its current state.
            ViewPagerDeviceView.this.device = Device.findById(ViewPagerDeviceView.this.device.getId());
            Analytics analytics = Analytics.getInstance();


            if (ViewPagerDeviceView.this.device.isLight()) {
                if (ViewPagerDeviceView.this.device.isOn())
                    analytics.trackDeviceEvent("light_off");
                else
                    analytics.trackDeviceEvent("light_on");

            } else {
                if (ViewPagerDeviceView.this.device.isOpener()) {
                    // Each event names the action the tap triggers, so an open door logs a close
                    // event. The opener checks are independent ifs, so a device that matches
                    // several types logs one event for each.
                    if (ViewPagerDeviceView.this.device.isGarageDoorOpener() && ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("gdo_close");
                    else if (ViewPagerDeviceView.this.device.isGarageDoorOpener() && !ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("gdo_open");

                    if (ViewPagerDeviceView.this.device.isCommercialDoorOpener() && ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("cdo_close");
                    else if (ViewPagerDeviceView.this.device.isCommercialDoorOpener() && !ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("cdo_open");

                    if (ViewPagerDeviceView.this.device.isGate() && ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("gate_close");
                    else if (ViewPagerDeviceView.this.device.isGate() && !ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("gate_open");

                    if (ViewPagerDeviceView.this.device.isVirtualGarageDoorOpener() && ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("vgdo_close");
                    else if (ViewPagerDeviceView.this.device.isVirtualGarageDoorOpener() && !ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("vgdo_open");

                    if (ViewPagerDeviceView.this.device.isWifiGarageDoorOpener() && ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("wifi_gdo_close");
                    else if (ViewPagerDeviceView.this.device.isWifiGarageDoorOpener() && !ViewPagerDeviceView.this.device.isOpen())
                        analytics.trackDeviceEvent("wifi_gdo_open");

                } else if (ViewPagerDeviceView.this.device.isThermostat()) {
                    ThermostatDevice tstat = (ThermostatDevice) ViewPagerDeviceView.this.device;
                    // Away takes precedence when both modes are available.
                    if (tstat.canSetAway())
                        analytics.trackThermostatEvent("Nest_Thermo_Away");
                    else if (tstat.canSetHome())
                        analytics.trackThermostatEvent("Nest_Thermo_Home");
                }
            }
            // The tap is forwarded whether or not an event was logged, and true marks it as
            // consumed.
            ViewPagerDeviceView.this.listItem.onTap();

            return true;
        }
    }
}
