/*
 * Shows the devices that a BLE or Wi-Fi scan discovered and lets the user pick one to set up.
 * newInstance packs the scan mode and message into arguments, which onCreate reads after getting
 * both view models from the host activity. onViewCreated fills the list, wires pull-to-refresh and
 * the "add different device" link, then observes view-model events that refill the list or move to
 * the connecting screen. Each action checks bleSetupViewModel.isBleSetup() to choose the BLE or
 * the Wi-Fi path. The devices list is the object handed to the adapter, so it is refilled in
 * place.
 */
package com.veldetro.myq.features.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.ListFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceTypeAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.wifi.ConnectingToDeviceFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.model.CameraDevice
import com.veldetro.myq.view.ViewUtils

import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SelectDiscoveredDeviceFragment : ListFragment(), View.OnClickListener
{
    private lateinit var adapter: DeviceTypeAdapter
    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    // Same list object given to the adapter in onCreateView; refreshDeviceList clears and refills
    // it rather than assigning a new list.
    private var devices: MutableList<CameraDevice?> = mutableListOf()
    private var hostActivity: SetupBaseActivity? = null
    private var deviceType: String? = null
    // Scan mode passed to wifiViewModel on pull-to-refresh; replaced in onCreate by the enum
    // ordinal stored in the arguments.
    private var selectedDeviceType: WiFiSetupViewModel.ScanMode = WiFiSetupViewModel.ScanMode.MYQ_HUBS
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    // String resource shown above the list; defaults to the generic message unless the arguments
    // carry another id.
    private var discoveredMessageId: Int = R.string.we_discovered_device

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        hostActivity = activity as SetupBaseActivity?

        hostActivity?.let()
        {
                host ->
            wifiViewModel = SetupDeviceActivity.obtainViewModel(host)
            bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(host)
        }

        deviceType = wifiViewModel.getProvisioningType()

        arguments?.let()
        {
            // If arguments exist but lack this key, getInt returns 0 and the first ScanMode
            // constant is used; an ordinal beyond the enum size would throw.
            val mode = it.getInt(DEVICE_TYPES_KEY)
            selectedDeviceType = WiFiSetupViewModel.ScanMode.values()[mode]
        }

        // newInstance may store a null message id; Bundle.getInt returns the default for a missing
        // or null value, so the generic message is kept.
        discoveredMessageId = arguments?.getInt(DISCOVERED_MESSAGE_KEY, discoveredMessageId) ?: discoveredMessageId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.setup_select_discovered_device, container, false)

        hostActivity?.apply()
        {
            showActionBar(true)
            setCustomTitle(getString(R.string.Discovered))
            showHomeUpButton(true)
        }

        view.findViewById<TextView>(R.id.text_discovered_message).setText(discoveredMessageId)

        hostActivity?.let()
        {
            adapter = DeviceTypeAdapter(it, R.layout.setup_discovered_device_item, R.id.text_device_label, devices)
        }

        listAdapter = adapter

        return view
    }

    private fun observeViewModels()
    {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; scan
        // completion, BLE timeout and received device info all refill the list.
        wifiViewModel.scanDoneEvent.observe(viewLifecycleOwner)
        {
            refreshDeviceList()
        }

        bleSetupViewModel.scanTimeoutSignal.observe(viewLifecycleOwner)
        {
            refreshDeviceList()
        }

        // Once the Wi-Fi network joined in onListItemClick is available, the flow moves on to the
        // connecting screen.
        wifiViewModel.networkAvailableEvent.observe(viewLifecycleOwner)
        {
            hostActivity?.changeFragment(ConnectingToDeviceFragment(), "setup_connecting_device")
        }

        bleSetupViewModel.deviceInfoReceived.observe(viewLifecycleOwner)
        {
            refreshDeviceList()
        }

        bleSetupViewModel.bluetoothOffSignal.observe(viewLifecycleOwner)
        {
            hostActivity?.messageHelper?.showPositiveDialogWithFormat(
                R.string.enable_bluetooth,
                R.string.ble_must_be_turned_on,
                R.string.Turn_On,
                { _, _ ->
                    hostActivity?.requestBluetoothService {
                        // After Bluetooth is turned on, open dialogs are closed and the BLE
                        // connection restarts.
                        hostActivity?.messageHelper?.dismissAllDialogs()
                        bleSetupViewModel.restartConnect()
                    }
                }
            )
        }
    }

    override fun onResume()
    {
        super.onResume()

        trackDiscoveredEvent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Measure the refresh layout ahead of its first layout pass
        requireView()
            .findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .measure(16777215, 16)

        // Pulling down starts a new search; the spinner is cleared again in refreshDeviceList or
        // when permission is refused.
        requireView()
            .findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setOnRefreshListener {
                startDeviceSearch()
            }

        // The link is hidden only for a "chub" provisioning type that already has a last Wi-Fi
        // SSID; every other case gets capitalised text and this fragment as click listener.
        if (isChubDevice() && hasWifiDeviceSelected())
        {
            //no 'add different device' option on WiFi CHub screen
            requireView()
                .findViewById<TextView>(ViewIds.addDifferentDeviceText)
                .visibility = View.INVISIBLE
        }
        else
        {
            requireView()
                .findViewById<TextView>(ViewIds.addDifferentDeviceText)
                .text = ViewUtils.capitalizeWords(requireActivity(), R.string.add_different_device)

            requireView()
                .findViewById<TextView>(ViewIds.addDifferentDeviceText)
                .setOnClickListener(this)
        }

        // The first fill runs here instead of onCreateView because refreshDeviceList calls
        // requireView.
        refreshDeviceList()

        observeViewModels()
    }

    override fun onStop()
    {
        super.onStop()

        // Stops any BLE scan while the screen is not visible.
        bleSetupViewModel.stopScan()
    }

    private fun isChubDevice(): Boolean
    {
        return deviceType == "chub"
    }

    private fun hasWifiDeviceSelected(): Boolean
    {
        return wifiViewModel.getLastSsid() != null
    }

    private fun startDeviceSearch()
    {
        if (bleSetupViewModel.isBleSetup())
        {
            hostActivity?.ensureBluetoothFullGranted()
            {
                // Only a response of 0 restarts the BLE connection; any other value just stops the
                // refresh spinner.
                permissionResponse ->

                if (permissionResponse == 0)
                {
                    bleSetupViewModel.restartConnect()
                }
                else
                {
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }
        else
        {
            wifiViewModel.setScanModeAndScan(selectedDeviceType)
        }
    }

    private fun trackSetupSelection()
    {
        val category = AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP

        // Only "vkpgateway" gets its own action; every other type, including null, logs
        // HUB_NETWORK.
        val action = when(deviceType)
        {
            "vkpgateway" -> AnalyticsEvents.AnalyticsAction.SELECT_VKP

            else -> AnalyticsEvents.AnalyticsAction.HUB_NETWORK
        }

        analytics.logSimpleEvent(category, action)
    }

    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long)
    {
        // Rows at positions past the end of the device list are ignored.
        if (position < devices.size)
        {
            trackSetupSelection()

            //navigate to connecting to hub/hubs screen
            if (bleSetupViewModel.isBleSetup())
            {
                // BLE path: store the chosen id, start connecting and switch screens at once,
                // without waiting for an event.
                bleSetupViewModel.connectedDeviceId = devices[position]?.deviceId
                bleSetupViewModel.connectToDevice()

                hostActivity?.changeFragment(ConnectingToDeviceFragment(), "setup_connecting_device")
            }
            else
            {
                // Wi-Fi path: a device with no id sets an empty hub id; the screen changes later,
                // when networkAvailableEvent fires.
                wifiViewModel.setHubId(devices[position]?.deviceId ?: "")
                wifiViewModel.connectToNetwork(wifiViewModel.getHubId())
            }

            deviceType?.let()
            {
                // The provisioning type read in onCreate is written back for the screens that
                // follow.
                wifiViewModel.setProvisioningType(it)
            }
        }
    }

    override fun onClick(v: View)
    {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.ADD_A_DIFFERENT_DEVICE
        )

        // In BLE setup the link starts a Wi-Fi scan for the same provisioning type; otherwise it
        // opens the pro dealer setup.
        if (bleSetupViewModel.isBleSetup())
        {
            hostActivity?.changeFragment(
                SearchingWifiDeviceFragment.createWithScanType(
                    wifiViewModel.getProvisioningType(),
                    SearchingWifiDeviceFragment.ScanType.WIFI
                ),
                "setup_searching_devices"
            )
        }
        else
        {
            hostActivity?.openProDealerSetup()
        }
    }

    private fun trackDiscoveredEvent()
    {
        activity?.let()
        {
                currentActivity ->
            deviceType?.let()
            {
                // "chub" logs the same screen as "smarthub"; for any other type the else branch
                // returns from trackDiscoveredEvent, so nothing is logged.
                val screen = when (it)
                {
                    "smarthub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_DISCOVERED_HUB

                    "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_DISCOVERED_WGDO

                    "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_DISCOVERED_WRJO

                    "vkpgateway" -> AnalyticsEvents.AnalyticsScreen.VKP_SETUP_DISCOVERED_VKP

                    "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_DISCOVERED_HUB

                    else -> return
                }

                analytics.logScreenView(currentActivity, screen.value, SelectDiscoveredDeviceFragment::class.java.simpleName)
            }
        }
    }

    private fun refreshDeviceList()
    {
        // Any event that refills the list also ends a pull-to-refresh spinner.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false

        devices.clear()

        // The list source follows the current setup mode, so the same method serves BLE and Wi-Fi
        // events.
        val list =
            if (bleSetupViewModel.isBleSetup())
            {
                bleSetupViewModel.devices
            }
            else
            {
                wifiViewModel.getScanResultItems()
            }

        devices.addAll(list)

        // When a refresh finds no devices, the adapter is told the list changed and the screen
        // steps back.
        if (devices.isEmpty())
        {
            adapter.notifyDataSetChanged()
            hostActivity?.onBackPressed()
        }
        else
        {
            adapter.notifyDataSetChanged()
        }
    }

    companion object
    {
        private const val DEVICE_TYPES_KEY = "device_types"
        private const val DISCOVERED_MESSAGE_KEY = "discovered_message_id"

        // The scan mode is stored as its ordinal, so it is decoded by position in onCreate; for
        // example, the first constant is stored as 0.
        fun newInstance(typesOfDevices: WiFiSetupViewModel.ScanMode, @StringRes messageId: Int?) =
            SelectDiscoveredDeviceFragment().apply()
            {
                this.arguments = bundleOf(
                    DEVICE_TYPES_KEY to typesOfDevices.ordinal,
                    DISCOVERED_MESSAGE_KEY to messageId
                )
            }
    }
}
