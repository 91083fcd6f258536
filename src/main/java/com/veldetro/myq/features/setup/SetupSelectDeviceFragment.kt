/*
 * Lists the devices of one category and, when the user taps one, logs analytics for it and opens
 * the matching setup flow. The fragment reads its Options from the arguments bundle in onCreate,
 * so it has to be created through newInstance. onViewCreated then sets the title and subtitle from
 * those options, binds the adapter and observes the view model's device list. Only after that does
 * it ask the view model to load devices with the option flags. Taps reach selectDevice through the
 * adapter callback, which branches on DeviceType and either starts an activity with string extras
 * or swaps in a fragment through changeFragment2; several branches forward the pro-dealer flags to
 * the next screen.
 */
package com.veldetro.myq.features.setup

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.CategoryDeviceAdapter2
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.GatewayActivity
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.cameras.SetupCameraActivity
import com.veldetro.myq.view.BottomSpacingDecoration
import com.veldetro.utils.optionsToBundle
import com.veldetro.utils.requireOptions
import kotlinx.parcelize.Parcelize
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.DeviceCategory
import com.veldetro.myq.model.CategoryDeviceUiItem
import myq.sdk.data.model.devices.DeviceType
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.other.HubTracker

class SetupSelectDeviceFragment : SetupBaseFragment() {

    /**
     * Parcelable so that optionsToBundle can store it in the fragment arguments. Only category has
     * no default, so every caller must choose one. The pro-dealer flags pick the step opened for
     * hubs and are forwarded as intent extras, while isSafeHavenSetup changes the title, the
     * subtitle and whether the compatibility link appears.
     */
    @Parcelize
    data class Options(
        val category: DeviceCategory,
        val isOtherDeviceLight: Boolean = false,
        val isProDealerDeviceSetup: Boolean = false,
        val isProDealerDeviceSetupOnTech: Boolean = false,
        val isAlternateProDealerDeviceSetupOnTech: Boolean = false,
        val isSafeHavenSetup: Boolean = false,
    ) : Parcelable

    /**
     * The when has no else branch, so as an expression it must cover every DeviceCategory and a
     * new category needs a screen here. It reads options, which is lateinit, so calling it before
     * onCreate throws.
     */
    override fun getAnalyticsScreen(): AnalyticsScreen
        = when (options.category) {
            DeviceCategory.WGDOS -> AnalyticsScreen.CATEGORY_WGDOS
            DeviceCategory.SMART_HUBS -> AnalyticsScreen.CATEGORY_SMART_HUBS
            DeviceCategory.VIDEO_SOLUTIONS -> AnalyticsScreen.CATEGORY_VIDEO_SOLUTIONS
            DeviceCategory.SMART_LOCKS -> AnalyticsScreen.CATEGORY_SMART_LOCKS
            DeviceCategory.SMART_ACCESS_ACCESSORIES -> AnalyticsScreen.CATEGORY_SMART_ACCESS_ACCESSORIES
            DeviceCategory.OTHER_OPENERS -> AnalyticsScreen.CATEGORY_OTHER_OPENERS
        }

    /**
     * Assigned once in onCreate from the arguments; every later lifecycle method and click handler
     * depends on it being set.
     */
    private lateinit var options: Options

    /**
     * Tracker facade used by every analytics call in this fragment except the Amazon Key branch,
     * which reads ApiRegistry.trackerApi again directly.
     */
    private val session = ApiRegistry.trackerApi

    /**
     * Obtained with viewModels(), so it belongs to this fragment and keeps its loaded list across
     * configuration changes.
     */
    private val viewModel: SetupSelectDeviceFromCategoryViewModel by viewModels()

    /**
     * Lazy so that the RecyclerView binding and onDevicesChanged share one instance; a tapped item
     * calls back into selectDevice.
     */
    private val adapter by lazy {
        CategoryDeviceAdapter2(::selectDevice)
    }

    companion object {
        /**
         * The only place the options are written into the arguments that onCreate reads back with
         * requireOptions.
         */
        fun newInstance(options: Options): SetupSelectDeviceFragment {
            return SetupSelectDeviceFragment().apply {
                arguments = optionsToBundle(options)
            }
        }
    }

