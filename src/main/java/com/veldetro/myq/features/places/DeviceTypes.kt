package com.veldetro.myq.features.places

import myq.sdk.ApiRegistry
import com.veldetro.android.liftmaster.myq.MyQApplication
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.main.HomeTabsActivity
import myq.sdk.common.misc.MyQTools
import myq.sdk.res.SdkResources
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CommercialDoorOperatorDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.ProfileApi

object DeviceTypes {
    @JvmStatic
    @DrawableRes
    fun getLearnImageRes(deviceType: GatewayDeviceType): Int =
        when (deviceType) {
            // Any type not listed here also falls back to the garage door opener image, so every
            // type gets a picture.
            GatewayDeviceType.GDO -> getGdoLearnImageRes()
            GatewayDeviceType.GATE -> {
                // Chosen from the account manager flag on each call. DeviceLearnFragment's gate
                // case picks its image from profileApi.isInternational() instead.
                if (MyQTools.accountManager.useInternationalGateImage()) {
                    R.drawable.learnimage_gates_international
                } else {
                    R.drawable.learnimage_gates
                }
            }
            GatewayDeviceType.LAMP -> R.drawable.learnimage_lights
            GatewayDeviceType.CDO -> SdkResources.SdkDrawables.commercialOperatorImage
            GatewayDeviceType.LED_LIGHT -> R.drawable.learnimage_ledlight
            else -> getGdoLearnImageRes()
        }

    @JvmStatic
    @DrawableRes
    fun getGdoLearnImageRes(): Int =
            if (MyQTools.accountManager.useThreeKindGdoImage()) {
                R.drawable.learnimage_gdos_3_kind
            } else {
                R.drawable.learnimage_gdos
            }

    // Returns true if given device type is some type of gateway
    @JvmStatic
    fun isGatewayType(deviceType: String?): Boolean =
            deviceType == "chub" ||
            deviceType == "wifigdogateway" && MyQTools.features.isPhoenix160Enabled() ||
            deviceType == "wifirjo" ||
            deviceType == "vkpgateway"

    // returns true if the selected device is a hub gateway device
    @JvmStatic
    val isChubGateway: Boolean
        get() = MyQUtils.getDeviceType(MyQTools.state.first) == "chub"

    // Passes the device list to the bluetooth device manager
    @JvmStatic
    fun setDevices(devices: List<Device2>) {
        MyQTools.bluetoothDeviceManager.scanAndConnectDevices(devices)
    }

    /**
     * Logs the safety-alert event first, then shows a dialog that cannot be cancelled. Its OK
     * button either dismisses it and notifies the callback (dismissOnly) or goes to the home
     * screen without dismissing it here.
     */
    @JvmStatic
    fun showSafetyAlert(
            activity: Activity,
            dismissOnly: Boolean,
            trackerApi: AnalyticsApi,
            callback: DismissCallback?
    ) {
        trackerApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.SAFETY_ALERT)

        // Create a Dialog and inflate from our custom Layout
        val safetyAlertDialog = Dialog(activity)
        // A null root is passed because the dialog supplies the parent, so layout params declared
        // on the root element are not applied.
        @SuppressLint("InflateParams")
        val customLayout = LayoutInflater.from(activity).inflate(R.layout.beep_flash_warning_custom_dialog, null) as ConstraintLayout

        val buttonOk = customLayout.findViewById<TextView>(R.id.button_ok)
        buttonOk.setOnClickListener { view: View? ->
            if (dismissOnly) {
                safetyAlertDialog.dismiss()
                callback?.onDismiss()
            } else {
                (activity as BaseActivity).showHomeScreen()
            }
        }

        safetyAlertDialog.setContentView(customLayout)
        // Back press and outside touches cannot close it, so OK is the only way out.
        safetyAlertDialog.setCancelable(false)

        // Display the custom alert dialog on interface
        val window = safetyAlertDialog.window
        // With no window the dialog is never shown, but the analytics event above has already been
        // sent.
        if (window != null) {
            // Transparent background so only the custom layout is drawn, without the default
            // dialog background.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            safetyAlertDialog.show()
        }
    }

    // Attempt to open a device for settings
    @JvmStatic
    fun openDevice(activity: HomeTabsActivity, device: Device2) {
        // remember the selected device id
        MyQTools.state.second = device.deviceId

        // The id is stored in shared state before navigating to settings.
        activity.showDeviceSettings(device)
    }

    // Attempt to open lock settings
    @JvmStatic
    fun openLockSettings(activity: Activity, deviceId: String) {
        // Returns before storing the id or navigating when lock settings are disabled.
        if (MyQTools.accountManager.isLimitedAccess()) return
        MyQTools.state.second = deviceId

        activity.startActivity(
                Intent(activity, AddDeviceActivity::class.java)
                        .putExtra("target_fragment", "lock_settings")
                        .putExtra("lock_id", deviceId)
                        .putExtra("lock_settings_flow", true)
        )
        // Must come right after startActivity to apply the slide animation to that transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    // Opens the device management page of the home screen on this device
    @JvmStatic
    fun openDeviceDetails(activity: Activity, deviceId: String) {
        MyQTools.state.second = deviceId
        (activity.application as MyQApplication).openDeviceDetails(deviceId)
    }

    // A lock with low batteries opens its settings, where the batteries are replaced
    @JvmStatic
    fun openLockLowBatteryError(activity: Activity, deviceId: String) {
        openLockSettings(activity, deviceId)
    }

    // Same as setDevices
    @JvmStatic
    fun updateDeviceTypes(devices: List<Device2>) {
        setDevices(devices)
    }

    // A device counts as online only if its gateway, when it has one, is online too
    @JvmStatic
    fun isOnline(device: Device2): Boolean {
        val gateway = device.gatewayId?.let { Device2.findById(it) }
        return device.isOnline && (gateway == null || gateway.isOnline)
    }

    @JvmStatic
    fun isSupported(device: Device2): Boolean = canShowDevice(device)

    // The sensor test of a hub asks for the hub's own test button
    @JvmStatic
    val isSmartHubSensorTest: Boolean
        get() = isChubGateway

    // Regions outside the US and Canada get the international brand list
    @JvmStatic
    fun isAlternateBrandRegion(): Boolean = !ApiRegistry.profileApi.isUsaOrCanada

    @JvmStatic
    @DrawableRes
    fun getImageResource(deviceType: GatewayDeviceType): Int = getLearnImageRes(deviceType)

    /**
     * A device is shown only when it is not hidden, unsupported, virtual or disabled.
     */
    fun canShowDevice(device: Device2): Boolean =
            !device.isHidden() && !DeviceProperties.isUnsupported(device) && !device.isVirtual() && !device.isDisabled()

    /**
     * Invoked after the safety dialog is dismissed, and only in dismissOnly mode.
     */
    interface DismissCallback {
        fun onDismiss()
    }
}

/**
 * A commercial account is one that holds commercial door operators; its learn screens show the
 * extra commercial operator pictures.
 */
internal fun ProfileApi.isCommercialUser(): Boolean =
        ApiRegistry.getDeviceApi().allDevices.any { it is CommercialDoorOperatorDevice }
