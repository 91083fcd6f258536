/*
 * Shows troubleshooting steps for an offline device whose id comes from the fragment arguments.
 * onCreateView reads that id first. populateInstructions then picks the instruction bullets,
 * images and buttons from the device's flags or type string, and the same type string selects the
 * analytics screen. For Wi-Fi devices, Learn More opens an offline help video. Update Wi-Fi points
 * the matching setup tracker at this device, finishes the host activity and starts
 * SetupDeviceActivity at a step that depends on the type.
 */
package com.veldetro.myq.features.places

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupDeviceActivity
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

open class DeviceOfflineFragment : BaseFragment() { // Device offline

    // Controllers
    private var deviceId = ""
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // The type string is resolved from the device id; a null or unmatched type falls back to
        // the base class's screen.
        val type = MyQUtils.getDeviceType(deviceId)
        if(type != null) {
            when (type) {
                "ethernetgateway" -> return AnalyticsEvents.AnalyticsScreen.OFFLINE_ERROR_ETHERNET_GATEWAY
                "smarthub",
                "hub",
                "chub" -> return AnalyticsEvents.AnalyticsScreen.OFFLINE_ERROR_SMARTHUB
                "wifigdogateway" -> return AnalyticsEvents.AnalyticsScreen.OFFLINE_ERROR_WGDO
                "wifirjo" -> return AnalyticsEvents.AnalyticsScreen.OFFLINE_ERROR_WRJO
            }
        }

