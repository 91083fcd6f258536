/*
 * Decides how a device in the device list reacts to a tap and which single status banner it shows.
 * handleDeviceStatus runs an ordered chain of checks, and the first match wins. A match shows a
 * dialog or starts a screen such as GatewayActivity or AddDeviceActivity, and true means the tap
 * was consumed. showDeviceStatusBanner picks at most one banner, stores a string tag on it, and
 * its click listener routes on that tag into the same private helpers. All flows share the bound
 * activity and dialog helper, which attachActivity can swap, plus MyQTools.state, which carries
 * the selected device and gateway ids to later screens. Guest accounts mostly get a popup or
 * nothing in place of setup screens.
 */
package com.veldetro.myq.features.places.view

import myq.sdk.data.model.devices.property.isCamera
import myq.sdk.data.model.devices.property.isLock
import myq.sdk.data.model.devices.property.isWgdo
import myq.sdk.data.model.devices.property.isVgdo
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.places.GatewayActivity
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.utility.helpers.Logger
import com.veldetro.utils.showDialogSafely
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi

/**
 * Every dialog, string lookup and intent is built against the single activity held here, so
 * attachActivity must be called when the hosting screen changes.
 */
class PlaceDeviceStatusHandler(activityContext: Activity) {
    /**
     * Several paths cast this to BaseActivity, AppCompatActivity or HomeTabsActivity. The bound
     * activity must be of the cast type for that path, or the cast throws.
     */
    private var activity: Activity

    /**
     * Created fresh in init, but attachActivity replaces it with the BaseActivity's own helper, so
     * dialogs after rebinding go through the activity's helper.
     */
    private var messageHelper: DialogHelper2

    init {
        this.activity = activityContext
        messageHelper = DialogHelper2(activityContext)
    }

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi
    private val featureGate: AccountApi = ApiRegistry.accountApi
    private val logger = MyQTools.crashlytics

    /**
     * Rebinds this handler to a new activity and its message helper.
     */
    fun attachActivity(context: Activity) {
        // The cast below throws ClassCastException for an activity that is not a BaseActivity,
        // after activity has already been reassigned.
        activity = context
        messageHelper = (activity as BaseActivity).messageHelper
    }

    /**
     * Returns false for any device whose id deviceManager does not find, whatever its flags.
     * Otherwise any one flag is enough; for example, an open door whose unattended close is not
     * allowed fails isActionAllowed and counts as an error.
     */
    fun hasDeviceError(device: Device2): Boolean {
        return MyQTools.deviceManager.findDevice(device.deviceId) != null &&
                (device.hasWorkLightError ||
                        !device.isAvailable ||
                        device.isLowBatteryMode ||
                        device.isStateUnknown ||
                        device.isControlBlocked ||
                        !isActionAllowed(device))
    }

    private fun handleCloseError(device: Device2) {
        // Guests get no response; other users get the gateway close-error screen for isWgdo or
        // isVgdo devices and a help page for the rest.
        if (!featureGate.config.isGuest) {
            if (device.isWgdo || device.isVgdo) {
                openGatewayCloseError()
            } else {
                HelpLinks.openCmsCloseError(activity as BaseActivity)
            }
        }
    }

    /**
     * Checks network availability only when the no-network detection feature is on; otherwise it
     * returns true, so callers skip their network-error branches.
     */
    private fun ensureBluetoothEnabled(): Boolean =
        if (MyQTools.features.isNoNetworkDetectionEnabled()) {
            NetworkHelper.getInstance().isNetworkAvailable(activity)
        } else {
            true
        }


    /**
     * False only for a door in an open, stopped or tilt-not-closed state that does not allow
     * unattended close; non-door devices are always allowed.
     */
    private fun isActionAllowed(device: Device2): Boolean =
        !isOpenOrStopped(device) || device.isUnattendedCloseAllowed

    private fun showNetworkError() {
        DialogHelper.getInstance().showErrorWithTitle(
            activity,
            activity.getString(R.string.networkUnknownStateError),
            activity.getString(R.string.no_network_bar_text)
        )
    }

    private fun isOpenOrStopped(device: Device2): Boolean {
        // Identity comparison against the DoorState constants; any other state, including unknown,
        // counts as not open.
        val doorState = device.state2
        return device.isDoorDevice &&
                (doorState === DoorState.OPEN ||
                        doorState === DoorState.STOPPED ||
                        doorState === DoorState.NOT_CLOSED_TILT_SWITCH)
    }

