/*
 * Runs the camera setup flow as a sequence of tagged fragments, starting from the intro screen for
 * the given camera type. onCreate builds four view models and copies any Wi-Fi network from the
 * intent into provisioningInfo and the camera view model. It then sets the camera type, which
 * decides whether the gateway provisioning type and device id are applied. observeViewModels turns
 * view-model events into dialogs, fragment changes, tracking calls and exits. Back and exit
 * handling branch on the current fragment tag. The scan receiver and listener are active only
 * between onResume and onPause.
 */
package com.veldetro.myq.features.setup.cameras

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.CameraLedInstructionsDialog
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.features.wifi.ProvisionSuccessFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import myq.sdk.ApiRegistry
import myq.sdk.internal.api.tracker.other.CameraTracker

class SetupCameraActivity : SetupBaseActivity() {

	private lateinit var wiFiViewModel: WiFiSetupViewModel
	private lateinit var cameraSetupViewModel: SetupCameraViewModel
	private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel
	private lateinit var setupKeyViewModel: SetupKeyViewModel
	private var cameraType: Int = 0
	/**
	 * Stays empty unless the intent carries wifi_ssid. onOptionsItemSelected later checks its
	 * password.
	 */
	private val provisioningInfo = WiFiScanInfo()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setupActionBar()

		wiFiViewModel = SetupDeviceActivity.obtainViewModel(this)
		cameraSetupViewModel = ViewModelProviders.of(this).get(SetupCameraViewModel::class.java)

		cameraSubscriptionViewModel =
			ViewModelProviders.of(this, CameraSubscriptionViewModelFactory(application)).get(CameraSubscriptionViewModel::class.java)

