/*
 * Binds device and camera cards for a device list, wiring taps, long presses, a details button and
 * a link-camera button to handlers kept in the companion object, which receive the adapter
 * explicitly. A short-lived action layout is driven by pendingDeviceSerial: startDeviceAction
 * records a device's serial, shows its layout, rebinds the list and schedules a five-second timer
 * through getTimer and setTimer. When the timer fires, ResetTask runs on the UI thread and clears
 * the serial. Each later bind hides the action layout of any device whose serial no longer
 * matches. Card taps, default actions and cancelPendingAction clear the same state earlier.
 */
package com.veldetro.myq.adapter

import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.camera_linking.CameraLinkingActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.view.DeviceCardPresenter
import com.veldetro.myq.features.places.view.ViewPagerDeviceView
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.RoundedButton
import com.veldetro.myq.view.ViewUtils
import com.google.android.material.button.MaterialButton
import java.util.Timer
import java.util.TimerTask
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * Ids are plain positions (see getItemId), so they are not declared stable.
 */
class DeviceListAdapter2(activityContext: Activity, layoutStyle: Int) : BaseDeviceListAdapter(layoutStyle) {
    /**
     * Used for strings, font scale, network checks, launching screens and posting the timer reset;
     * the click handlers also cast it to BaseActivity or HomeTabsActivity.
     */
    private var activity: Activity
    /**
     * Serial of the device whose action layout is open; clearPendingAction resets it to an empty
     * string.
     */
    private var pendingDeviceSerial: String
    private val analytics: AnalyticsApi
    private val deviceLookup: DeviceApi

    init {
        setHasStableIds(false)
        activity = activityContext
        pendingDeviceSerial = ""
        analytics = ApiRegistry.trackerApi
        deviceLookup = ApiRegistry.getDeviceApi()
    }

    /**
     * Clears the pending serial and cancels the current timer, so its scheduled reset no longer
     * fires.
     */
    fun cancelPendingAction() {
        clearPendingAction()
        getTimer().cancel()
    }

    override fun bindDeviceItem(device: Device2, itemView: ViewPagerDeviceView) {
        // The returned screen object must be a DeviceCardPresenter, or this cast throws.
        val deviceHandler = deviceLookup.openDeviceScreen(device, activity) as DeviceCardPresenter
        val accountApi = ApiRegistry.accountApi

        // The details button is wired up only while the own home is selected or the user is a
        // co-owner.
        if (accountApi.isProfileAccountSelected || accountApi.isCoOwner) {
            val scale: Float? = activity.resources?.configuration?.fontScale
            if (scale != null && scale > 1f) { // large font: the system font scale is above 1
                // For example, a fontScale of 1.15 passes 350 and 1.5 passes 390; a scale of 1 or
                // less skips renderRow.
                renderRow(itemView, if (scale?.let { it > 1.3 } == true) 390 else if (scale?.let { it > 1 } == true) 350 else 310)
            }
            itemView.findViewById<ImageView>(ViewIds.image_kebab).visibility = View.VISIBLE

            // The accessibility label is the view_settings string formatted with the device name.
            itemView.findViewById<ImageView>(ViewIds.image_kebab).contentDescription =
                String.format(itemView.context.getString(R.string.view_settings), device.name)
            itemView.findViewById<ImageView>(ViewIds.image_kebab).setOnClickListener {
                onViewDetailsClicked(this, itemView, it)
            }
        }

        itemView.bind(deviceHandler, device)

        itemView.refreshStatus()

        val iconLayout = itemView.findViewById<View>(R.id.device_icon_layout)
        val actionLayout = itemView.findViewById<View>(R.id.device_action_layout)
        val actionText = actionLayout.findViewById<TextView>(R.id.text_device_action)

        // The device's default name string serves as both the action label and the icon's
        // accessibility description.
        val stateText = activity.getString(device.defaultNameRes)

        actionText.text = stateText
        iconLayout.contentDescription = stateText

        // Only the pending device keeps the layout's current visibility here; startDeviceAction is
        // what makes it visible.
        if (pendingDeviceSerial != device.serialNumber) {
            actionLayout.visibility = View.GONE
        }
       iconLayout.setOnClickListener {
            onDeviceClicked(device, this, deviceHandler, actionLayout, it)
        }
        // The linking button is bound only for non-Tend cameras. Otherwise device_action_button stays visible.
        if (DeviceProperties.isCameraOther(device)) {
          bindLinkingButton(device, itemView)
        }
        else itemView.findViewById<View>(ViewIds.device_action_button)?.visibility = View.VISIBLE
        // A tap on the open action layout logs, hides it and refreshes the presenter, but leaves
        // pendingDeviceSerial set until the timer or a card tap clears it.
        actionLayout.setOnClickListener {
            onDeviceActionClicked(this, actionLayout, deviceHandler, it)
        }

        // A card tap drops any pending action, which rebinds the list and hides every open action
        // layout.
        itemView.setOnClickListener {
            onCardClicked(deviceHandler, this, it)
        }

        // Long press is attached only when the user is not a guest.
        if (!accountApi.isGuest) {
            bindLongPress(itemView, iconLayout, device)
        }
    }