    private fun showFirmwareUpdateDialog(deviceId: String) {
        // The "not now" button has no listener and just closes; "update" opens the camera firmware
        // screen for this device id.
        messageHelper.showDialogWithButtons(
            R.string.fw_critical_update_available_title,
            R.string.fw_critical_update_available_message,
            R.string.NotNow,
            R.string.update,
            null,
            DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(activity, CameraFirmwareUpdateActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                activity.startActivity(intent)
            })
    }

    private fun showFirmwareUpdating(deviceName: String) {
        messageHelper.showTextPositive(
            activity.getString(R.string.fw_updating_title),
            String.format(activity.getString(R.string.fw_updating_message), deviceName),
            R.string.Close, null
        )
    }

    private fun openGatewayCloseError() {
        val intent = Intent(activity, GatewayActivity::class.java)
        // GatewayActivity chooses which screen to show from the requested_fragment extra.
        intent.putExtra(
            "requested_fragment",
            "device_close_error"
        )
        activity.startActivity(intent)
    }

    private fun openDeviceOfflineInstructions(device: Device2) {
        val intent = Intent(activity, GatewayActivity::class.java)
        intent.putExtra("requested_fragment", "device_offline")
        // Cameras pass their own id as gateway_id, and other devices pass their gatewayId. A null
        // gatewayId still starts the screen but is logged with error code 3 first.
        if (device.isCamera) {
            intent.putExtra("gateway_id", device.deviceId)
        } else {
            intent.putExtra("gateway_id", device.gatewayId)
            if (device.gatewayId == null) {
                logger.onErrorCode(
                    3,
                    "DeviceError.showDeviceOfflineInstructions",
                    "\"deviceId: " + device.deviceId + " ;"
                )
            }
        }
        activity.startActivity(intent)
    }

    private fun showRefreshDialog(device: Device2) {
        if (!featureGate.config.isGuest) {
            // Stores the device id in shared state before the dialog opens; startSensorQuestions
            // reads it from there later.
            MyQTools.state.second = device.deviceId
            val dialogFragment = ScreenSequenceDialogFragment.newInstance(
                ScreenSequenceDialogFragment.SupportedSequence.DeviceHealthEntry
            ) { _, _ ->
                if (activity is HomeTabsActivity) {
                    (activity as HomeTabsActivity).refreshDevices()
                }
            }
            val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
            dialogFragment.showDialogSafely(
                fragmentManager, dialogFragment.tag.toString()
            )
        }
    }