		setupKeyViewModel = ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)

		// Without an ssid, the view model is neither marked ready nor given a network. With one,
		// missing extras fall back to an empty string or 0.
		val ssid = intent.getStringExtra("wifi_ssid")
		if (ssid != null) {
			provisioningInfo.ssid = ssid
			provisioningInfo.password = intent.getStringExtra("wifi_password") ?: ""
			provisioningInfo.strength = intent.getStringExtra("wifi_strength") ?: ""
			provisioningInfo.securityVal = intent.getIntExtra("wifi_security", 0)
			provisioningInfo.rssi = intent.getIntExtra("wifi_rssi", 0)

			cameraSetupViewModel.setReady(true)
			cameraSetupViewModel.setSelectedNetwork(provisioningInfo)
		}

		// The camera type defaults to 0 and must be set before isHawkeyeCamera is checked below.
		cameraType = intent.getIntExtra("camera_type", 0)
		cameraSetupViewModel.setCameraType(cameraType)

		if (cameraSetupViewModel.isHawkeyeCamera()) {
			wiFiViewModel.setProvisioningType("wifigdogateway")
			cameraSetupViewModel.setDeviceId(intent.getStringExtra("device_id"))
		}

		observeViewModels()

		val fragment = WhatYouNeedCameraFragment.newInstance(cameraType)
		setInitialFragment(fragment, CAMERA_CHOOSE)
	}

	//region UI management
	private fun requestBluetooth() {
		// The callback first dismisses every dialog. On a success away from the intro screen, it
		// opens the setup step, or the location dialog if location permission is missing. A
		// success on the intro screen does nothing, and any other result reports false on
		// bluetoothStateEvent.
		requestBluetoothService { resultCode ->
			messageHelper.dismissAllDialogs()
			if (resultCode == Activity.RESULT_OK && currentFragmentTag != CAMERA_CHOOSE) {
				if (!AppState.application.hasLocationPermissions()) {
					showLocationDialog(R.string.ble_location_must_be_on)
				} else {
					showCameraSetupStep()
				}
			} else if (resultCode != Activity.RESULT_OK) {
				cameraSetupViewModel.bluetoothStateEvent.value = false
			}
		}
	}

	private fun showBluetoothNotSupported() {
		val dialog = messageHelper
		dialog?.showTextPositive(getString(R.string.bluetooth_not_supported), getString(R.string.bluetooth_connection_error), R.string.Yes) { _, _ -> }
	}

	private fun showEnableBluetoothDialog(messageId: Int) {
		// Cancel reports false on bluetoothStateEvent, and Turn On retries through
		// requestBluetooth.
		messageHelper.showDialogWithButtons(R.string.enable_bluetooth, messageId, R.string.Cancel, R.string.Turn_On,
			{ _, _ -> cameraSetupViewModel.bluetoothStateEvent.value = false },
			{ _, _ -> requestBluetooth() })
	}

	private fun showLocationDialog(messageId: Int) {
		// No reports false on connectedStateEvent. After a Yes, the setup step opens only if
		// location permission is granted and the intro screen is not current. Otherwise, only an
		// OK result reports false.
		messageHelper.showDialogWithButtons(R.string.turn_on_location, messageId, R.string.No, R.string.Yes,
			{ _, _ -> cameraSetupViewModel.connectedStateEvent.value = false },
			{ _, _ ->
				requestLocationService { resultCode ->
					messageHelper.dismissAllDialogs()
					if (AppState.application.hasLocationPermissions() && currentFragmentTag != CAMERA_CHOOSE) {
						showCameraSetupStep()
					} else if (resultCode == Activity.RESULT_OK) {
						cameraSetupViewModel.connectedStateEvent.value = false
					}
				}
			})
	}

	/**
	 * Hawkeye cameras go to the open-camera screen, and all other cameras go to the power-up
	 * screen with argument 0.
	 */
	private fun showCameraSetupStep() {
		val fragment: BaseFragment
		val navTag: String
		if (cameraSetupViewModel.isHawkeyeCamera()) {
			fragment = OpenCameraFragment()
			navTag = CAMERA_OPEN
		} else {
			fragment = CameraPowerUpFragment.newInstance(0)
			navTag = CAMERA_POWER_UP
		}
		changeFragment(fragment, navTag)
	}

	private fun observeViewModels() {
		cameraSetupViewModel.bluetoothOffEvent.observe(this, {
			showEnableBluetoothDialog(R.string.ble_must_be_turned_on)
		})

		cameraSetupViewModel.locationDisabledEvent.observe(this, {
			showLocationDialog(R.string.ble_location_must_be_on)
		})

		cameraSetupViewModel.bluetoothUnsupportedEvent.observe(this, {
			showBluetoothNotSupported()
		})

		cameraSetupViewModel.finishEvent.observe(this, {
			openProDealerSetup()
		})

		cameraSetupViewModel.errorEvent.observe(this, {
			showDeviceFaqForDevice("tendcamera")
		})

		cameraSetupViewModel.reconnectEvent.observe(this, {
			showHomeScreen()
		})

		cameraSetupViewModel.firstStepEvent.observe(this, {
			// Reaching the first step counts as an invalid camera state. The error is tracked
			// against the device id and reported to the view model before the close-camera screen
			// is shown.
			val error = CameraTracker.CameraError.CAMERA_INVALID_STATE.value
			val tracker = ApiRegistry.cameraTracker
			tracker.trackCameraVideoAccess(error, "gdo_camera", cameraSetupViewModel.deviceId)
			cameraSetupViewModel.reportError(error)

			// Show the camera closing step
			val fragment = CameraCloseFragment()
			changeFragment(fragment, CAMERA_CLOSE)
		})

		cameraSetupViewModel.secondStepEvent.observe(this, {
			CameraLedInstructionsDialog.newInstance(cameraSetupViewModel.isHawkeyeCamera()).show(supportFragmentManager, "CameraLedDialog")
		})

		// An active subscription and a failed free trial both end the flow through
		// finishKeyLinkingSetup.
		cameraSubscriptionViewModel.getActiveSubscriptionEvent().observe(this, {
			finishKeyLinkingSetup()
		})

		cameraSubscriptionViewModel.getFreeTrialFailureEvent().observe(this, {
			finishKeyLinkingSetup()
		})

		cameraSubscriptionViewModel.getLoadCompleteEvent().observe(this, {
			messageHelper.showLoading()
		})

		cameraSubscriptionViewModel.getLoadingDismissEvent().observe(this, {
			messageHelper.dismissAllDialogs()
		})

		cameraSubscriptionViewModel.getSubscriptionCreatedLive().observe(this, {
			openCameraSubscription(it.first, it.second)
		})

		// Eligible users get the key promo, built with the tracked group id, in place of the
		// current fragment. Everyone else goes home.
		setupKeyViewModel.keyEligible.observe(this, { shouldShow ->
			messageHelper.dismissAllDialogs()
			if (shouldShow) {
				val groupId = ApiRegistry.cameraTracker.getGroupId()
				val promo = AmazonKeyPromoFragment.newInstance(groupId, true)
				replaceFragment(promo, "device_setup_success_hawkeye_gdo_key_marketing")
			} else {
				showHomeScreen()
			}
		})
	}

	/**
	 * On the choose and open screens, exit always counts as handled whatever the superclass
	 * returns. A Hawkeye camera with a non-empty password goes to the opt-out screen instead.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		var handled = false
		if (item.itemId == R.id.exit) {
			val isChooseScreen = currentFragmentTag == CAMERA_CHOOSE
			val isOpenScreen = currentFragmentTag == CAMERA_OPEN
			if (isChooseScreen || isOpenScreen) {
				if (cameraSetupViewModel.isHawkeyeCamera() && provisioningInfo.password.isNotEmpty()) {
					changeFragment(ProvisionSuccessFragment(), CAMERA_OPT_OUT)
				} else {
					super.onOptionsItemSelected(item)
				}
				handled = true
			} else {
				handled = super.onOptionsItemSelected(item)
			}
		} else {
			handled = super.onOptionsItemSelected(item)
		}

		return handled
	}

	/**
	 * Advances the view model's progress, then pops back to the scan screen. This is used when the
	 * user presses back on the network-error screen.
	 */
	fun restartDeviceScan() {
		cameraSetupViewModel.incrementProgress()

		// Wipe out the network scanning fragment by popping back to it
		popFragment(CAMERA_SCAN, false)
	}

	override fun onBackPressed() {
		// Back is ignored on the not-found, close, opt-out, Wi-Fi setup, success and key-promo
		// screens. The network-error screen restarts the scan instead.
		when (currentFragmentTag) {
			CAMERA_DEVICE_NOT_FOUND,
			CAMERA_CLOSE,
			CAMERA_OPT_OUT,
			CAMERA_WIFI_SETUP,
			CAMERA_SUCCESS,
			"device_setup_success_hawkeye_gdo_key_marketing" -> {
			}
			CAMERA_NETWORK_ERROR -> {
				restartDeviceScan()
			}
			else -> {
				super.onBackPressed()
			}
		}
	}
	//endregion

	override fun onResume() {
		super.onResume()

		// These registrations are matched by the teardown in onPause, so they stay active only
		// while the activity is resumed.
		wiFiViewModel.registerScanReceiver()
		cameraSetupViewModel.registerListener()
	}

	override fun onPause() {
		super.onPause()

		wiFiViewModel.teardown()
		cameraSetupViewModel.unregisterListener()
	}

	/**
	 * These are the fragment tags used for navigation and for the back, exit and Bluetooth checks.
	 * CAMERA_SCAN is only popped back to in this class, never pushed.
	 */
	companion object {
		const val CAMERA_POWER_UP = "camera_power_up"

		const val CAMERA_SCAN = "setup_camera_scan_devices"

		const val CAMERA_OPEN = "setup_wgdo_open_camera"
		const val CAMERA_CLOSE = "setup_wgdo_close_camera"
		const val CAMERA_SUCCESS = "camera_success_screen"
		const val CAMERA_CHOOSE = "setup_camera_choose"
		const val CAMERA_NETWORK_ERROR = "camera_network_error"
		const val CAMERA_WIFI_SETUP = "setup_provision_device"
		const val CAMERA_OPT_OUT = "wgdo_camera_opt_out"
		const val CAMERA_DEVICE_NOT_FOUND = "camera_device_not_found"
	}
}
