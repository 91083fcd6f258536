/*
 * Shows a setup screen where the user picks one of four wall-control models, or taps a link saying
 * theirs is not listed. The fragment's transaction tag, copied into wallControlTag, picks between
 * two flows: it sets the analytics screen, the link text and where the link leads. When the hub is
 * connected and the gateway needs Bluetooth, each tap must first pass a location-service check and
 * then a Bluetooth check before handleWallControlSelection runs. Otherwise taps go straight to it,
 * and a model choice opens WallControlInstructionFragment with a numeric type.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.smartgaragehub.CompatibilityCheckFragment
import com.veldetro.myq.features.setup.wifirjo.RjoSetupFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ViewUtils
import com.veldetro.utility.helpers.Logger

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class WallControlFragment : BaseFragment(), View.OnClickListener
{
	private lateinit var wifiSetupViewModel: WiFiSetupViewModel
	private lateinit var bleSetupViewModel: SetupViewModel2
	// Set from the fragment tag in onCreateView. Until then it is null, so getAnalyticsScreen
	// falls back to the superclass screen.
	private var wallControlTag: String? = null
	// True when the gateway serial counts as another gateway device. Together with hubConnected,
	// it decides whether taps go through the location and Bluetooth checks.
	private var bleRequired: Boolean = false
	private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
	private val analyticsApi = ApiRegistry.trackerApi

	override fun getAnalyticsScreen(): AnalyticsScreen
	{
		return when(wallControlTag)
		{
			"setup_wgdo_wall_control" -> AnalyticsScreen.WGDO_SETUP_SELECT_WALL_CONTROL
			"setup_rjo_wall_control" -> AnalyticsScreen.WRJO_SETUP_SELECT_WALL_CONTROL
			else -> super.getAnalyticsScreen()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		val rootView = inflater.inflate(R.layout.setup_choose_wall_control, container, false)
		wifiSetupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
		bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
		bleRequired = MyQUtils.isOtherGatewayDevice(wifiSetupViewModel.gatewaySerial)

		setCustomTitle(getString(R.string.Wall_Control_Title))
		wallControlTag = tag

		rootView.findViewById<View>(R.id.button_wall_control_880lm).setOnClickListener(this)
		rootView.findViewById<View>(R.id.button_wall_control_886lm).setOnClickListener(this)
		rootView.findViewById<View>(R.id.button_wall_control_883lm).setOnClickListener(this)
		rootView.findViewById<View>(R.id.button_wall_control_888lm).setOnClickListener(this)
		val dontSeeWallControl = rootView.findViewById<TextView>(R.id.text_wall_control_selection_not_shown_msg)
		dontSeeWallControl.setText(ViewUtils.capitalizeWords(requireActivity(), R.string.Dont_See_Wall_Control_Msg))
		dontSeeWallControl.setOnClickListener(this)
		// Replaces the text set just above, so the RJO flow shows a different link label.
		if (wallControlTag == "setup_rjo_wall_control")
		{
			dontSeeWallControl.setText(ViewUtils.capitalizeWords(requireActivity(), R.string.dont_have_wall_control))
		}

		// A connected hub hides the link and the up button and turns on the options menu instead.
		// If Bluetooth is also required, the BLE view model starts listening and takes the
		// provisioning type as its device type.
		if (wifiSetupViewModel.hubConnected)
		{
			dontSeeWallControl.visibility = View.GONE
			setHomeUpButtonVisible(false)
			setHasOptionsMenu(true)
			if (bleRequired)
			{
				bleSetupViewModel.startListening()
				bleSetupViewModel.deviceType = wifiSetupViewModel.provisioningType
			}
		}

		return rootView
	}

	override fun onPrepareOptionsMenu(menu: Menu)
	{
		// Clears any existing items first, so the exit menu is the only one shown.
		menu.clear()
		val inflater = MenuInflater(baseActivity)
		inflater.inflate(R.menu.menu_exit, menu)
	}

	override fun onClick(v: View?)
	{
		if (bleRequired && wifiSetupViewModel.hubConnected)
		{
			checkLocationThenBluetooth(v)
		}
		else
		{
			handleWallControlSelection(v)
		}
	}

	private fun checkLocationThenBluetooth(v: View?)
	{
		// Goes on to the Bluetooth check only when this location check returns true. The trailing
		// lambda passed here is empty.
		if (baseActivity.isLocationServiceEnabled(
				true,
				true,
				R.string.turn_on_location,
				R.string.location_for_add_device_message,
				R.string.Turn_On
			) {}
		)
		{
			checkBluetoothThenProceed(v)
		}
	}

	private fun checkBluetoothThenProceed(v: View?)
	{
		// With Bluetooth off, the tap ends in a dialog asking to turn it on, and the request
		// result is only logged as allowed or denied. The selection goes on only in the else
		// branch, when Bluetooth is already on.
		if (!bluetoothAdapter.isEnabled)
		{
			analyticsApi.logStartEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BLUETOOTH_PERMISSION_MODAL)
			baseActivity.messageHelper.showPositiveDialogWithFormat(
				R.string.enable_bluetooth,
				R.string.ble_must_be_turned_on,
				R.string.Turn_On,
			{ _, _ ->
				baseActivity.requestBluetoothService()
				{ result: Int ->
					baseActivity.messageHelper.dismissAllDialogs()
					val action = if (result != Activity.RESULT_OK)
					{
						AnalyticsAction.BLUETOOTH_PERMISSION_DENIED
					}
					else
					{
						AnalyticsAction.BLUETOOTH_PERMISSION_ALLOWED
					}
					analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, action)
				}
			})
		}
		else
		{
			handleWallControlSelection(v)
		}
	}

	private fun handleWallControlSelection(view: View?)
	{
		// The type numbers do not follow button order: 880LM gives 1, 883LM gives 2, 886LM gives 3
		// and 888LM gives 4. The value is passed to WallControlInstructionFragment.newInstance.
		var wallControlType = 0
		when (view?.id)
		{
			R.id.button_wall_control_880lm ->
			{
				wallControlType = 1
				analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.WALL_CONTROL_880LM)
			}

			R.id.button_wall_control_886lm ->
			{
				wallControlType = 3
				analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.WALL_CONTROL_886LM)
			}

			R.id.button_wall_control_883lm ->
			{
				wallControlType = 2
				analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.WALL_CONTROL_883LM)
			}

			R.id.button_wall_control_888lm ->
			{
				wallControlType = 4
				analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.WALL_CONTROL_888LM)
			}

			// The link returns early with its own destination. The RJO flow goes to
			// RjoSetupFragment and any other tag goes to CompatibilityCheckFragment, each under
			// its own back-stack tag.
			R.id.text_wall_control_selection_not_shown_msg ->
			{
				analyticsApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.DONT_SEE_WALL_CONTROL)
				val fragment: SetupBaseFragment
				val backStackTag: String
				if (wallControlTag == "setup_rjo_wall_control")
				{
					backStackTag = "setup_rjo_lift_open"
					fragment = RjoSetupFragment()
				}
				else
				{
					backStackTag = "wgdo_compatibility_check"
					fragment = CompatibilityCheckFragment()
				}
				changeFragment2(fragment, backStackTag)
				return
			}

			else ->
			{
				// Unknown ids, including a null view, are logged and open nothing.
				Logger.errorMessage("unsupported view id")
				return
			}
		}
		val fragment = WallControlInstructionFragment.newInstance(wallControlType)
		val backStackTag = "wgdo_wall_control_instruction"
		changeFragment2(fragment, backStackTag)
	}

	companion object
}
