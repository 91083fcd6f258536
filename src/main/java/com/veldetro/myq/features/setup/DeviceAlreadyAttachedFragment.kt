/*
 * Shows the setup screen saying that the device belongs to another account, and displays a
 * redacted email passed in through the fragment arguments. create stores that email, and onCreate
 * reads it back and gets the Wi-Fi and BLE setup view models from the host activity. The "known"
 * button opens the existing-account screen. The "unknown" button goes through navigateNext, as
 * does a hub-about update with no camera. navigateNext closes discovery on the tracker for the
 * device type and then picks the next setup screen. A hub-about update that reports a camera opens
 * the camera screen instead.
 */
package com.veldetro.myq.features.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.cameras.OpenCameraFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.features.wifi.WifiChooseNetworkFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents

class DeviceAlreadyAttachedFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores the email under the same "redacted_email" key that onCreate reads. A fragment
         * built any other way has no such argument, and onCreate throws.
         */
        fun create(redactedEmail: String): DeviceAlreadyAttachedFragment =
            DeviceAlreadyAttachedFragment().also { fragment ->
                fragment.arguments = bundleOf("redacted_email" to redactedEmail)
            }
    }

    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private val analyticsTracker = ApiRegistry.trackerApi
    private lateinit var redactedEmail: String

    override fun getAnalyticsScreen() =
        AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_DEVICE_IS_ON_ANOTHER_ACCOUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigateNext reads deviceType and serialNumber from the BLE view model and scanMode from
        // the Wi-Fi view model, so both must be set here before any click or observer fires.
        wifiViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
        // requireArguments throws when there is no bundle, and a missing key yields null, which
        // becomes an IllegalStateException.
        redactedEmail = requireArguments().getString("redacted_email")
            ?: throw IllegalStateException("Redacted email not provided. Use newInstance to instantiate fragment")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_setup_device_already_attached, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.device_already_attached_title)

        view.findViewById<TextView>(R.id.device_already_attached_email)
            .text = redactedEmail

        view.findViewById<View>(R.id.device_already_attached_email_known_button)
            .setOnClickListener {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.YES
                )
                changeFragment2(
                    DeviceAttachedExistingAccountFragment.newInstance(redactedEmail),
                    "device_attached_existing_account"
                )
            }

        view.findViewById<View>(R.id.device_already_attached_email_unknown_button)
            .setOnClickListener {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NO
                )
                navigateNext()
            }

        observeHasCamera()
    }

    private fun observeHasCamera() {
        // The observer is bound to viewLifecycleOwner, so it stops once the view is destroyed. A
        // true value opens the camera screen, and false continues exactly like the "unknown"
        // button.
        bleSetupViewModel.hubAboutLoaded.observe(viewLifecycleOwner) { hasCamera ->
            if (hasCamera) {
                changeFragment2(
                    OpenCameraFragment.newInstance(hasCamera),
                    "setup_wgdo_open_camera"
                )
            } else {
                navigateNext()
            }
        }
    }

    private fun navigateNext() {
        val deviceType = bleSetupViewModel.deviceType
        val scanType = wifiViewModel.scanMode
        // "smarthub", "hub" and "chub" share the hub tracker. Any other type yields null, so run
        // is skipped and no serial number is recorded.
        when (deviceType) {
            "smarthub",
            "hub",
            "chub" -> {
                analyticsTracker.hubSetupTracker
            }
            "wifigdogateway" -> {
                analyticsTracker.wgdoSetupTracker
            }
            "wifirjo" -> {
                analyticsTracker.wrjoSetupTracker
            }
            else -> null
        }?.run {
            setSerialNumber2(bleSetupViewModel.serialNumber)
            finishDiscovery()
        }
        // Open dialogs are dismissed before any screen change.
        baseActivity?.messageHelper?.dismissAllDialogs()

        // The branches are checked in order, so Tend camera scan mode wins even when deviceType is
        // null. For example, scanMode TEND_CAMERAS with deviceType "hub" still opens the camera
        // network list rather than the "hub" group list.
        val fragment = when {
            scanType == WiFiSetupViewModel.ScanMode.TEND_CAMERAS ->
                WifiChooseNetworkFragment.newInstance(scanType)

            // The run block returns from navigateNext after switching, so the final
            // changeFragment2 below does not run a second time.
            deviceType.isNullOrEmpty() ->
                changeFragment2(
                    WhatYouNeedFragment(),
                    "setup_get_started"
                ).run { return }

            else -> WifiChooseNetworkFragment.newInstanceForGroup(deviceType)
        }

        changeFragment2(
            fragment,
            "wifi_select_network"
        )
    }
}
