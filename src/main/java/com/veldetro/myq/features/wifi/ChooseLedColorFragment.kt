/*
 * Shows a list of LED colour choices for the hub and sends the user on according to the colour
 * picked. onCreateView sets up the view model, the location manager and the action bar. It then
 * inflates one button per colour option and starts observing networkAvailableEvent. A blue choice
 * goes through the location prompt, and if that succeeds with GPS on, connectToNetwork is called;
 * the later networkAvailableEvent moves the user to ConnectingToDeviceFragment. Green or
 * blue-green choices go straight to SetupResetWifiFragment.
 */
package com.veldetro.myq.features.wifi

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.smartgaragehub.SetupResetWifiFragment

class ChooseLedColorFragment : SetupBaseFragment() {

    private lateinit var wifiSetupViewModel: WiFiSetupViewModel
    private lateinit var locationManager: LocationManager

    /**
     * The order of these entries matters, because each ordinal doubles as a button id and must
     * line up with the same index in hub_led_color_status and ledColorOptionIcons.
     */
    enum class LedColorOption {
        BLINKING_BLUE,
        SOLID_NLUE,
        BLINKING_GREEN,
        SOLID_GREEN,
        BLINKING_BLUE_GREEN
    }

    private fun addLedColorOptions(view: View, inflater: LayoutInflater) {
        val llChooseLedColorSelectionContainer =
            view.findViewById<LinearLayout>(R.id.layout_choose_led_color_selection_container)
        val ledColorOptions = resources.getStringArray(R.array.hub_led_color_status)
        // This array is indexed in parallel with ledColorOptions, so it needs an icon at every
        // index the loop below reaches.
        val ledColorOptionIcons = intArrayOf(
            R.drawable.ic_blinking_blue,
            R.drawable.ic_solid_blue,
            R.drawable.ic_blinking_green,
            R.drawable.ic_solid_green,
            R.drawable.ic_blue_green_blinking

        )
        for (i in 0 until ledColorOptions.size - 1) {
            val ledColorOptionItem =
                inflater.inflate(R.layout.choose_led_color_item, llChooseLedColorSelectionContainer, false)
            val ledColorOptionListItem: Button = ledColorOptionItem.findViewById(ViewIds.led_color_button)
            val ledColorIcon = ledColorOptionItem.findViewById<ImageView>(ViewIds.led_color_icon)
            ledColorIcon.visibility = View.VISIBLE
            ledColorOptionListItem.text = ledColorOptions[i]
            ledColorIcon.setImageResource(ledColorOptionIcons[i])
            // The button id is the LedColorOption ordinal, read back in onClick
            ledColorOptionListItem.id = i
            // Every button shares this fragment as its listener, and onClick tells the buttons
            // apart only by the id set just above.
            ledColorOptionListItem.setOnClickListener(this)
            llChooseLedColorSelectionContainer.addView(ledColorOptionItem)
        }
    }

    private fun showLocationPrompt() {
        // The callback's Int result is passed unchanged to onLocationPromptResult.
        baseActivity?.isLocationServiceEnabled(false, true,
            R.string.location_services_required,
            R.string.location_services_description
        ) {
            onLocationPromptResult(it)
        }
    }

    private fun onLocationPromptResult(result: Int) {
        // A connection starts only when the result is 0 and the GPS provider is enabled. In every
        // other case nothing happens and the user stays on this screen.
        if (result == 0) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // This uses the hub id held by the view model. Success comes back through
                // networkAvailableEvent, which observeDeviceConnected handles.
                wifiSetupViewModel.connectToNetwork(wifiSetupViewModel.hubId, false)
            }
        }
    }

    override fun onClick(v: View?) {
        // Ids 0 and 1, the blue options, need location services before the hub connection is
        // attempted.
        if (v?.id == LedColorOption.BLINKING_BLUE.ordinal
            || v?.id == LedColorOption.SOLID_NLUE.ordinal) {

            showLocationPrompt()
        } else if (v?.id == LedColorOption.BLINKING_GREEN.ordinal
            || v?.id == LedColorOption.SOLID_GREEN.ordinal
            || v?.id == LedColorOption.BLINKING_BLUE_GREEN.ordinal) {

            // Ids 2 to 4 lead to the Wi-Fi reset instructions, and any other id is ignored.
            changeFragment2(SetupResetWifiFragment(), "smart_reset_wifi_instruction")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_choose_led_color, container, false).apply {

        // Both lateinit fields are set here, before addLedColorOptions installs the click handlers
        // that end up reading them.
        wifiSetupViewModel = SetupDeviceActivity.createSetupViewModel(baseActivity)
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        baseActivity.setupActionBar()
            .run {
                setActionBarVisible(true)
                setHomeUpButtonVisible(false)
                setHasOptionsMenu(true)
                setTitleResource(R.string.Color)
            }

        addLedColorOptions(this, inflater)

        // The observer is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed and cannot navigate from a dead view.
        observeDeviceConnected()
    }

    private fun observeDeviceConnected() {
        wifiSetupViewModel.networkAvailableEvent.observe(viewLifecycleOwner, Observer {
            navigateToConnecting()
        })
    }

    private fun navigateToConnecting() {
        changeFragment2(ConnectingToDeviceFragment(), "setup_connecting_device")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first drops items left by other screens, so only the exit menu shows; this
        // relies on setHasOptionsMenu(true) from onCreateView.
        menu.clear()
        MenuInflater(context).inflate(R.menu.menu_exit, menu)
    }

    companion object
}