        return super.getAnalyticsScreen()
    }

    // Callbacks
    private fun onLearnMoreClicked(view: View) {
        analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.LEARN_MORE)

        HelpLinks.openOfflineErrorVideo(baseActivity)
    }

    /**
     * A null or unmatched type logs the analytics event but opens no setup flow. "ethernetgateway"
     * is not listed here, and the button is only shown for other types.
     */
    private fun onUpdateWifiClicked(type: String?, view: View) {
        analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.CHANGE_WIFI_SETTINGS)

        when(type) {
            "smarthub",
            "hub" ->
                openSetupFlow("smart_hub_choose_led_color", "smarthub")
            "wifigdogateway" ->
                openSetupFlow("wgdo_change_wifi_settings", "wifigdogateway")
            "wifirjo" ->
                openSetupFlow("rjo_change_wifi_settings", "wifirjo")
            "chub" ->
                openSetupFlow("smart_reset_wifi_instruction", "chub")
        }
    }

    /**
     * Tells the per-type setup tracker which device the following setup events belong to; unlisted
     * types leave every tracker untouched.
     */
    private fun selectTrackerForType(type: String) {
        when(type) {
            "smarthub",
            "hub",
            "chub" -> analyticsTracker.hubSetupTracker.setDeviceId(deviceId)
            "wifigdogateway" -> analyticsTracker.wgdoSetupTracker.setDeviceId(deviceId)
            "wifirjo" -> analyticsTracker.wrjoSetupTracker.setDeviceId(deviceId)
        }
    }

    // Actions
    private fun openSetupFlow(requestTag: String, deviceType: String) {

        // Tell the tracker what deviceId to associate with any subsequent events from setup
        selectTrackerForType(deviceType)

        // The host activity is finished before the setup activity starts, so leaving setup does
        // not return to this screen.
        baseActivity.finish()

        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        intent.putExtra("request_tag", requestTag)
        // The setup screen receives the device's display name under the "device_ssid" key.
        intent.putExtra("device_ssid", MyQUtils.getDeviceDisplayName(deviceId))
        intent.putExtra("device_type", deviceType)
        intent.putExtra("update_wifi_settings", true)
        intent.putExtra("device_id", deviceId)
        startActivity(intent)

        // This is called right after startActivity so the slide animation applies to this
        // transition.
        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Open so subclasses can replace the bullet list. Slots 0 and 3 of the string array are
     * overwritten depending on the device kind, so the array needs at least four entries. A slot
     * set to null still gets a bullet row, with empty text. The Hawkeye, Falcon and camera keypad
     * flags are checked before the type string. Only non-Ethernet devices that reach the fourth
     * branch get the weak Wi-Fi row and both buttons.
     */
    protected open fun populateInstructions(view: View, inflater: LayoutInflater) {

        val layout = view.findViewById<LinearLayout>(R.id.layout_list_container)
        val instructions: Array<String?> = resources.getStringArray(R.array.device_offline_instructions)
        val device = Device2.findById(deviceId)
        val type = MyQUtils.getDeviceType(deviceId)
        val weakWifiLayout = view.findViewById<LinearLayout>(R.id.layout_weak_wifi_bullet)
        val learnMore = view.findViewById<Button>(R.id.button_learn_more)
        val updateWifiSettings = view.findViewById<Button>(R.id.button_update_wifi_settings)

        // device is null when Device2.findById finds nothing; then only the type string decides
        // the branch.
        if (device != null && device.isHawkeye) {

            instructions[0] = getString(R.string.make_sure_camera_is_open)
            instructions[3] = null
            view.findViewById<ImageView>(R.id.image_hawkeyeRender).visibility = View.VISIBLE

        } else if (device != null && device.isFalcon) {

            instructions[0] = null
            instructions[3] = getString(R.string.device_offline_falcon_board_replacement_instruction)
        } else if (device != null && device.isCameraVkp) {

            instructions[0] = getString(R.string.are_devices_powered_up)
            instructions[3] = null
        } else if (type != "ethernetgateway") {

            val weakWifi = weakWifiLayout.findViewById<TextView>(R.id.text_bullet_item)
            weakWifi.text = getString(R.string.device_offline_wifi_strength)
            weakWifiLayout.visibility = View.VISIBLE

            // Use the view in the layout to set the size of the bullet item here.
            val bullet = weakWifiLayout.findViewById<ImageView>(R.id.image_bullet_item)
            // applyDimension multiplies by screen density, so at density 2.0 the bullet becomes 16
            // by 26 pixels; toInt drops any fraction.
            bullet.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            bullet.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, resources.displayMetrics).toInt()
            learnMore.visibility = View.VISIBLE
            learnMore.setOnClickListener { v -> onLearnMoreClicked(v) }
            updateWifiSettings.visibility = View.VISIBLE
            updateWifiSettings.setOnClickListener { v -> onUpdateWifiClicked(type, v) }
        } else {
            instructions[0] = getString(R.string.are_devices_powered_up)
            instructions[3] = getString(R.string.move_ethernet_to_new_port)
            view.findViewById<ImageView>(R.id.image_router).visibility = View.VISIBLE
        }
        // One bullet row is inflated for each slot, in array order, and appended to the container.
        for (instruction in instructions) {
            val bullet = inflater.inflate(R.layout.list_bullet_item, layout, false)
            val text = bullet.findViewById<TextView>(R.id.text_bullet_item)
            val image = bullet.findViewById<ImageView>(R.id.image_bullet_item)

            // Explicitly show/hide bullets for cameras, video keypads included
            if (device != null && (device.isCamera || device.isCameraVkp)) {
                // For cameras and video keypads, a null instruction hides its bullet
                // image. For other devices the image stays as inflated.
                if (instruction == null) {
                    image.visibility = View.GONE
                } else {
                    image.visibility = View.VISIBLE
                }
            } else if (weakWifiLayout.visibility == View.VISIBLE) {
                // Use the view in the layout to set the size of the bullet item here.
                image.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                image.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, resources.displayMetrics).toInt()
            }
            text.text = instruction
            layout.addView(bullet)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.device_offline_instructions, container, false)
        baseActivity.showActionBar(true)
        baseActivity.setTitle(R.string.Offline)
        // The !! throws if the fragment was created without a "device_id" argument. The id must be
        // set here, before populateInstructions runs.
        deviceId = arguments?.getString("device_id")!!
        populateInstructions(view, inflater)

        // Hides the host activity's camera_settings view when the activity has one; otherwise the
        // safe calls do nothing.
        activity?.findViewById<View>(R.id.camera_settings)?.visibility = View.GONE
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceType: String): DeviceOfflineFragment {
            val fragment = DeviceOfflineFragment()
            val args = Bundle()
            // Stores the parameter under "device_id", the key onCreateView reads back as the
            // device id.
            args.putString("device_id", deviceType)
            fragment.arguments = args
            return fragment
        }
    }
}