    /**
     * Returns true only when it showed something. With an unknown state and the device online, it
     * opens the connection-error screen only if isRemoteError is set. With an unknown state and
     * the device offline, it logs the offline-icon event and opens the hub-offline screen. A known
     * state returns false, so the caller's tap proceeds.
     */
    private fun handleLockHubStatus(lockDevice: LockDevice): Boolean {
        return if (lockDevice.isStateUnknown) {
            if (lockDevice.isOnline) {
                if (lockDevice.isRemoteError) {
                    openLockHubConnectionError(lockDevice)
                    true
                } else {
                    false
                }
            } else {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                    AnalyticsEvents.AnalyticsAction.OFFLINE_ICON
                )
                openLockHubOffline(lockDevice)
                true
            }
        } else {
            false
        }
    }

    private fun openLockHubConnectionError(device: Device2?) {
        // A null device does nothing. The cast to LockDevice throws if a non-lock device is
        // passed.
        device?.let {
            if (!featureGate.config.isGuest || !featureGate.config.isGuest) {
                val lockDevice = device as LockDevice

                // Non-guest users get the gateway screen with the lock's manufacturer, owner id
                // and gateway id as extras; guests get the info popup below.
                val intent = Intent(activity, GatewayActivity::class.java)
                    .putExtra("lock_type", lockDevice.manufacturer)
                    .putExtra("lock_model", lockDevice.ownerId)
                    .putExtra("gateway_id", lockDevice.gatewayId)
                    .putExtra(
                        "requested_fragment",
                        "lock_hub_connection_error"
                    )
                activity.startActivity(intent)
            } else if (featureGate.config.isGuest) {
                showLockHubGuestOffline()
            }
        }
    }

    private fun showLockHubGuestOffline() {
        val title = activity.getString(R.string.connection_error)
        val message = activity.getString(R.string.lock_hub_guest_offline_error_message)

        messageHelper.showInfoPopup(message, title)
    }

    private fun openLockHubOffline(device: Device2) {
        if (!featureGate.config.isGuest || !featureGate.config.isGuest) {
            // The gateway screen needs the hub's gatewayId to know which hub to describe.
            val intent = Intent(activity, GatewayActivity::class.java)
                .putExtra(
                    "requested_fragment",
                    "lock_hub_offline"
                )
                .putExtra("gateway_id", device.gatewayId)
            activity.startActivity(intent)
        } else if (featureGate.config.isGuest) {
            showLockHubGuestOffline()
        }
    }

    private fun showCameraLaunchError(device: Device2) {
        // Cameras get a dismiss-only dialog. Other devices open a help page for non-guests and do
        // nothing for guests.
        when {
            device.isCamera -> {
                messageHelper.showPositiveDialogWithFormat(
                    R.string.Blank,
                    R.string.UnableToLaunchCamera,
                    R.string.Close,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            }
            !featureGate.config.isGuest -> {
                HelpLinks.openSensorLowBattery(activity as BaseActivity)
            }
        }
    }

    private fun showMonitorOnlyInternationalError() {
        // Not cancelable, so the user must press OK to close it.
        messageHelper.showPositiveDialogNotCancelable(R.string.title_monitor_only_international,
            R.string.MonitorOnlyInternationalError,
            R.string.OK,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    private fun showMonitorOnlyError() {
        messageHelper.showPositiveDialogWithFormat(
            R.string.Blank,
            R.string.MonitorOnlyError,
            R.string.OK,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    private fun openLearnExplanation() {
        if (!featureGate.config.isGuest) {
            // Guests cannot start this flow and get no response.
            val deviceIntent = Intent(activity, AddDeviceActivity::class.java)
                .putExtra(
                    "target_fragment",
                    "learn_explanation_only"
                )
            activity.startActivity(deviceIntent)
            // The transition override must follow startActivity so it applies to this launch.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move)
        }
    }

    private fun showBluetoothConnectionError(device: Device2) {
        messageHelper.showDialogWithButtons(
            R.string.connection_error,
            R.string.bluetooth_connection_error_message,
            R.string.Dismiss,
            R.string.TryAgain,
            DialogInterface.OnClickListener { _, _ -> },
            DialogInterface.OnClickListener { _, _ ->
                val deviceId = device.deviceId
                val id: String
                id = if (device is LockDevice) {
                    val lockDevice = device
                    lockDevice.broadcastId
                } else {
                    deviceId
                }
                MyQTools.bluetoothDeviceManager.resetDevice(id)
                MyQTools.bluetoothDeviceManager.scanAndConnectDevice(device)
            })
    }

    private fun requestBluetooth() {
        (activity as BaseActivity).requestBluetoothService {
            messageHelper.dismissAllDialogs()
        }
    }

    private fun showLocationOffDialog() {
        messageHelper.showDialogWithButtons(
            R.string.turn_on_location,
            R.string.location_must_be_on,
            R.string.No,
            R.string.Yes,
            DialogInterface.OnClickListener { _, _ -> },
            DialogInterface.OnClickListener { _, _ ->
                messageHelper.showLoadingWithCancel(null)
                (activity as BaseActivity).requestLocationService {
                    messageHelper.dismissAllDialogs()
                }
            })
    }

    private fun startSensorQuestions() {
        if (!featureGate.config.isGuest) {
            // Depends on MyQTools.state.second having been set, as the banner click and
            // showRefreshDialog do. A null id leaves the device null, so a null serial number
            // reaches the tracker.
            val deviceId = MyQTools.state.second
            val device = deviceId?.let {  Device2.findById(deviceId)}
            analyticsTracker.hubSetupTracker.setSerialNumber2(device?.gatewayId)
            analyticsTracker.hubSetupTracker.setDeviceId(deviceId)
            // The serial number and device id are set before start() so the tracking session
            // begins with them.
            analyticsTracker.hubSetupTracker.start()

            val deviceIntent = Intent(activity, AddDeviceActivity::class.java)
                .putExtra(
                    "target_fragment",
                    "sensor_questions"
                )
            activity.startActivity(deviceIntent)
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move)
        }
    }

    private fun showSensorNotPairedError() {
        // Passes the message first and the title second, the same argument order as
        // showLockHubGuestOffline.
        messageHelper.showInfoPopup(
            activity.getString(R.string.CannotControlVgdoWithoutSensor),
            activity.getString(R.string.DeviceErrorMessageSensorNotPaired))
    }

    private fun showUnattendedCloseLockout() {
        messageHelper.showPositiveDialogWithFormat(
            R.string.Blank,
            R.string.UnattendedCloseLockoutAlertMessage,
            R.string.OK,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    private fun showWorkLightNotPaired() {
        // Guests get no dialog; the positive button opens the work-light purchase page and then
        // closes the dialog.
        if (!featureGate.config.isGuest) {
            messageHelper.showDialogWithButtons(
                R.string.GenericErrorTitle,
                R.string.ErrorWorkLightNotPairedMessage,
                R.string.dismiss,
                R.string.purchase_work_light_button,
                null,
                DialogInterface.OnClickListener { dialog, _ ->
                    HelpLinks.openWorkLightPurchase(activity as BaseActivity)
                    dialog.dismiss()
                },
                null)
        }
    }

    companion object

    /**
     * Checks run in a fixed order and the first match decides the result; true means the tap was
     * handled here. For example, an offline door logs the offline-icon event, shows offline
     * instructions and returns true. Offline cameras and locks skip that branch and reach the
     * later lock and camera checks. When hasDeviceError is true the result is false, so the
     * close-lockout branch below is reached only for devices that deviceManager does not find.
     */
    fun handleDeviceStatus(
        device: Device2
    ): Boolean {
        return when {
            // A failed network check outranks every device-specific error.
            !ensureBluetoothEnabled() -> {
                showNetworkError()
                true
            }
            (!device.isOnline && !device.isCamera && !device.isLock) -> {

                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                    AnalyticsEvents.AnalyticsAction.OFFLINE_ICON
                )

                showOfflineInstructions(device)
                true
            }
            !device.isAvailable -> {
                showSensorNotPairedError()
                true
            }
            device.isReachableViaNetwork -> {
                showMonitorOnlyInternationalError()
                true
            }
            device.isMonitorOnlyMode -> {
                showMonitorOnlyError()
                true
            }
            device.hasWorkLightError -> {
                showWorkLightNotPaired()
                true
            }
            //Bluetooth Specific error checks.
            device.isLock && (device as LockDevice).isRemoteError -> {
                // The cast relies on isLock being checked first, since && short-circuits. The hub
                // handler's own result is returned, so a lock with a known state returns false
                // here.
                handleLockHubStatus(device as LockDevice)
            }
            // A lock whose Bluetooth scan timed out gets the retry dialog instead of the tap
            // action.
            device.isLock && device.state2 === DoorState.BLUETOOTH_SCAN_TIMEOUT -> {
                showBluetoothConnectionError(device)
                true
            }
            hasDeviceError(device) -> false
            !isActionAllowed(device) -> {
                // Non-guest users with isWgdo or isVgdo devices go to the gateway close-error
                // screen; guests and other doors get the lockout dialog.
                if ((device.isWgdo ||
                            device.isVgdo) &&
                    !featureGate.config.isGuest
                ) {
                    openGatewayCloseError()
                } else {
                    showUnattendedCloseLockout()
                }
                true
            }
            device.isCamera -> {

                // An update already in progress takes precedence over a pending reminder; a camera
                // with neither returns false so the tap proceeds.
                if (DeviceStatusManager.isDeviceMuted(device.deviceId)) {
                    showFirmwareUpdating(device.name ?: "")
                    true
                } else if (DeviceStatusManager.getDeviceStatus(device.deviceId).isReminderPending) {
                    showFirmwareUpdateDialog(device.deviceId)
                    true
                } else {
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Fills holder.errorLayout with at most one banner and returns whether a banner counts as
     * showing. The monitor-only and unknown-state banners are displayed without setting
     * isBannerShowing, so they return false. A recently updated camera returns false before
     * holder.errorLayout is touched.
     */
    fun showDeviceStatusBanner(
        device: Device2,
        holder: ViewPagerDeviceView.DeviceViewHolder,
        lastDeviceState: DoorState
    ): Boolean {

        if (device is CameraDevice && (device as CameraDevice).isRecentlyUpdated()) {
            return false
        }
        val baseActivity = activity as BaseActivity
        // Local click handler that captures device and holder. It writes the device and gateway
        // ids into shared state before dispatching, so screens started here can read them. Its
        // cases must match the tag strings assigned further down this method.
        fun onBannerClick(devicePressed: View) {
            analyticsTracker.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                AnalyticsEvents.AnalyticsAction.DEVICE_NOTIFICATION
            )
            MyQTools.state.second = device.deviceId
            MyQTools.state.first = device.gatewayId
            when (devicePressed.tag) {
                "sensor_view_tag" -> {
                    openLearnExplanation()
                }
                "offline_view_tag" -> {
                    analyticsTracker.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                        AnalyticsEvents.AnalyticsAction.OFFLINE_BANNER
                    )
                    showOfflineInstructions(device)

                }
                "phoenix_error_view_tag" -> {
                    ApiRegistry.trackerApi.dealerTracker.trackDeviceSelected(device)
                    showRefreshDialog(device)

                }
                "battery_view_tag" -> {
                    showCameraLaunchError(device)

                }
                "close_error_view_tag" -> {
                    handleCloseError(device)

                }
                "monitor_view_international_tag" -> {
                    showMonitorOnlyInternationalError()

                }
                "monitor_view_tag" -> {
                    // The per-device setup attempt count is raised 100 ms later through the banner
                    // layout's handler, after the sensor question screen has been started. The
                    // monitor-only branch below asks the same preferenceHelper whether setup can
                    // be attempted.
                    holder.errorLayout.postDelayed({
                        MyQTools.preferenceHelper.incrementSetupAttemptCount(device.deviceId)
                    }, 100)
                    startSensorQuestions()

                }
                "work_light_error_tag" -> {
                    showWorkLightNotPaired()

                }
                "lock_low_battery_error_tag" -> {
                    DeviceTypes.openLockLowBatteryError(activity, device.deviceId)

                }
                "bluetooth_off_error_tag" -> {
                    requestBluetooth()

                }
                "bluetooth_out_of_range_error_tag" -> {
                    showBluetoothConnectionError(device)

                }
                "location_off_error_tag" -> {
                    showLocationOffDialog()

                }
                "lock_hub_offline_error_tag" -> {
                    analyticsTracker.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.DEVICE_LIST,
                        AnalyticsEvents.AnalyticsAction.OFFLINE_BANNER
                    )

                    openLockHubOffline(device)

                }
                "lock_hub_connection_error_failed" -> {
                    openLockHubConnectionError(device)

                }
                "unknown_state_view_tag" -> {
                    showNetworkError()

                }
                "camera_update_required_tag" -> {
                    showFirmwareUpdateDialog(device.deviceId)

                }
                else -> Logger.errorMessage("Unexpected tag")
            }

        }

        //Handle Banner layout
        var isBannerShowing = false
        var errorBanner: RelativeLayout? = null
        var tag = ""

        //Clear old error flags
        if (holder.errorLayout.childCount > 0) {
            // The view holder's layout is reused, so the previous banner must be removed before a
            // new one is added.
            holder.errorLayout.removeAllViews()
        }

        when {
            // Locks take their message, tag and error code from their own state helpers relative
            // to lastDeviceState and never reach the offline or door branches. An error code of 0
            // builds the banner without a code.
            device.isLock -> {
                //Handle Bluetooth Error State
                val device = device as LockDevice
                if (device.isStateNotRecognized() ||
                    !device.isStateDisplayable(lastDeviceState)
                ) {
                    tag = ""
                } else {
                    val message = device.getStatusMessage(activity, lastDeviceState)
                    isBannerShowing = true
                    tag = device.getErrorTag(lastDeviceState)
                    val errorCode = device.getErrorCodeForTag(activity, message)

                    errorBanner = if (errorCode != 0) {
                        ErrorFlagView(activity, message, errorCode)
                    } else {
                        ErrorFlagView(activity, message)
                    }
                }
            }
            // Update-required outranks offline, but only for an online camera with a pending
            // reminder that is not muted.
            device.isCamera && device.isOnline && DeviceStatusManager.getDeviceStatus(device.deviceId).isReminderPending && !DeviceStatusManager.isDeviceMuted(device.deviceId) -> {
                //Update required state take priority
                val message = activity.getString(R.string.update_required)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "camera_update_required_tag"
            }
            !device.isOnline -> {
                //Offline state
                val message = activity.getString(R.string.Offline)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "offline_view_tag"
            }
            // Non-door devices that are not locks or cameras needing an update get no banner here;
            // only the unknown-state check below can still add one.
            !device.isDoorDevice -> {
                //No barriers
            }
            // hasDeviceError already covers work light, availability, low battery, unknown state
            // and close lockout. So for any device that deviceManager finds, those later branches
            // are never reached, and for example a work-light error shows this banner instead.
            hasDeviceError(device) -> {
                //Error Flag
                val message = activity.getString(R.string.device_error_learn_more)
                isBannerShowing = true
                errorBanner = ErrorFlagView(
                    activity,
                    message,
                    R.color.sinopia,
                    R.color.white
                )
                tag = "phoenix_error_view_tag"
            }
            device.hasWorkLightError -> {
                //Work light not paired state
                val message = activity.getString(R.string.DeviceErrorWorkLightNotPaired)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "work_light_error_tag"
            }
            !device.isAvailable -> {
                //Sensor not paired state
                val message = activity.getString(R.string.DeviceErrorMessageSensorNotPaired)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "sensor_view_tag"
            }
            device.isLowBatteryMode -> {
                //low battery state
                val message = activity.getString(R.string.DeviceErrorMessageSensorLowBattery)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "battery_view_tag"
            }
            device.isReachableViaNetwork -> {
                //Monitor ONLY POPUP HANDLING
                val message = activity.getString(R.string.DeviceErrorMessageMonitorOnly)
                // This banner uses the monitor colours but leaves isBannerShowing false.
                errorBanner =
                    ErrorFlagView(activity, message, R.color.monitor_error, R.color.white)
                tag = "monitor_view_international_tag"
            }
            device.isMonitorOnlyMode -> {
                //Sensor Setup Pending
                if (MyQTools.preferenceHelper
                        .canAttemptMonitorOnlySetup(device.deviceId) && !featureGate.config.isGuest
                ) {
                    val message = activity.getString(R.string.complete_setup)
                    errorBanner =
                        ErrorFlagView(
                            activity,
                            message,
                            R.color.sinopia,
                            R.color.white
                        )
                } else {
                    val message = activity.getString(R.string.DeviceErrorMessageMonitorOnly)
                    errorBanner =
                        ErrorFlagView(
                            activity,
                            message,
                            R.color.monitor_error,
                            R.color.white
                        )
                }
                tag = "monitor_view_tag"
            }
            !isActionAllowed(device) -> {
                //Close Error state
                val message = activity.getString(R.string.DeviceErrorMessageUnattendedCloseLockout)
                isBannerShowing = true
                errorBanner = ErrorFlagView(activity, message)
                tag = "close_error_view_tag"
            }
            else -> {
                //Default
            }
        }

        // && binds tighter than ||, so this means "no banner and state unknown" or "network check
        // failed". A network failure replaces any banner chosen above but leaves isBannerShowing
        // as it was.
        if (!isBannerShowing && device.isStateUnknown || !ensureBluetoothEnabled()) {
            //Network unknown
            val message = activity.getString(R.string.Unknown)
            errorBanner =
                ErrorFlagView(activity, message, R.color.unknown_error, enableArrow = false)
            tag = "unknown_state_view_tag"
        }
        holder.errorLayout.apply {
            if (errorBanner != null) {
                visibility = View.VISIBLE
                // The errorLayout@ label names this apply block, whose receiver is the banner, so
                // the tag is set on the banner view that onBannerClick receives.
                errorBanner.apply errorLayout@{
                    setOnClickListener(::onBannerClick)
                    this@errorLayout.tag = tag
                }
                addView(errorBanner)
            } else {
                // GONE rather than INVISIBLE, so an empty banner area takes no space in the row.
                visibility = View.GONE
            }
        }
        return isBannerShowing
    }

    fun showOfflineInstructions(device: Device2) {
        // Guests get a generic offline popup instead of the gateway instructions screen.
        if (!featureGate.config.isGuest) {
            openDeviceOfflineInstructions(device)
        } else {
            messageHelper.showInfoPopup(
                activity.getString(R.string.device_offline_generic_message),
                activity.getString(R.string.Blank)
            )
        }
    }
}