    override fun bindCameraItem(device: Device2, view: ViewPagerDeviceView) {
        val deviceHandler = deviceLookup.openDeviceScreen(device, activity) as DeviceCardPresenter
        // device_action_button is shown first. bindLinkingButton hides it again when a paired device is found.
        view.findViewById<View>(ViewIds.device_action_button)?.visibility = View.VISIBLE
        view.bind(deviceHandler, device)

        // Each camera control below gets an accessibility label formatted with the device name.
        view.findViewById<GLSurfaceView>(ViewIds.surface_view).contentDescription = String.format(view.context.getString(R.string.view_cam_surface_view_settings), device.name)

        view.findViewById<ImageView>(ViewIds.camera_background).contentDescription = String.format(view.context.getString(R.string.view_cam_background_settings), device.name)
        view.findViewById<RoundedButton>(ViewIds.camera_button_troubleshoot).contentDescription = String.format(view.context.getString(R.string.view_cam_troubleshoot_settings), device.name)
        view.findViewById<ImageButton>(ViewIds.camera_play_btn).contentDescription = String.format(view.context.getString(R.string.view_cam_play_settings), device.name)

        if (DeviceProperties.isCameraOther(device)) {
            bindLinkingButton(device, view)
        }
    }

    /**
     * Positions serve as ids, matching setHasStableIds(false) above.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun clearPendingAction() {
        pendingDeviceSerial = ""
        // Rebinding lets the serial check in bindDeviceItem hide the previously open action
        // layout.
        notifyDataSetChanged()
    }

    companion object {
        private fun onViewDetailsClicked(
            adapter: DeviceListAdapter2,
            itemView: ViewPagerDeviceView,
            view: View
        ) {
            // The event is logged before the details screen opens.
            adapter.analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_LIST,
                AnalyticsAction.VIEW_DEVICE_DETAILS
            )
            itemView.openDeviceScreen()
        }

        private fun onDeviceClicked(
            device: Device2,
            adapter: DeviceListAdapter2,
            deviceHandler: DeviceCardPresenter,
            actionLayout: View,
            clickedView: View
        ) {
            // This cast assumes every isLockDevice match is a LockDevice. Any other type throws
            // here. A lock in an unknown state falls through to performDefaultAction.
            if (DeviceProperties.isLockDevice(device)) {
                val lockDevice = device as LockDevice
                if (!lockDevice.isStateUnknown) {
                    if (lockDevice.isBluetoothActiveState(lockDevice.state2)) {
                        return
                    }
                    adapter.startDeviceAction(deviceHandler, actionLayout, device)
                    return
                }
            } else if (device.isOnline && (!device.isControlBlocked || adapter.isConnectionAvailable())) {
                // Online devices that are not control-blocked, or have a network connection, land
                // here. Cameras only refresh. Other devices start the action when the layout is
                // hidden and do nothing when it is already showing.
                if (DeviceProperties.isCamera(device) && device.isOnline) {
                    deviceHandler.refreshOnResume()
                } else if (actionLayout.visibility != View.VISIBLE) {
                    adapter.startDeviceAction(deviceHandler, actionLayout, device)
                }
                return
            }
            // Reached by locks in an unknown state, by offline devices, and by control-blocked
            // devices with no network.
            adapter.performDefaultAction(deviceHandler)
        }

        private fun onLinkButtonClicked(
            adapter: DeviceListAdapter2,
            device: Device2,
            view: View
        ) {
            adapter.analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_LINKING_FLOW,
                AnalyticsAction.DEVICE_LINKING_BUTTON
            )
            // The host must be a BaseActivity and the device a CameraDevice, or these casts throw;
            // only the serial is passed on.
            CameraLinkingActivity.start(adapter.activity as BaseActivity, (device as CameraDevice).serialNumber)
        }

        private fun onDeviceActionClicked(
            adapter: DeviceListAdapter2,
            actionLayout: View,
            deviceHandler: DeviceCardPresenter,
            clickedView: View
        ) {
            adapter.analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_LIST,
                AnalyticsAction.PERFORM_DEVICE_ACTION
            )
            // The layout is hidden directly here rather than through clearPendingAction, so no
            // rebind happens.
            actionLayout.visibility = View.GONE
            deviceHandler.refreshOnResume()
        }

        private fun onCardClicked(deviceHandler: DeviceCardPresenter, adapter: DeviceListAdapter2, view: View ) {
            // The firmware status call runs before the pending action is cleared.
            deviceHandler.handleFirmwareStatus(false, null)
            adapter.clearPendingAction()
        }

        private fun onDeviceLongPressed(
            adapter: DeviceListAdapter2,
            device: Device2,
            view: View
        ): Boolean {
            adapter.analytics.logSimpleEvent(
                AnalyticsCategory.DEVICE_LIST,
                AnalyticsAction.LONG_PRESS_DEVICE
            )
            // This cast runs before the branch, so the host must be a HomeTabsActivity even when
            // the lock path is taken.
            val activity = adapter.activity as HomeTabsActivity
            if (DeviceProperties.isLockDevice(device)) {
                DeviceTypes.openLockSettings(adapter.activity, device.serialNumber)
            } else {
                DeviceTypes.openDevice(activity, device)
            }
            // Returning true consumes the long press.
            return true
        }

        private fun onActionTimeout(adapter: DeviceListAdapter2) {
            adapter.clearPendingAction()
        }

    }

    /**
     * Wraps the timeout so it can be handed to runOnUiThread; TimerTask runs on the Timer's own
     * thread, while adapter notifications belong on the main thread.
     */
    private class ResetTask(private val adapter: DeviceListAdapter2) : Runnable {
        override fun run() {
            onActionTimeout(adapter)
        }
    }

