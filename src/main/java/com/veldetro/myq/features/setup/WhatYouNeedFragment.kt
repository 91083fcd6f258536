/*
 * Runs a setup checklist screen. Its rows are shown or hidden according to the provisioning type
 * read from the Wi-Fi setup view model, and the Next button only looks enabled once every visible
 * checkbox is checked. The Next button's tag holds a string resource id that gives it two roles:
 * onScrollChanged sets it to scroll_down while the list's bottom is off screen, so a tap pages
 * down, and to im_ready once the bottom is reached. Checkbox listeners, scroll changes and
 * onResume all funnel into updateNextButton, which rebuilds the button's text and background from
 * areAllRowsChecked and that tag. The Bluetooth and location rows also ask the activity to turn
 * those services on. A final Ready tap re-reads the real service state before logging analytics
 * and handing the device type to the Host.
 */
package com.veldetro.myq.features.setup

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.smartgaragehub.CompatibilityCheckFragment
import com.veldetro.myq.features.setup.wifigdo.WifiLogoSetupFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ClickableTextSpan
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * Acts as its own click listener for the Next button and its own scroll-change listener for the
 * checklist ScrollView, so both roles share the same view lookups and state.
 */
class WhatYouNeedFragment : BaseFragment(), View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Set once in onCreate from the view model's provisioningType and read by getAnalyticsScreen,
     * bindViews, navigateToCompatibility and onClick; reading it before onCreate throws because it
     * is lateinit.
     */
    private lateinit var mDeviceType: String
    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var bleViewModel: SetupViewModel2
    /**
     * Becomes true once the location row has been toggled, so that onResume re-checks the location
     * service after the user returns from elsewhere and ticks the row if it is now on.
     */
    private var locationRequested = false
    /**
     * May be null on hardware without Bluetooth. In that case syncPermissionCheckboxes treats
     * Bluetooth as not granted, and onBluetoothRowChecked shows no dialog.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Assigned in onAttach and cleared in onDetach, which is why onClick reaches it with a safe
     * call.
     */
    private var host: Host? = null
    private val analyticsApi: AnalyticsApi = ApiRegistry.AnalyticsTracker
    private val tracker = analyticsApi.deviceAnalyticsTracker
    private val kochavaTracker = analyticsApi.kochavaTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wifiViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
        mDeviceType = wifiViewModel.provisioningType
    }

    /**
     * Maps the device type to its analytics screen. For example, "chub" shares the smarthub
     * screen, while "hub", "homebridge" and any other type fall back to the base screen.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen =
        when (mDeviceType) {
            "smarthub", "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_WHAT_YOU_NEED
            "vkpgateway" -> AnalyticsEvents.AnalyticsScreen.VKP_SETUP_WHAT_YOU_NEED
            "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_WHAT_YOU_NEED
            "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_WHAT_YOU_NEED
            else -> super.getAnalyticsScreen()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.setup_what_you_need, container, false)

        setActionBarVisible(true)
        setCustomTitle(getString(R.string.what_you_need))

        // Sent on every view creation, so returning to this fragment from the back stack reports
        // the screen again.
        kochavaTracker.trackScreen(KochavaTracker.EventName.WHAT_YOU_NEED_SCREEN.value)
        return rootView
    }

    /**
     * Every one of the nine rows is tested, but isRowValid counts hidden rows as passed, so only
     * visible checkboxes matter. The && chain stops at the first visible unchecked row. It needs
     * the view to exist, so it must not be called before onCreateView or after the view is gone.
     */
    private fun areAllRowsChecked(): Boolean {
        return (isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiPasswordRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.myqRowCheckBox)) &&
                isRowValid(requireView().findViewById<AppCompatCheckBox>(ViewIds.vkpRowCheckBox)))
    }

    // Checks the visible Bluetooth and location rows against the actual service state
    private fun syncPermissionCheckboxes(): Boolean {
        // A row's visibility decides whether its service is needed at all. A hidden Bluetooth or
        // location row counts as granted, so device types that never show them pass this check.
        val bleNeeded = requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).visibility == View.VISIBLE
        val locationNeeded = requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).visibility == View.VISIBLE
        val bleGranted = !bleNeeded || (bluetoothAdapter?.isEnabled == true)
        // Uses the same prompt arguments as onLocationRowChecked; the result callback is not used
        // to update the row.
        val locationGranted = !locationNeeded || baseActivity.isLocationServiceEnabled(true, true,
                R.string.turn_on_location,
                R.string.location_for_add_device_message,
                R.string.Turn_On) { ignoreLocationResult(it) }

        // Only visible rows are overwritten, so their ticks match the real service state. Changing
        // isChecked fires that row's change listener, which runs onBluetoothRowChecked or
        // onLocationRowChecked and then updateNextButton.
        if (bleNeeded) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).isChecked = bleGranted
        }
        if (locationNeeded) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).isChecked = locationGranted
        }

        // Used as a when-condition in onClick. If it returns false, the tap only corrects the
        // checkboxes and does not advance.
        return bleGranted && locationGranted
    }

    private fun ignoreLocationResult(locationServiceAvailability: Int) {}

    /**
     * Checking the row while an adapter exists but is off logs a start event and shows a dialog
     * whose Turn On button requests the Bluetooth service. Unchecking the row, or checking it when
     * Bluetooth is already on, only refreshes the button.
     */
    private fun onBluetoothRowChecked() {
        if (requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).isChecked) {
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                analyticsApi.logStartEvent(AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsAction.BLUETOOTH_PERMISSION_MODAL)
                baseActivity.messageHelper.showPositiveDialogWithFormat(
                        R.string.enable_bluetooth,
                        R.string.ble_must_be_turned_on,
                        R.string.Turn_On, { dialog, whichButton -> onBluetoothDialogButton(dialog, whichButton) })
            }
        }
        updateNextButton()
    }

    private fun onBluetoothDialogButton(dialog: DialogInterface, whichButton: Int) {
        // Forwards the dialog's positive button to the activity's Bluetooth request, and routes
        // the outcome to onBluetoothServiceResult.
        baseActivity.requestBluetoothService { onBluetoothServiceResult(it) }
    }

    /**
     * Any value other than Activity.RESULT_OK unchecks the row and logs a denial. Unchecking fires
     * the row listener again, and with the box now clear it only refreshes the Next button.
     */
    private fun onBluetoothServiceResult(bluetoothServiceAvailability: Int) {
        baseActivity.messageHelper.dismissAllDialogs()
        val action: AnalyticsAction
        if (bluetoothServiceAvailability != Activity.RESULT_OK) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).isChecked = false
            action = AnalyticsAction.BLUETOOTH_PERMISSION_DENIED
        } else {
            action = AnalyticsAction.BLUETOOTH_PERMISSION_ALLOWED
        }
        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, action)
    }

    /**
     * The flag is set even when the row is being unchecked. If the row was checked but the
     * location service reports off, the box is cleared at once. That clearing re-enters this
     * method with isChecked false, so the second pass only runs updateNextButton.
     */
    private fun onLocationRowChecked() {
        locationRequested = true
        if (requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).isChecked && !baseActivity.isLocationServiceEnabled(true,
                true,
                R.string.turn_on_location,
                R.string.location_for_add_device_message,
                R.string.Turn_On) { ignoreServiceResult(it) }) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).isChecked = false
        }
        updateNextButton()
    }

    private fun ignoreServiceResult(locationServiceAvailability: Int) {}

    /**
     * GONE and INVISIBLE both count as valid. For example, a hidden unchecked ladder row yields
     * true, while a visible unchecked ladder row yields false.
     */
    private fun isRowValid(checkBox: CheckBox): Boolean {
        val valid = if (checkBox.visibility == View.VISIBLE) checkBox.isChecked else true
        return valid
    }

    private fun hasWifiNetwork(): Boolean {
        // Any non-null SSID recorded by the Wi-Fi view model counts as a known network; bindViews
        // uses it to trim the "chub" checklist.
        return wifiViewModel.lastSsid != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because bindViews looks every row up through
        // requireView.
        bindViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time with a ClassCastException if the context does not implement Host,
        // instead of failing later on the Ready tap.
        host = requireContext() as? Host ?: throw ClassCastException("Host must implement ${Host::class.java.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        // The listener is removed before being added because bindViews already registered it on
        // the first resume; without the removal the same listener would be registered twice.
        requireView().findViewById<ScrollView>(ViewIds.scrollView).viewTreeObserver.let {
            it.removeOnScrollChangedListener(this)
            it.addOnScrollChangedListener(this)
        }
        // Queries the service with both flags false and no string ids. If location is now on, the
        // row is ticked, and that change runs onLocationRowChecked and then updateNextButton.
        if (locationRequested && baseActivity.isLocationServiceEnabled(false, false, 0, 0) { ignoreLocationResume(it) }) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).isChecked = true
        }
        updateNextButton()
    }

    private fun ignoreLocationResume(locationServiceAvailability: Int) {}

    override fun onPause() {
        // Stops scroll callbacks while paused; onScrollChanged also ignores events when the
        // fragment is not resumed.
        requireView().findViewById<ScrollView>(ViewIds.scrollView).viewTreeObserver.removeOnScrollChangedListener(this)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ScrollView>(ViewIds.scrollView).viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, a late Ready tap reaches no host.
        host = null
    }

    /**
     * The background is the only visual gate; the button stays clickable, and onClick decides what
     * a tap does. It looks enabled while it acts as a scroll-down button, or once every visible
     * row is checked. For example, with tag im_ready and one visible row unchecked, the button
     * gets the disabled drawable, and the scroll hint keeps its current visibility.
     */
    private fun updateNextButton() {
        updateNextButtonText()

        if (areAllRowsChecked() || requireView().findViewById<Button>(ViewIds.nextButton).tag == R.string.scroll_down) {
            requireView().findViewById<Button>(ViewIds.nextButton).background = ContextCompat.getDrawable(baseActivity, R.drawable.button_normal)
            requireView().findViewById<TextView>(ViewIds.scrollHintText).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(ViewIds.nextButton).background =
                    ContextCompat.getDrawable(baseActivity, R.drawable.button_disabled)
        }
    }

    /**
     * Shows scroll_down only while the tag says so and some visible row is unchecked. Once
     * everything is checked, the text reads im_ready even if the list has not been scrolled to the
     * bottom.
     */
    private fun updateNextButtonText() {
        if (requireView().findViewById<Button>(ViewIds.nextButton).tag == R.string.scroll_down &&
                !areAllRowsChecked()) {
            requireView().findViewById<Button>(ViewIds.nextButton).setText(R.string.scroll_down)
        } else {
            requireView().findViewById<Button>(ViewIds.nextButton).setText(R.string.im_ready)
        }
    }

    /**
     * Listeners are attached before the visibility changes below, and setting visibility does not
     * fire them. The location and Bluetooth rows are only ever made visible here. Device types
     * missing from the when block keep the layout's own row setup.
     */
    private fun bindViews() {
        requireView().findViewById<Button>(ViewIds.nextButton).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onWgdoRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onLocationRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onWifiRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiPasswordRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onWifiPasswordRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onToolsRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.myqRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onMyqRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onLadderRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onBluetoothRowChanged(buttonView, isChecked) }
        requireView().findViewById<AppCompatCheckBox>(ViewIds.vkpRowCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> onVkpRowChanged(buttonView, isChecked) }

        // Location row is shown for these device types
        if (mDeviceType == "smarthub" || mDeviceType == "hub"
                ||
                mDeviceType == "chub"
                || mDeviceType == "wifigdogateway"
                ||
                mDeviceType == "homebridge"
                || mDeviceType == "wifirjo") {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.locationRowIcon).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.locationRowText).visibility = View.VISIBLE
        }

        // Bluetooth row is shown for BLE device types
        if (DeviceTypes.isGatewayType(mDeviceType)) {
            requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.bluetoothRowIcon).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.bluetoothRowText).visibility = View.VISIBLE
        }

        // Compatibility Check Row
        when (mDeviceType) {
            "smarthub", "hub" -> {
                requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).setImageResource(R.drawable.gdo_left_nobrand)
                ClickableTextSpan.makeUnderlinedLink(requireView().findViewById<TextView>(ViewIds.wgdoRowText), getString(R.string.compatible)
                ) { onGdoCompatibilityClicked() }
            }
            "chub" -> {
                // Hiding the ladder, tools and GDO rows also drops them from areAllRowsChecked,
                // leaving fewer boxes to tick.
                if (hasWifiNetwork()) {
                    // Wi-Fi network is known: hide the ladder, tools and compatibility check rows
                    requireView().findViewById<TextView>(ViewIds.wifiRowText).text = getString(R.string.strong_wifi_signal)
                    requireView().findViewById<TextView>(ViewIds.ladderRowText).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.ladderRowIcon).visibility = View.GONE
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.toolsRowText).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.toolsRowIcon).visibility = View.GONE
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).visibility = View.GONE

                    // the compatibility check row is the GDO row
                    requireView().findViewById<TextView>(ViewIds.wgdoRowText).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).visibility = View.GONE
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).setImageResource(R.drawable.gdo_left_nobrand)
                    ClickableTextSpan.makeUnderlinedLink(requireView().findViewById<TextView>(ViewIds.wgdoRowText), getString(R.string.compatible)
                    ) { onCompatibilityClicked() }
                }
            }
            "wifigdogateway", "wifirjo" -> {
                requireView().findViewById<TextView>(ViewIds.ladderRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.ladderRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).visibility = View.GONE

                requireView().findViewById<TextView>(ViewIds.toolsRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.toolsRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).visibility = View.GONE

                // wall opener image on the GDO row for the Wi-Fi opener only
                if (mDeviceType == "wifirjo") {
                    requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).setImageResource(R.drawable.rjo_wall)
                }
                // The text must be set before makeColoredLink is applied, because a later setText
                // would replace the colored, clickable span.
                requireView().findViewById<TextView>(ViewIds.wgdoRowText).setText(R.string.access_to_compatible_wifi_gdo)
                ClickableTextSpan.makeColoredLink(requireView().findViewById<TextView>(ViewIds.wgdoRowText),
                        getString(R.string.access_to_compatible_wifi_gdo_clickable_substring),
                        R.color.myq_blue
                ) { onWifiLogoClicked() }
            }
            "vkpgateway" -> {
                // turn off GDO row
                requireView().findViewById<TextView>(ViewIds.wgdoRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox).visibility = View.GONE

                // turn off tools row
                requireView().findViewById<TextView>(ViewIds.toolsRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.toolsRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).visibility = View.GONE

                // show vkp specifics
                requireView().findViewById<TextView>(ViewIds.vkpRowText).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(ViewIds.vkpRowIcon).visibility = View.VISIBLE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.vkpRowCheckBox).visibility = View.VISIBLE

                // with a known device address, hide the ladder row and ask for a strong Wi-Fi signal
                if (!bleViewModel.deviceAddress.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.ladderRowText).visibility = View.GONE
                    requireView().findViewById<ImageView>(ViewIds.ladderRowIcon).visibility = View.GONE
                    requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).visibility = View.GONE

                    requireView().findViewById<TextView>(ViewIds.wifiRowText).text = getString(R.string.strong_wifi_signal)
                }
            }
            "homebridge" -> {
                // GDO/Access Compatible WIFI GDO
                requireView().findViewById<TextView>(ViewIds.wgdoRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.wgdoRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox).visibility = View.GONE

                // Installed the Ladder
                requireView().findViewById<TextView>(ViewIds.ladderRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.ladderRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).visibility = View.GONE

                // tools required for installation
                requireView().findViewById<TextView>(ViewIds.toolsRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.toolsRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).visibility = View.GONE

                // Strong WIFI
                requireView().findViewById<TextView>(ViewIds.wifiRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.wifiRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiRowCheckBox).visibility = View.GONE

                // WiFi password
                requireView().findViewById<TextView>(ViewIds.wifiPasswordRowText).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.wifiPasswordRowIcon).visibility = View.GONE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiPasswordRowCheckBox).visibility = View.GONE

                // Know my myQ credentials
                requireView().findViewById<TextView>(ViewIds.myqRowText).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(ViewIds.myqRowIcon).visibility = View.VISIBLE
                requireView().findViewById<AppCompatCheckBox>(ViewIds.myqRowCheckBox).visibility = View.VISIBLE

                // Location
                requireView().findViewById<ImageView>(ViewIds.locationRowIcon).setImageDrawable(context?.getDrawable(R.drawable.house))
                ClickableTextSpan.makeUnderlinedLink(requireView().findViewById<TextView>(ViewIds.locationRowText), getString(R.string.Location_Services)) {
                    openLocationSettings()
                }
            }
        }

        // The listener is added here for the first display; onResume removes it and adds it again
        // so that it is never registered twice.
        val scrollHint = requireView().findViewById<ScrollView>(ViewIds.scrollView)
        // This listener is removed in onPause and added again in onResume.
        scrollHint.viewTreeObserver.addOnScrollChangedListener(this)
        // nudge the scroll view so onScrollChanged sets the button tag
        scrollHint.post { scrollHintDown() }
    }

    /**
     * The branches are tested in order. A scroll-down tag with unchecked rows pages the list down.
     * Any other tap with unchecked rows flags the missing boxes. With all rows checked, the tap
     * advances only if the live service check passes. A scroll_down tag with every row checked
     * skips straight to that third branch.
     */
    override fun onClick(view: View) {
        // when the button is scroll down
        when {
            view.tag == R.string.scroll_down && !areAllRowsChecked() -> {
                requireView().findViewById<ScrollView>(ViewIds.scrollView).pageScroll(View.FOCUS_DOWN)
            }
            !areAllRowsChecked() -> {
                analyticsApi.logSelectContentEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.READY, null,
                        AnalyticsEvents.ActivationState.INACTIVE.value, null)
                // The first state matches unchecked boxes and the second matches checked ones.
                // Visible unchecked rows turn the error color, checked rows use the primary action
                // color, and the tint stays for the rest of the view's life.
                val colorStateList = ColorStateList(
                        arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)),
                        intArrayOf(
                                ContextCompat.getColor(baseActivity, R.color.error_color),
                                ContextCompat.getColor(baseActivity, R.color.primary_action)))
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiPasswordRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wifiRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.wgdoRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.locationRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.ladderRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.toolsRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.myqRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.bluetoothRowCheckBox).buttonTintList = colorStateList
                requireView().findViewById<AppCompatCheckBox>(ViewIds.vkpRowCheckBox).buttonTintList = colorStateList

                // Revealed on a failed Ready tap, and hidden again by updateNextButton once the
                // button qualifies as enabled.
                requireView().findViewById<TextView>(ViewIds.scrollHintText).visibility = View.VISIBLE
            }
            syncPermissionCheckboxes() -> {
                analyticsApi.logSelectContentEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.READY, null,
                        AnalyticsEvents.ActivationState.ACTIVE.value, null)
                // Sent only when every visible row is checked and the services are confirmed on,
                // just before the host is told which device type was chosen.
                val whatYouNeedAnalyticsDto = DeviceAnalyticsTracker.WhatYouNeedAnalyticsDto(mDeviceType)
                tracker.trackWhatYouNeedShown(whatYouNeedAnalyticsDto)

                host?.onDeviceTypeSelected(mDeviceType)
            }
        }

    }

    /**
     * This handler and the other plain row handlers only refresh the Next button; the location and
     * Bluetooth rows have their own handlers because they also check system services.
     */
    private fun onWgdoRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onLocationRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        onLocationRowChecked()
    }

    /**
     * Linked from the "smarthub" and "hub" GDO row; onCompatibilityClicked serves "chub" when no
     * Wi-Fi network is known. Both log the same action and share navigateToCompatibility.
     */
    private fun onGdoCompatibilityClicked() {
        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CHECK_COMPATIBILITY)
        navigateToCompatibility()
    }

    private fun onCompatibilityClicked() {
        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CHECK_COMPATIBILITY)

        navigateToCompatibility()
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Nothing here sets locationRequested; the location row's state is only refreshed on
        // resume if that flag was set earlier.
        startActivity(intent)
    }

    private fun scrollHintDown() {
        // The posted call can run after the fragment stops being visible, and requireView would
        // throw once the view is gone, hence the guard.
        if (isVisible) {
            requireView().findViewById<ScrollView>(ViewIds.scrollView).smoothScrollBy(0, 1)
        }
    }

    private fun onWifiRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onWifiPasswordRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onToolsRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onMyqRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onLadderRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    private fun onBluetoothRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        onBluetoothRowChecked()
    }

    private fun onVkpRowChanged(buttonView: CompoundButton, isChecked: Boolean) {
        updateNextButton()
    }

    /**
     * Linked from the "wifigdogateway" and "wifirjo" GDO rows, which log CHECK_WIFI_LOGO instead
     * of CHECK_COMPATIBILITY.
     */
    private fun onWifiLogoClicked() {
        // Start kochava tracker for screen
        kochavaTracker.trackScreen(KochavaTracker.EventName.CHECK_COMPATIBILITY_LINK_2.value)

        analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.CHECK_WIFI_LOGO)
        navigateToCompatibility()
    }

    private fun navigateToCompatibility() {
        // "smarthub", "hub" and "chub" open help pages through HelpLinks, while "wifigdogateway"
        // and "wifirjo" swap in a fragment under the given tag. Other types do nothing, and
        // bindViews gives them no link that calls this.
        when (mDeviceType) {
            "smarthub", "hub" -> HelpLinks.openAHubWhatYouNeed(baseActivity)
            "chub" -> HelpLinks.openCHubWhatYouNeed(baseActivity)
            "wifigdogateway" -> {
                changeFragment2(CompatibilityCheckFragment(), "wgdo_compatibility_check")
            }
            "wifirjo" -> changeFragment2(WifiLogoSetupFragment(), "wifi_opener_needed")
        }
    }

    override fun onScrollChanged() {
        // Also guards against callbacks that arrive while paused, before the listener is removed.
        if (!isResumed) return

        val oldTag = requireView().findViewById<Button>(ViewIds.nextButton).tag
        val scrollView = requireView().findViewById<ScrollView>(ViewIds.scrollView)
        val bottomTemp = scrollView.getChildAt(0).bottom

        // The visible bottom edge measured in content coordinates. For example, a child bottom of
        // 2000 with height 1200 and scrollY 800 gives 2000, so the tag becomes im_ready; with
        // scrollY 500 it gives 1700, so the tag stays scroll_down.
        val viewHeight = scrollView.height + scrollView.scrollY

        requireView().findViewById<Button>(ViewIds.nextButton).tag = when (bottomTemp <= viewHeight) {
            true -> R.string.im_ready
            false -> R.string.scroll_down
        }
        // Refreshes only when the tag flips, not on every scroll pixel.
        if (oldTag != requireView().findViewById<Button>(ViewIds.nextButton).tag) {
            updateNextButton()
        }
    }

    /**
     * Implemented by the context this fragment attaches to. It receives the provisioning type
     * string once the checklist is complete and the service check passes.
     */
    interface Host {
        fun onDeviceTypeSelected(deviceType: String)
    }
}
