/*
 * Shows the devices of one gateway, named in the fragment arguments, as a two-column grid.
 * onCreateView builds the adapter. onResume registers for repository and Bluetooth updates and
 * loads the list, and onPause and onDestroy unregister both. Repository changes reload the list,
 * while Bluetooth state changes only redraw the existing rows.
 */
package com.veldetro.myq.features.places.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.adapter.DeviceListAdapter2;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.ArrayList;
import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.DoorState;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.device_data.DeviceRepository;
import myq.sdk.data.model.devices.DoorDevice;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.DeviceApi;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DevicesGridFragment2 extends Fragment implements DeviceRepository.DeviceListener, BluetoothDeviceManager.DeviceStateListener {
	private final DeviceApi apiClient = ApiRegistry.getDeviceApi();
	/**
	 * Read from the "GatewayId" argument; it stays null when the fragment has no arguments and is
	 * then passed to the lookup as is.
	 */
	private String gatewayId;
	private HomeTabsActivity activity;
	private List<Device2> devices;
	private DeviceListAdapter2 adapter;

	/**
	 * An unblocked lock or a camera is shown alone. Otherwise the gateway's devices are
	 * shown, with the first door's parent, found by serial, moved to the front.
	 */
	private List<Device2> devicesForGateway(String deviceId) {
		Device2 d = Device2.findById(deviceId);
		if( d != null && (DeviceProperties.isLockNotBlocked(d) || DeviceProperties.isCamera(d))) {
			List<Device2> list = new ArrayList<>();
			list.add(d);

			return list;
		}

		// Otherwise the id is used to pull the matching devices from the device API.
		List<Device2> list = ApiRegistry.getDeviceApi().filterDevicesByType(deviceId);
		for(Device2 d2 : list) {
			if (d2 instanceof DoorDevice) {
				// load parent device
				String ds = ((DoorDevice) d2).getDeviceSerial();
				Device2 primary = Device2.findById(ds);
				if( primary != null ) {
					// Only the first door whose serial resolves to a device adds a parent. The
					// break also stops the for-each right after the insert, so it never iterates
					// further over the list it just changed.
					list.add(0, primary);
					break;
				}
			}

		}

		return list;
	}

	private void loadDevices() {
		devices = devicesForGateway(gatewayId);
		Logger.debugObject(this, "Loading devices from list: ");

		// A null list leaves the adapter and the device types untouched.
		if (devices != null) {
			for (Device2 device : devices) Logger.debugObject(this, device.toString());
			adapter.submitList(devices);
			DeviceTypes.updateDeviceTypes(devices);
		}
	}

	/*---------------------------------------------------------*/
	/* Device Listener
	/*---------------------------------------------------------*/

	@Override
	public void onDeviceStateChanged(String device, DoorState newState, String userIdName, ScanResult scanResult) {
		// The list itself is not reloaded; every row rebinds to read current device state. The
		// adapter is null until onCreateView runs.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/*---------------------------------------------------------*/
	/* Android Fragment Lifecycle
	/*---------------------------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HomeTabsActivity or this cast throws.
		activity = (HomeTabsActivity) getActivity();
		devices = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.devices_grid_view, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			gatewayId = bundle.getString("GatewayId");
		}

		// Create and setup the List Adapter
		RecyclerView recyclerView = rootView.findViewById(R.id.devices_view);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		// The adapter is created here, before onResume calls loadDevices, which relies on it being
		// non-null.
		adapter = new DeviceListAdapter2(activity, 12);
		recyclerView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// turn off UI notifications
		apiClient.removeDeviceData(this);

		// stop listening for Bluetooth device state changes
		MyQTools.getBluetoothDeviceManager().removeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// turn off UI notifications
		apiClient.removeDeviceData(this);

		// stop listening for Bluetooth device state changes
		MyQTools.getBluetoothDeviceManager().removeListener(this);

		// cancel pending adapter actions
		if (adapter != null)
			adapter.cancelPendingAction();
	}

	@Override
	public void onResume() {
		super.onResume();

		// turn on UI notifications
		apiClient.updateDeviceData(this);

		// listen for Bluetooth device state changes
		MyQTools.getBluetoothDeviceManager().addListener(this);

		// The list loads on every resume, so the grid reflects changes made while paused.
		loadDevices();
	}

	@Override
	public void onDevicesChanged() {
		loadDevices();
	}

}