    /**
     * Refreshes the presenter, then drops any pending action.
     */
    private fun performDefaultAction(deviceHandler : DeviceCardPresenter){
        deviceHandler.refreshOnResume()
        clearPendingAction()
    }

    /**
     * One listener goes on both the card and the icon, so a long press on either opens the same
     * screen; it is only attached for non-guests.
     */
    private fun bindLongPress(cardView: View, iconLayout: View, device: Device2) {
        val listener = View.OnLongClickListener {
          onDeviceLongPressed(this, device, it)
        }

        with (cardView) {
            setOnLongClickListener(listener)
        }

        with (iconLayout) {
            setOnLongClickListener(listener)
        }
    }

    private fun isConnectionAvailable(): Boolean {
        // Uses the NetworkHelper singleton with the activity as context.
        return NetworkHelper.getInstance().isNetworkAvailable(activity)
    }

    private fun bindLinkingButton(device: Device2, view: ViewPagerDeviceView){
        // A device that is not a CameraDevice is treated as unlinked and gets no link button.
        // bindDeviceItem reaches this for any non-Tend camera.
        val cameraDevice = device as? CameraDevice ?: run {
            view.findViewById<View>(ViewIds.device_action_button)?.let { ViewUtils.setVisible(it, true) }
            view.findViewById<MaterialButton>(ViewIds.link_camera_button)?.let { ViewUtils.setVisible(it, false) }
            return
        }
        // The camera counts as linked only when the device API finds a device for its paired id.
        val deviceId = cameraDevice.findPairedDeviceId()
        val pairedDevice = deviceLookup.findDeviceBySerial(deviceId)
        val isLinked = pairedDevice != null

        // The action button is shown only while the camera is unlinked.
        view.findViewById<View>(ViewIds.device_action_button)?.let { ViewUtils.setVisible(it, !isLinked) }
        if (view.findViewById<MaterialButton>(ViewIds.link_camera_button) != null && cameraDevice.isCamera) {
            // The link button shows only for an unlinked camera that needs physical pairing, but
            // the click listener is attached either way; for example, a linked camera gets a
            // hidden button that still has a listener.
            ViewUtils.setVisible(view.findViewById<MaterialButton>(ViewIds.link_camera_button), !isLinked && cameraDevice.needsPhysicalPairing())
            view.findViewById<MaterialButton>(ViewIds.link_camera_button).setOnClickListener {
                onLinkButtonClicked(this, device, it)
            }
        }
        else view.findViewById<MaterialButton>(ViewIds.link_camera_button)?.let { ViewUtils.setVisible(it, false) }
    }

    private fun startDeviceAction(deviceHandler : DeviceCardPresenter, actionLayout: View, device: Device2) {
        // This is logged even when the action is skipped because the device is polling.
        analytics.logSimpleEvent(
            AnalyticsCategory.DEVICE_LIST,
            AnalyticsAction.ENABLE_DEVICE_ACTION
        )

        // While the presenter is polling, nothing besides the analytics event happens.
        if (!deviceHandler.isPolling()) {
            pendingDeviceSerial = device.serialNumber
            actionLayout.visibility = View.VISIBLE
            // Rebinding hides any other device's open action layout, because its serial no longer
            // matches.
            notifyDataSetChanged()
            // Hide the action layout again after five seconds
            getTimer().cancel()
            // A cancelled java.util.Timer rejects new tasks, so a fresh one replaces it; tapping a
            // second device drops the first reset and restarts the five-second window.
            setTimer(Timer())
            getTimer().schedule(object : TimerTask() {
                override fun run() {
                    // The reset is posted to the UI thread because this run executes on the
                    // timer's thread.
                    activity.runOnUiThread(ResetTask(this@DeviceListAdapter2))
                }
            }, 5000)
        }
   }

}
