/*
 * Fills the base adapter's rows: each bind gets a DeviceCardPresenter from
 * DeviceApi.openDeviceScreen and wires the icon, row, long-press and camera-link handlers to it.
 * Icon and row clicks end in a presenter refresh and resetPending, which clears pendingSerial and
 * redraws every row through notifyDataSetChanged, so every row gets a new presenter. Long press
 * opens lock settings or the device screen, and only for non-guest accounts. The activity must be
 * a BaseActivity for camera linking and a HomeTabsActivity for long press, because both are cast.
 */
package com.veldetro.myq.adapter

import android.app.Activity
import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.camera_linking.CameraLinkingActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.view.DeviceCardPresenter
import com.veldetro.myq.features.places.view.ViewPagerDeviceView
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.data.model.devices.property.DeviceProperties

class DeviceListAdapter3(activityContext: Activity, layoutStyle: Int) : BaseDeviceListAdapter(layoutStyle) {

    /**
     * Stable ids are off, so the position-based ids from getItemId play no part in matching rows.
     */
    init {
        setHasStableIds(false)
    }

    private var activity: Activity = activityContext
    private var pendingSerial = ""
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val handlerFactory: DeviceApi = ApiRegistry.getDeviceApi()

    private fun onCameraLinkClick(device: Device2, view: View) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LINKING_FLOW, AnalyticsEvents.AnalyticsAction.DEVICE_LINKING_BUTTON)
        CameraLinkingActivity.start(activity as BaseActivity, device.serialNumber)
    }

    private fun onDeviceIconClick(device: Device2, deviceHandler: DeviceCardPresenter, view: View) {
        if (DeviceProperties.isLockDevice(device)) {
            // A lock-category device is cast to LockDevice, so it must be one here. Without remote
            // control the click does nothing. Otherwise it falls through to completeAction.
            if (!(device as LockDevice).hasRemoteControl) {
                return
            }
        } else if (device.isOnline && (!device.isControlBlocked || isPermissionGranted())) {
            if (DeviceProperties.isCamera(device) && device.isOnline) {
                deviceHandler.refreshOnResume()
            }
            return
        }

        completeAction(deviceHandler)
    }

    /**
     * Reports firmware status as false with no payload, then redraws the list.
     */
    private fun onItemClick(deviceHandler: DeviceCardPresenter, view: View){
        deviceHandler.handleFirmwareStatus(false, null)
        resetPending()
    }

    private fun resetPending() {
        pendingSerial = ""
        notifyDataSetChanged()
    }

    private fun completeAction(deviceHandler: DeviceCardPresenter) {
        deviceHandler.refreshOnResume()
        resetPending()
    }

    /**
     * The same handler is set on the row and on the icon, because the clickable icon takes its own
     * touches and a long press on it would not reach the row.
     */
    private fun setLongClickListeners(parent: View, view: View, device: Device2) {
        val longPressHandler = View.OnLongClickListener { v -> onLongPress(device, v) }
        parent.setOnLongClickListener(longPressHandler)
        view.setOnLongClickListener(longPressHandler)

    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private fun onLongPress(device: Device2, view: View): Boolean {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.LONG_PRESS_DEVICE)
        val contextActivity = activity as HomeTabsActivity
        if (DeviceProperties.isLockDevice(device)) {
            DeviceTypes.openLockSettings(activity, device.serialNumber)
        } else {
            DeviceTypes.openDevice(contextActivity, device)
        }
        return true
    }

    /**
     * Yields true exactly when the network is available; nothing else is checked.
     */
    private fun isPermissionGranted(): Boolean {
        return when {
            !NetworkHelper.getInstance().isNetworkAvailable(activity)->false
            else-> {
                true
            }
        }
    }

    override fun bindDeviceItem(device: Device2, deviceView: ViewPagerDeviceView) {
        val deviceHandler = handlerFactory.openDeviceScreen(device, activity) as DeviceCardPresenter
        deviceView.bindDevice(deviceHandler, device, true)
        deviceView.refreshStatus()
        val layoutDeviceIcon = deviceView.findViewById<View>(R.id.device_icon_layout)
        layoutDeviceIcon.setOnClickListener { v -> onDeviceIconClick(device, deviceHandler, v) }
        // The action button is removed with GONE here, while camera rows only make it INVISIBLE
        // and so keep its space.
        deviceView.findViewById<View>(ViewIds.device_action_button)?.let { button -> button.visibility = View.GONE }
        (deviceView as View).setOnClickListener { v -> onItemClick(deviceHandler, v) }

        // Guest accounts get no long-press handling on the row or the icon.
        if (!MyQTools.accountManager.isGuest()) {
            setLongClickListeners(deviceView, layoutDeviceIcon, device)
        }
    }

    override fun bindCameraItem(device: Device2, deviceView: ViewPagerDeviceView) {
        // (No camera-disabled setting exists in the SDK: every camera row is bound.)
        run {
            var showButton = false
            val deviceHandler = handlerFactory.openDeviceScreen(device, activity) as DeviceCardPresenter
            deviceView.findViewById<View>(ViewIds.device_action_button)?.let { button -> button.visibility = View.INVISIBLE }
            deviceView.bindDevice(deviceHandler, device, true)

            // The link button is handled only when the layout has one and the device reports
            // itself as a camera, and the cast to CameraDevice below depends on that.
            if (deviceView.findViewById<MaterialButton>(ViewIds.link_camera_button) != null && device.isCamera) {
                val camera = device as CameraDevice
                val serial = camera.findPairedDeviceId()
                val paired = handlerFactory.findDeviceBySerial(serial) != null
                // Example: a camera whose paired id matches no known device and that needs
                // physical pairing shows the button. If its paired device is found, the button
                // stays hidden.
                if (!paired && camera.needsPhysicalPairing()) {
                    showButton = true
                }
                deviceView.findViewById<MaterialButton>(ViewIds.link_camera_button).setVisibleIfTrue(showButton)
                deviceView.findViewById<MaterialButton>(ViewIds.link_camera_button).setOnClickListener { view -> onCameraLinkClick(device, view) }
            }
        }
    }

    /**
     * The Timer is cancelled after the redraw, and a cancelled java.util.Timer cannot schedule
     * again, so a new one has to be given through setTimer before further use.
     */
    fun cancelPendingTimer() {
        resetPending()
        getTimer().cancel()
    }

    /**
     * Each row's id is simply its position, so ids change whenever rows move.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
