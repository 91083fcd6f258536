/*
 * Fills a ViewPager with one card per device, each showing the device's name, icon, a two-layer
 * status ring and a line of state text. The device list starts as every device from the device
 * API. A repository listener later replaces it with either all devices or only the one matching
 * deviceId. A Handler loop calls notifyDataSetChanged every second, and getItemPosition returns
 * POSITION_NONE, so every page is inflated again on each tick. expandedPositions remembers which
 * cards show their action layout, so that state survives those rebuilds until cancelRefresh stops
 * the loop.
 */
package com.veldetro.myq.features.live_stream

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.places.view.DeviceCardPresenter
import com.veldetro.myq.view.ClickableTextSpan
import com.ixvemex.android.view.SmartImageView
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * The context must be an Activity, because instantiateItem casts it to one when opening each
 * device screen.
 */
class DeviceCardPagerAdapter(
    private val context: Context,
    private val deviceId: String?,
    private val deviceType: DeviceType
) : PagerAdapter() {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val deviceManager: DeviceApi = ApiRegistry.getDeviceApi()
    private var devices: MutableList<Device2>
    /**
     * Overwritten by every instantiateItem call, so it holds whichever device's page was built
     * last.
     */
    private lateinit var gdoDevice: Device2
    /**
     * Keyed by page index, not device, so if the device list changes order an index may point at a
     * different device.
     */
    private val expandedPositions = HashSet<Int>()

    // Periodic refresh of the device state shown in the pager
    private val handler = Handler()
    /**
     * Runs scheduleRefresh, which posts this runnable again, so the loop keeps going until
     * cancelRefresh removes it.
     */
    private val refreshRunnable = Runnable {
        scheduleRefresh()
    }
    init {
        devices = deviceManager.allDevices
        deviceManager.updateDeviceData(object : DeviceRepository.DeviceListener {
            override fun onDevicesChanged() {
                // A null deviceId shows every device. Otherwise the list holds at most one entry,
                // and it is empty, giving a count of 0, when the id is not found.
                if (deviceId == null) {
                    devices = deviceManager.allDevices
                    notifyDataSetChanged()
                } else {
                    devices = ArrayList()
                    val device = deviceManager.findDeviceById(deviceId)
                    if (device != null) {
                        devices.add(device)
                    }
                    notifyDataSetChanged()
                }
            }

        })

        // Starts the one-second refresh loop as soon as the adapter is built.
        scheduleRefresh()
    }

    private fun setupDeviceActions(
            presenter: DeviceCardPresenter,
            deviceActionLayout: View,
            deviceIcon: SmartImageView,
            mainLayout: SmartImageView,
            position: Int
    ) {
        // Controls are only offered when the device is neither polling nor unsupported.
        // Otherwise the click does nothing.
        if (showIdleState(presenter, deviceActionLayout, deviceIcon, mainLayout)) {
                deviceActionLayout.setOnClickListener {
                    logDeviceControlsEvent()
                    deviceActionLayout.visibility = View.GONE
                    deviceIcon.visibility = View.VISIBLE
                    mainLayout.visibility = View.VISIBLE
                    presenter.refreshOnResume()
                }
                // Records the position as expanded and installs the click handler that collapses
                // the action layout again.
                setupActionClick(presenter, deviceActionLayout, deviceIcon, mainLayout, position)
        }
    }

    private fun setupActionClick(
            presenter: DeviceCardPresenter,
            deviceActionLayout: View,
            deviceIcon: SmartImageView,
            mainLayout: SmartImageView,
            position: Int
    ) {
        // The result is not checked here. When the presenter is polling or unsupported, the views
        // keep their inflated visibility but the position is still recorded.
        showIdleState(presenter, deviceActionLayout, deviceIcon, mainLayout)
        expandedPositions.add(position)
        deviceActionLayout.setOnClickListener {
            logDeviceControlsEvent()
            deviceActionLayout.visibility = View.GONE
            deviceIcon.visibility = View.VISIBLE
            mainLayout.visibility = View.VISIBLE
            // Forgetting the position stops the next refresh, at most a second away, from
            // expanding the card again.
            expandedPositions.remove(position)
            presenter.refreshOnResume()
        }
    }

    private fun logDeviceControlsEvent() {
        // CAMERA_TEND devices log no device-controls event.
        if (deviceType != DeviceType.CAMERA_TEND) {
            analytics.logSelectContentEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_CONTROLS,
                    AnalyticsEvents.AnalyticsAction.GARAGE_DOOR_OPENER,
                    null,
                    CameraDevice.getTypeNameFromType(deviceType),
                    null
            )
        }
    }


    private fun showIdleState(
            presenter: DeviceCardPresenter,
            actionLayout: View,
            deviceIcon: SmartImageView,
            mainImageView: SmartImageView
    ): Boolean {
        // INVISIBLE keeps the space of the icon and ring, so the card does not change size while
        // the action layout is shown.
        return if (!presenter.isPolling && !presenter.isUnsupported) {
            actionLayout.visibility = View.VISIBLE
            deviceIcon.visibility = View.INVISIBLE
            mainImageView.visibility = View.INVISIBLE
            true
        } else {
            false
        }
    }

    private fun setStateText(device: Device2, stateTextView: TextView) {
        val lastUpdatedTime = device.lastUpdated
        val deviceState = device.state2
        // getPollInterval returns a string resource id, which is resolved here into the "updated"
        // part of the text.
        val updated = context.getString(device.getPollInterval(deviceState, lastUpdatedTime, false))
        val status = device.getStatusText(deviceState, lastUpdatedTime, false, context)
        // Joins the update text and the status text through a two-argument format string.
        val updatedStatus = context.getString(R.string.device_state_for_video_pager, updated, status)
        stateTextView.text = updatedStatus
    }

    fun scheduleRefresh() {
        // Updates the Live Video state info every 1 seconds
        this.notifyDataSetChanged()
        // Each call posts another callback, so calling this while the loop already runs adds a
        // second loop unless cancelRefresh is called first.
        handler.postDelayed(refreshRunnable, 1000)
    }

    fun cancelRefresh() {
        // Removes every pending post of the runnable, which stops all refresh loops at once.
        handler.removeCallbacks(refreshRunnable)
    }

    // The video screen redraws the pages for the new orientation
    fun enterLandscape() = notifyDataSetChanged()

    fun enterPortrait() = notifyDataSetChanged()

    override fun destroyItem(container: ViewGroup, position: Int, objectItem: Any) {
        // The root of portrait_video_gdo must be a ConstraintLayout, or this cast fails.
        container.removeView(objectItem as ConstraintLayout)
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItemPosition(objectItem: Any): Int {
        // POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged, which is how the state text and rings stay current.
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.portrait_video_gdo, container, false)

        val deviceName = layout.findViewById<TextView>(R.id.device_name)
        val deviceIcon = layout.findViewById<SmartImageView>(R.id.device_icon)
        val deviceRing = layout.findViewById<SmartImageView>(R.id.device_ring)
        val deviceActionLayout = layout.findViewById<View>(R.id.device_action_layout)
        val progressIndicator = layout.findViewById<ProgressBar>(R.id.device_view_progress_indicator)
        val deviceAction = deviceActionLayout.findViewById<TextView>(R.id.text_device_action)
        val deviceState = layout.findViewById<TextView>(R.id.device_state)

        gdoDevice = devices[position]
        // Each page build opens the device screen again and expects a DeviceCardPresenter back.
        // That presenter drives the polling icon, the progress bar and the action handling.
        val device = deviceManager.openDeviceScreen(devices[position], context as Activity) as DeviceCardPresenter
        // The icon depends on whether the presenter is polling.
        var imageResId = gdoDevice.getTypeResIdForMode(device.isPolling)
        // Offline devices show the plain type icon whatever the polling mode.
        if (!gdoDevice.isOnline) {
            imageResId = gdoDevice.typeResId
        }

        //Don't show deviceName and image icons if connectivity state is UnKnown
        if (!(DeviceProperties.isVgdo(gdoDevice) && gdoDevice.isStateUnknown)) {
            deviceName.text = gdoDevice.name?.trim()
            deviceIcon.setImageResourceId(imageResId)
        }

        setStateText(gdoDevice, deviceState)
        deviceAction.text = context.getString(gdoDevice.defaultNameRes)

        //Constructing LayerDrawables with inner and outer rings to show different colors and icons based on the device connectivity and door-state.
        val deviceRingDrawable: LayerDrawable = context.getDrawable(R.drawable.device_ring) as LayerDrawable
        // Only online door devices get the open-state inner circle; all others get the white one.
        val innerRingResId: Int = if (DeviceProperties.isDoorDevice(gdoDevice) && gdoDevice.isOnline) R.drawable.circle_open_state else R.drawable.circle_white
        deviceRingDrawable.setDrawableByLayerId(R.id.inner_ring, context.getDrawable(innerRingResId))

        // Checked in order. For example, a monitor-only device gets monitor_ring even when
        // offline. An online, unblocked device with a known state gets normal_ring. An offline one
        // with a known state gets error_ring.
        val outerRingResId: Int = when {
            gdoDevice.isMonitorOnlyMode -> R.drawable.monitor_ring
            gdoDevice.isStateUnknown -> R.drawable.unknown_ring
            gdoDevice.isOnline && !gdoDevice.isControlBlocked -> R.drawable.normal_ring
            else -> R.drawable.error_ring
        }
        deviceRingDrawable.setDrawableByLayerId(R.id.outer_ring, context.getDrawable(outerRingResId))

        deviceRing.background = deviceRingDrawable

        // Tapping the card shows the action layout, but only when the presenter is neither polling
        // nor unsupported.
        layout.setOnClickListener {
            setupDeviceActions(device, deviceActionLayout, deviceIcon, deviceRing, position)
        }

        // If device ActionTextLayout is visible, progress indicator should be false and vice versa
        progressIndicator.visibility = if (device.isPolling) View.VISIBLE else View.INVISIBLE

        // Restores the expanded state on pages rebuilt by the refresh loop.
        if (expandedPositions.contains(position)) {
            setupActionClick(device, deviceActionLayout, deviceIcon, deviceRing, position)
        }

        //if Feature enabled, Device state(Open, Close, Op..,Cl..) should be clickable
        if (MyQTools.features.isNoNetworkDetectionEnabled()) {
            // TextView.setTextSize(float) treats these values as sp.
            deviceName.textSize = 18.0f
            deviceState.textSize = 14.0f
            val statusText = deviceState.text
            val closingString = context.getString(R.string.Closing)
            val openingString = context.getString(R.string.Opening)
            val closedString = context.getString(R.string.Closed)
            val openString = context.getString(R.string.Open)

            //to get initial state-pref-text in kotlin, used below code
            val clickableText = when {
                // The contains checks are case-sensitive and run in order, so a text holding both
                // the Opening and Open strings matches Opening first.
                statusText.contains(closingString, false) -> context.getString(R.string.Closing)
                statusText.contains(openingString, false) -> context.getString(R.string.Opening)
                statusText.contains(closedString, false) -> context.getString(R.string.Closed)
                statusText.contains(openString, false) -> context.getString(R.string.Open)
                else -> ""
            }

            // The found state word is styled bold and coloured, and the empty lambda means tapping
            // it does nothing.
            ClickableTextSpan.makeStyledClickable(
                    deviceState,
                    clickableText,
                    R.color.dark_grey_purple,
                    Typeface.BOLD
            ) { }
        }

        container.addView(layout)
        // The page view itself is the key object, which isViewFromObject matches by identity.
        return layout
    }

    override fun isViewFromObject(view: View, viewObject: Any): Boolean {
        return view === viewObject
    }
}