    /**
     * Routes a tapped device to its setup flow, with any analytics calls made before navigating.
     * Device types with no branch fall into else and do nothing, so a tap on them has no visible
     * effect.
     */
    private fun selectDevice(device: DeviceType) {
        when (device) {
            DeviceType.CEILING_INSTALLED_GDO -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_WIFI_GDO)
                session.wgdoSetupTracker.complete()
                session.deviceAnalyticsTracker.trackDeviceSearch("wifigdogateway")
                // The same device string is sent to trackDeviceSearch and passed on as the
                // device_type extra, so the two stay in step for this device.
                openSetupGetStarted("wifigdogateway")
            }
            DeviceType.WALL_INSTALLED_GDO -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_WIFI_RJO)
                session.wrjoSetupTracker.complete()
                session.deviceAnalyticsTracker.trackDeviceSearch("wifirjo")
                openSetupGetStarted("wifirjo")
            }
            DeviceType.CAMERA_FOR_OPENER_WITH_CAMERA_GDO -> {
                session.appTracker.setDeviceType2("gdo_camera")
                session.deviceAnalyticsTracker.trackDeviceSearch("hawkeye-camera")
                launchHawkeyeSetup()
            }
            // Reuses the wifigdogateway flow of the ceiling-installed opener but logs no analytics
            // and completes no tracker.
            DeviceType.FALCON_GDO -> {
                openSetupGetStarted("wifigdogateway")
            }
            DeviceType.GATE_OPERATOR -> {
                // Gate and commercial operators open DeviceSetupFragment with all five flags
                // false; the light switch and plug branches below differ only in passing true as
                // the second flag.
                changeFragment2(
                    DeviceSetupFragment.newInstance(
                        false, false, false, false, false
                    ), "setup_other_device"
                )
            }
            DeviceType.REMOTE_OPENER -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_REMOTE_OPENER)
                launchRemoteOpenerSetup()
            }
            DeviceType.CHUB_SMART_HUB -> {
                session.hubSetupTracker.trackHubType(HubTracker.HubType.CHUB_TYPE)
                session.deviceAnalyticsTracker.trackDeviceSearch("chub")
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_CHUB)
                // For this hub only the on-tech flag leads to the searching step, whereas the
                // smart hub below accepts either pro-dealer flag. For example, with
                // isProDealerDeviceSetup true and on-tech false, chub opens get-started but
                // smarthub opens searching.
                if (options.isProDealerDeviceSetupOnTech) {
                    openSearchingDevices("chub")
                } else {
                    openSetupGetStarted("chub")
                }
            }
            DeviceType.SMART_GARAGE_CAMERA_VIDEO -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_CAMERA)
                session.appTracker.setDeviceType2("sgc_camera")
                session.deviceAnalyticsTracker.trackDeviceSearch("bluetooth-camera")
                launchCameraSetup()
            }
            DeviceType.SMART_GARAGE_HUB_SMART_HUB -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_SMART_HUB)
                session.hubSetupTracker.trackHubType(HubTracker.HubType.SMART_HUB_TYPE)
                session.deviceAnalyticsTracker.trackDeviceSearch("smarthub")
                if (options.isProDealerDeviceSetup || options.isProDealerDeviceSetupOnTech) {
                    openSearchingDevices("smarthub")
                } else {
                    openSetupGetStarted("smarthub")
                }
            }
            // Two device types share one gateway flow and log the same analytics event.
            DeviceType.INTERNET_GATEWAY_SMART_HUB,
            DeviceType.INTERNET_GATEWAY_ACCESSORY -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_GATEWAY)
                session.deviceAnalyticsTracker.trackDeviceSearch("ethernetgateway")
                launchGatewaySetup()
            }
            DeviceType.HOME_BRIDGE_SMART_HUB -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_HOME_BRIDGE)
                session.deviceAnalyticsTracker.trackDeviceSearch("homebridge")
                openSetupGetStarted("homebridge")
            }
            DeviceType.DOOR_SENSOR_SMART_HUB -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_DOOR_SENSOR)
                session.deviceAnalyticsTracker.trackDeviceSearch("Door Sensor")
                launchDoorSensorSetup()
            }
            DeviceType.LIGHT_CONTROL_SWITCH_ACCESSORY -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_LIGHT_CONTROL_SWITCH)
                changeFragment2(
                    DeviceSetupFragment.newInstance(
                        false, true, false, false, false
                    ), "setup_other_device"
                )
            }
            DeviceType.LIGHT_CONTROL_PLUG_ACCESSORY -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_LIGHT_CONTROL_PLUG)
                changeFragment2(
                    DeviceSetupFragment.newInstance(
                        false, true, false, false, false
                    ), "setup_other_device"
                )
            }
            DeviceType.VIDEO_KEYPAD -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.ADD_VIDEO_KEYPAD)
                session.videoKeypadSetupTracker.complete()
                launchVideoKeypadSetup()
            }
            DeviceType.COMMERCIAL_OPERATOR -> {
                changeFragment2(
                    DeviceSetupFragment.newInstance(
                        false, false, false, false, false
                    ), "setup_other_device"
                )
            }
            // The group id is read from the WGDO setup tracker at tap time and handed to the promo
            // fragment.
            DeviceType.AMAZON_KEY -> {
                session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.AMAZON_KEY)
                changeFragment2(
                    AmazonKeyPromoFragment.newInstance(ApiRegistry.trackerApi.wgdoSetupTracker.getGroupId(), false),
                    "device_setup_success_key_marketing"
                )
            }
            else -> {
                // Ignored
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Options have to be available before onViewCreated, which uses them for the title,
        // subtitle, link visibility and the load request.
        options = requireOptions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_setup_select_device_from_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        // When both conditions hold, the fixed Setup string is shown; every other combination
        // shows the category name from CategoryTextUtils.
        val showCustomTitle = options.isSafeHavenSetup && options.category == DeviceCategory.WGDOS

        if (showCustomTitle) {
            setTitleResource(R.string.Setup)
        } else {
            setCustomTitle(CategoryTextUtils.getCategoryName(resources, options.category))
        }

        val subtitle = view.findViewById<TextView>(R.id.text_setup_device_sub_title)
        setSubtitle(subtitle, options.category)

        session.kochavaTracker.trackScreen(KochavaTracker.EventName.CHOOSE_DEVICE_SCREEN.value)

        // The adapter is attached before the observer is registered below, so the first emitted
        // list already has a view to fill.
        val recycler = view.findViewById<RecyclerView>(R.id.setup_select_device_for_category_recycler)
            .also {
                it.adapter = adapter
                it.layoutManager = LinearLayoutManager(it.context)
                // Each item gets bottom spacing equal to margin_16dp converted to pixels.
                it.addItemDecoration(BottomSpacingDecoration(it.resources.getDimensionPixelSize(R.dimen.margin_16dp)))
            }

        // The compatibility link is made visible and clickable only for WGDOS outside safe-haven
        // setup; otherwise it keeps whatever visibility the layout gives it.
        if (options.category == DeviceCategory.WGDOS) {
            if (!options.isSafeHavenSetup) {
                view.findViewById<TextView>(R.id.text_select_other_devices)
                    .also {
                        it.visibility = View.VISIBLE
                        it.setOnClickListener(::onCheckCompatibilityClick)
                    }
            }
        }

        // Tied to viewLifecycleOwner so that the observer is dropped with the view and a recreated
        // view registers a fresh one. It is registered before loadDevices so that the loaded
        // result reaches the adapter.
        viewModel.getDevices().observe(viewLifecycleOwner, ::onDevicesChanged)

        // Every option flag except isOtherDeviceLight and isAlternateProDealerDeviceSetupOnTech is
        // passed to the view model along with the category.
        viewModel.loadDevices(
            options.isProDealerDeviceSetup,
            options.isProDealerDeviceSetupOnTech,
            options.isSafeHavenSetup,
            options.category
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The unused parameter lets this method be passed as a View.OnClickListener function
     * reference.
     */
    private fun onCheckCompatibilityClick(@Suppress("UNUSED_PARAMETER") view: View) {
        session.kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_LINK_1.value)
        session.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CHECK_COMPATIBILITY)
        launchCompatibilityCheck()
    }

    private fun onDevicesChanged(devices: List<CategoryDeviceUiItem>) {
        // Each list the view model emits replaces the adapter's items.
        adapter.updateItems(devices)
    }

    private fun setSubtitle(
        subtitleTextView: TextView,
        category: DeviceCategory
    ) {
        // The extra subtitle text is supplied only during safe-haven setup; otherwise null is
        // passed on to buildHighlightedMessage.
        val subtitle = if (options.isSafeHavenSetup) getString(R.string.wifi_gdos_category_sub_title) else null
        // SPANNABLE keeps the styling spans that buildHighlightedMessage adds to the message.
        subtitleTextView.setText(
            CategoryTextUtils.buildHighlightedMessage(
                subtitleTextView.context,
                category,
                subtitle
            ),
            TextView.BufferType.SPANNABLE
        )
    }

    private fun launchCameraSetup() {
        startActivity(Intent(baseActivity, SetupCameraActivity::class.java))
    }

    private fun launchGatewaySetup() {
        val intent = Intent(baseActivity, GatewayActivity::class.java)
        // GatewayActivity takes its starting screen from requested_fragment, while the other
        // launchers here use request_tag or target_fragment, so the extra key depends on the
        // target activity.
        intent.putExtra("requested_fragment", "register_gateway")
        startActivity(intent)
    }

    private fun launchRemoteOpenerSetup() {
        // If the view model reports the remote opener type as supported, the flow starts at GDO
        // selection; otherwise it starts at the no-connected-GDO screen.
        val tag = when (viewModel.isSupportedDeviceType("type_remote_opener")) {
            true -> "tag_setup_select_gdo"
            false -> "tag_no_connected_gdo"
        }
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        intent.putExtra("request_tag", tag)
        intent.putExtra("device_type", "type_remote_opener")
        startActivity(intent)
    }

    private fun launchDoorSensorSetup() {
        val intent = Intent(baseActivity, AddDeviceActivity::class.java)
        intent.putExtra("target_fragment", "second_sensor_setup")
        startActivity(intent)
    }

    private fun launchVideoKeypadSetup() {
        // Same choice as for the remote opener, but a false result leads to the keypad's
        // compatibility check screen.
        val tag = when (viewModel.isSupportedDeviceType("vkpgateway")) {
            true -> "tag_setup_select_gdo"
            false -> "vkp_compatibility_check_no_connected_gdo"
        }
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        intent.putExtra("request_tag", tag)
        intent.putExtra("device_type", "vkpgateway")
        startActivity(intent)
    }

    private fun launchHawkeyeSetup() {
        // Only a request tag is sent here; no device_type or pro-dealer extras are sent.
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        intent.putExtra("request_tag", "choose_hawkeye_gdo")
        startActivity(intent)
    }

    private fun launchCompatibilityCheck() {
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        intent.putExtra("request_tag", "wgdo_compatibility_check")
        startActivity(intent)
    }

    /**
     * Differs from openSearchingDevices only in the request tag; both forward all three pro-dealer
     * flags, whatever the device type.
     */
    private fun openSetupGetStarted(deviceType: String) {
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        val tag = "setup_get_started"
        intent.putExtra("request_tag", tag)
        intent.putExtra("device_type", deviceType)
        intent.putExtra("pro_dealer_setup", options.isProDealerDeviceSetup)
        intent.putExtra(
            "alternate_pro_dealer_setup_ontech",
            options.isAlternateProDealerDeviceSetupOnTech
        )
        intent.putExtra("pro_dealer_setup_ontech", options.isProDealerDeviceSetupOnTech)
        startActivity(intent)
    }

    private fun openSearchingDevices(deviceType: String) {
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java)
        val tag = "setup_searching_devices"
        intent.putExtra("request_tag", tag)
        intent.putExtra("device_type", deviceType)
        intent.putExtra("pro_dealer_setup", options.isProDealerDeviceSetup)
        intent.putExtra(
            "alternate_pro_dealer_setup_ontech",
            options.isAlternateProDealerDeviceSetupOnTech
        )
        intent.putExtra("pro_dealer_setup_ontech", options.isProDealerDeviceSetupOnTech)
        startActivity(intent)
    }
}
