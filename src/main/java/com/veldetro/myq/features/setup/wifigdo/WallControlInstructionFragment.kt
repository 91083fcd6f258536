/*
 * Shows instructions for one wall control model and, on Next, moves either to the beep
 * confirmation screen or into a Bluetooth connection flow. newInstance puts the model into the
 * arguments, and onCreate reads it back. onCreate also gets the WiFi and BLE view models from
 * SetupDeviceActivity and decides once whether BLE is required. The Bluetooth flow runs in this
 * order: location check, Bluetooth-enabled check, then permission. Only after permission is
 * granted does it start the hub connection and show ConnectingToDeviceFragment. Both view models
 * are lateinit, so every method that uses them needs onCreate to have run first.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class WallControlInstructionFragment : BaseFragment(), View.OnClickListener {

    // 1 = 880LM, 2 = 883LM, 3 = 886LM, 4 = 888LM
    private var wallControlModel: Int = 0
    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private var bleRequired: Boolean = false

    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * If Bluetooth is off, shows a dialog whose Turn On button asks the activity to enable
     * Bluetooth and then dismisses all dialogs. That path does not go on to
     * ensureBluetoothGranted, so the flow only continues when Next is tapped again.
     */
    private fun checkBluetoothEnabled() {
        if (!bluetoothAdapter.isEnabled) {
            baseActivity.messageHelper.showPositiveDialogWithFormat(
                R.string.enable_bluetooth,
                R.string.ble_must_be_turned_on,
                R.string.Turn_On, { _, _ ->
                baseActivity.requestBluetoothService {
                    baseActivity.messageHelper.dismissAllDialogs()
                }
            })
        }
        else {
            ensureBluetoothGranted()
        }

    }

    private fun checkLocationThenBluetooth() {
        // Continues only when isLocationServiceEnabled returns true; the string resources are
        // passed for its prompt.
        if (baseActivity.isLocationServiceEnabled(true, true,  R.string.turn_on_location,
                R.string.location_for_add_device_message, R.string.Turn_On) { })
        {
            if (bleRequired) {
                checkBluetoothEnabled()
            } else {
                ensureBluetoothGranted()
            }
        }

    }

    private fun bindWallControlViews(view: View) {
        val textMessage = view.findViewById<TextView>(R.id.text_wall_control_message)
        val image = view.findViewById<ImageView>(R.id.image_wall_control)
        // Any value outside 1 to 4, including the default 0 used when the argument is missing,
        // matches no branch and leaves the layout as inflated.
        when (wallControlModel) {
            1 -> {
                textMessage.setText(R.string.follow_instruction_below)
                // Model 1 shows a step-by-step panel instead of the single image.
                view.findViewById<View>(R.id.layout_wall_control_880lm).visibility = View.VISIBLE
                image.visibility = View.GONE

                val tapMenu = view.findViewById<TextView>(R.id.text_tap_menu)
                val tapSetup = view.findViewById<TextView>(R.id.text_select_setup)
                val tapProgram = view.findViewById<TextView>(R.id.text_select_program)

                val iconList = ArrayList<Drawable?>()
                val replacerList = ArrayList<Char>()
                // Each '@' in replacerList pairs with the icon at the same index, so here one icon
                // goes into the menu text.
                iconList.add(context?.getDrawable(R.drawable.menu))
                replacerList.add('@')
                ViewUtils.insertIcons(tapMenu, iconList, replacerList)

                // Only the icons are cleared. replacerList keeps its first '@', so after two more
                // adds it holds three, matching the three icons for tapProgram.
                iconList.clear()
                iconList.add(context?.getDrawable(R.drawable.down_arrow))
                iconList.add(context?.getDrawable(R.drawable.program))
                iconList.add(context?.getDrawable(R.drawable.right_arrow))
                replacerList.add('@')
                replacerList.add('@')
                ViewUtils.insertIcons(tapProgram, iconList, replacerList)

                // Swaps the program icon at index 1 for wi_fi_setup and inserts wifi_opener at
                // index 2. This gives down_arrow, wi_fi_setup, wifi_opener, right_arrow, and a
                // fourth '@' is added to match.
                iconList.removeAt(1)
                iconList.add(1, context?.getDrawable(R.drawable.wi_fi_setup))
                iconList.add(2, context?.getDrawable(R.drawable.wifi_opener))
                replacerList.add('@')
                ViewUtils.insertIcons(tapSetup, iconList, replacerList)
            }
            2 -> {
                textMessage.setText(R.string.press_and_hold_learn)
                image.setImageResource(R.drawable.wall_control_883lm)
            }
            3 -> {
                textMessage.setText(R.string.lift_button_cover)
                image.setImageResource(R.drawable.wall_control_886lm_button)
            }
            4 -> {
                textMessage.setText(R.string.lift_button_cover)
                image.setImageResource(R.drawable.wall_control_888lm_button)
            }
        }
    }

    private fun ensureBluetoothGranted() {
        // Nothing happens on denial. On grant, it starts connecting to the hub id held by the WiFi
        // model, then switches screens.
        baseActivity.ensureBluetoothFullGranted { status ->
            if (status == PackageManager.PERMISSION_GRANTED) {
                bleSetupViewModel.connectDeviceDelayed(wifiViewModel.getHubId())
                changeFragment(ConnectingToDeviceFragment(), "setup_connecting_device")
            }
        }
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // Picks the screen from the provisioning type and then the model. Any other type or model
        // falls back to the base screen, so "wifirjo" with model 3 gives
        // WRJO_SETUP_WALL_CONTROL_886LM.
        return when (wifiViewModel.getProvisioningType()) {

            "wifirjo" -> {
                when (wallControlModel) {
                    1 -> AnalyticsScreen.WRJO_SETUP_WALL_CONTROL_880LM
                    2 -> AnalyticsScreen.WRJO_SETUP_WALL_CONTROL_883LM
                    3 -> AnalyticsScreen.WRJO_SETUP_WALL_CONTROL_886LM
                    4 -> AnalyticsScreen.WRJO_SETUP_WALL_CONTROL_888LM
                    else -> super.getAnalyticsScreen()
                }
            }

            "wifigdogateway" -> {
                when (wallControlModel) {
                    1 -> AnalyticsScreen.WGDO_SETUP_WALL_CONTROL_880LM
                    2 -> AnalyticsScreen.WGDO_SETUP_WALL_CONTROL_883LM
                    3 -> AnalyticsScreen.WGDO_SETUP_WALL_CONTROL_886LM
                    4 -> AnalyticsScreen.WGDO_SETUP_WALL_CONTROL_888LM
                    else -> super.getAnalyticsScreen()
                }
            }

            else -> {
                super.getAnalyticsScreen()
            }
        }
    }

    override fun onClick(view: View) {

        // Logged on every tap, before the route is chosen.
        analyticsApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT)

        // The Bluetooth flow needs both a connected hub and a BLE-required gateway; in every other
        // case the beep confirmation screen comes next.
        if (wifiViewModel.getHubConnected() && bleRequired) {
            checkLocationThenBluetooth()
        } else {
            changeFragment(BeepConfirmFragment(), "setup_hear_beep")
        }
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_wall_control_instruction, container, false)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.WiFiProvisioningTitle))
        setHomeUpButtonVisible(true)

        bindWallControlViews(view)

        view.findViewById<Button>(R.id.button_wall_control_next).setOnClickListener(this)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both models come from the hosting activity, so sibling setup fragments can share their
        // state.
        wifiViewModel = SetupDeviceActivity.createSetupViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.createMainViewModel(baseActivity)
        // Computed once per fragment instance from the gateway serial; onClick and
        // checkLocationThenBluetooth rely on it.
        bleRequired = MyQUtils.isOtherGatewayDevice(wifiViewModel.getGatewaySerial())
        if (bleRequired) {
            // Listening starts here, ahead of the Next tap that may call connectDeviceDelayed, and
            // the BLE model is given the same provisioning type.
            bleSetupViewModel.startListening()
            bleSetupViewModel.deviceType = wifiViewModel.getProvisioningType()
        }
        // Missing arguments give 0, which selects no instructions and the base analytics screen.
        wallControlModel = arguments?.getInt("wall_control_model") ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * Storing the model in arguments lets onCreate read it back whenever the fragment is
         * created.
         */
        fun newInstance(wallControlModel: Int): Fragment {
            val instructionFragment = WallControlInstructionFragment()
            val args = Bundle()
            args.putInt("wall_control_model", wallControlModel)
            instructionFragment.arguments = args
            return instructionFragment
        }
    }
}
