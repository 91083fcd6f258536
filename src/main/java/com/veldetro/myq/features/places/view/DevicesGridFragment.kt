/*
 * Shows one device, plus a second device found through it, as cards in a single-column grid, and
 * keeps the list current while the fragment is resumed. onResume registers with the device API and
 * the Bluetooth manager and rebuilds the list. After that, onDevicesChanged reloads the list,
 * while onDeviceStateChanged only redraws the existing rows. The adapter is rebuilt whenever the
 * number of devices changes, so the card style follows the list size. onPause unregisters both
 * listeners and stops the adapter's pending timer.
 */
package com.veldetro.myq.features.places.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceListAdapter3
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.DoorDevice

class DevicesGridFragment : Fragment(), DeviceRepository.DeviceListener, BluetoothDeviceManager.DeviceStateListener {

    private lateinit var mActivity: HomeTabsActivity
    private var recyclerView: RecyclerView? = null
    private lateinit var mDeviceSerial: String
    private lateinit var devices: List<Device2>
    private var deviceCount: Int = 0
    private var container: ViewGroup? = null
    private lateinit var mDeviceAdapter: DeviceListAdapter3
    private val api = ApiRegistry.getDeviceApi()

    /**
     * Builds the list from the serial passed in the arguments. For a door device, the device found
     * under the door's deviceSerial is put first, so a door with a match gives [match, door]. An
     * unknown serial gives an empty list.
     */
    private fun loadDevices(deviceSerial: String): List<Device2> {
        val device = Device2.findById(deviceSerial)
        val devices = ArrayList<Device2>()
        if (device != null) {
            devices.add(device)
        }
        if (device?.isDoorDevice == true) {
            // lets try to pull the gateway in as well
            val gatewaySerial = (device as DoorDevice).deviceSerial
            val gatewayDevice = ApiRegistry.getDeviceApi().findDeviceBySerial(gatewaySerial)
            if (gatewayDevice != null) {
                devices.add(0, gatewayDevice)
            }
        }
        return devices
    }

    private fun refreshDevices() {
        devices = loadDevices(deviceSerial = mDeviceSerial)
        for (device in devices) {
            Logger.debugObject(this, device.toString())
        }

        // deviceCount starts at 0, so the first refresh with one device (0 != 1) replaces the
        // adapter made in onCreateView. An empty list (0 == 0) keeps that first adapter.
        if (deviceCount != devices.size) {
            // the devices list has changed
            val style = if (devices.size > 1) 13 else 11

            deviceCount = devices.size

            // create the new adapter
            mDeviceAdapter = DeviceListAdapter3(mActivity, style)
            recyclerView?.adapter = mDeviceAdapter
        }

        // Runs on every refresh, whether or not the adapter was replaced, so a newly created
        // adapter also receives the list.
        mDeviceAdapter.submitList(devices)
        DeviceTypes.updateDeviceTypes(devices)
    }

    override fun onDevicesChanged() {
        refreshDevices()
    }

    override fun onDeviceStateChanged(devId: String?, state: DoorState, devSerial: String?, deviceScan: no.nordicsemi.android.support.v18.scanner.ScanResult?) {
        // Redraws every row from the list the adapter already holds; the list itself is only
        // reloaded in refreshDevices.
        mDeviceAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getActivity() as HomeTabsActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.devices_grid_view, container, false)

        this.container = container

        arguments?.let {
            // A missing key stores an empty string; when there are no arguments at all,
            // mDeviceSerial is not assigned here.
            mDeviceSerial = it.getString("deviceSerial") ?: ""
        }

        recyclerView = view.findViewById(R.id.devices_view)

        recyclerView?.apply {
            layoutManager = GridLayoutManager(this@DevicesGridFragment.context,  1)
        }

        // Starts with the single-device style; the first refresh then picks the style from the
        // actual list size.
        mDeviceAdapter = DeviceListAdapter3(mActivity, 11)
        recyclerView?.adapter = mDeviceAdapter

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        api.removeDeviceData(this)
        MyQTools.bluetoothDeviceManager.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onPause() {
        super.onPause()
        api.removeDeviceData(this)
        MyQTools.bluetoothDeviceManager.removeListener(this)
        // Stops the pending timer of the adapter currently held in mDeviceAdapter.
        mDeviceAdapter.cancelPendingTimer()
        api.resetState()
    }

    override fun onResume() {
        super.onResume()

        MyQTools.bluetoothDeviceManager.addListener(this)
        // Reloads before asking the API for new data, so the cards first show what findById
        // already returns; later updates arrive through onDevicesChanged.
        refreshDevices()
        api.setAutoRefresh(true)
        api.resetState()
        api.updateDeviceData(this)
        MyQTools.bluetoothDeviceManager.addListener(this)
        // Copies the activity's stream flag into the shared DeviceCardPresenter field each time
        // the fragment resumes.
        DeviceCardPresenter.streamStarted = mActivity.isStreamStarted()
    }
}
