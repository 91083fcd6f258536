/*
 * Shows all non-gateway devices as a vertical list inside the multi-user base fragment, with a
 * progress bar, an empty-state view and a view-selector menu item. onResume subscribes to
 * repository data, reconnects the device API's state updates, listens to Bluetooth, loads the list
 * and then sets which views are visible. onPause undoes each of these and resets the API state.
 * loadDevices fills the adapter and refreshDeviceView picks the layout; repository changes run
 * both, in that order.
 */
package com.veldetro.myq.features.places.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.adapter.DeviceListAdapter2;
import com.veldetro.myq.features.multiuser.MultiUserBaseFragment;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.view.ViewUtils;

import java.util.List;

import myq.sdk.ApiRegistry;
import myq.sdk.common.DoorState;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.device_data.DeviceRepository;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.DeviceApi;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DevicesListFragment extends MultiUserBaseFragment implements DeviceRepository.DeviceListener, BluetoothDeviceManager.DeviceStateListener {
	private final AnalyticsApi analytics = ApiRegistry.trackerApi;
	private final DeviceApi apiClient = ApiRegistry.getDeviceApi();
	private HomeTabsActivity activity;
	private List<Device2> devices;
	private DeviceListAdapter2 adapter;

	private void loadDevices() {

		// The list is fetched afresh on each call; a null or empty result is still submitted so
		// that the adapter clears.
		devices = ApiRegistry.getDeviceApi().getNonGatewayDevicesForListView();
		if (devices == null || devices.isEmpty()) {
			// While nothing is loaded, the spinner is shown and inProgress is set, but only when
			// the view exists and is visible.
			if (isVisible() && getView() != null) {
				inProgress.setValue(Boolean.TRUE);
				ViewUtils.showView(getView(), R.id.place_progressBar);
			}

		} else {
			DeviceTypes.updateDeviceTypes(devices);

		}

		adapter.submitList(devices);
	}

	/**
	 * Picks one of three layouts: the spinner while the API has not loaded, the empty container
	 * when it has loaded with no devices, or the list with FAB and an enabled menu item otherwise.
	 * It reads devices, so loadDevices must run first.
	 */
	private void refreshDeviceView() {
		// Callbacks may arrive while the fragment is hidden or its view is gone; nothing is
		// touched then.
		if (!isVisible() || getView() == null)
			return;

		updateFabVisibility();

		if (apiClient.isLoaded()) {
			inProgress.setValue(Boolean.FALSE);

			if (devices == null || devices.isEmpty()) {
				ViewUtils.showView(getView(), R.id.empty_devices_container);
				ViewUtils.hideView(getView(), R.id.devices_view);
				setCurrentView(getView());

			} else {
				ViewUtils.hideView(getView(), R.id.empty_devices_container);
				ViewUtils.hideView(getView(), R.id.place_progressBar);
				ViewUtils.showView(getView(), R.id.devices_container);
				ViewUtils.showView(getView(), R.id.devices_view);

				showFabOnly(getView());

				updateMenuItemEnabled(true);
			}
		} else {
			inProgress.setValue(Boolean.TRUE);
			ViewUtils.showView(getView(), R.id.place_progressBar);
			ViewUtils.hideView(getView(), R.id.empty_devices_container);
			ViewUtils.hideView(getView(), R.id.devices_view);
		}


	}

	@Override
	protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
		return AnalyticsEvents.AnalyticsScreen.DEVICES_HOME;
	}

	@Override
	protected int getMenuResId() {
		return R.menu.menu_listview;
	}

	@Override
	protected MenuItem getToggleMenuItem() {
		return optionsMenu.findItem(R.id.dashboard_menu_item_view_selector);
	}

	@Override
	public void onDeviceStateChanged(String device, DoorState newState, String userIdName, ScanResult scanResult) {
		// Bluetooth state changes redraw the layout only; the device list is not reloaded.
		refreshDeviceView();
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
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The list layout is added through the base class rather than inflated here.
		addBannerLayout(R.layout.devices_list_view);

		// Add menu
		setHasOptionsMenu(true);
		setMenuVisibility(true);
		// Invalidating makes the activity rebuild its menu so that this fragment's items appear.
		activity.invalidateOptionsMenu();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the view-selector item is handled; returning false lets normal menu handling go on
		// for other items.
		if (item.getItemId() == R.id.dashboard_menu_item_view_selector) {
			analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.VIEW_SELECTOR);
			activity.showViewSelector();
			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// turn off UI notifications
		apiClient.removeDeviceData(this);

		// stop listening for state updates
		apiClient.disconnect();

		// stop listening for Bluetooth device state changes
		MyQTools.getBluetoothDeviceManager().removeListener(this);

		// cancel pending adapter actions
		if (adapter != null)
			adapter.cancelPendingAction();

		// API state is reset on both pause and resume.
		apiClient.resetState();
	}

	@Override
	public void onResume() {
		super.onResume();
		clearTitles();

		// turn on UI notifications
		apiClient.updateDeviceData(this);

		// start listening for state updates
		apiClient.reconnect();

		// listen for Bluetooth device state changes
		MyQTools.getBluetoothDeviceManager().addListener(this);

		// Loads before refreshDeviceView, which decides visibility from the devices just loaded.
		loadDevices();

		refreshDeviceView();
		updateFabVisibility();

		apiClient.setAutoRefresh(true);
		apiClient.resetState();

		// Copies the activity's stream flag into a static field on DeviceCardPresenter, shared by
		// every card.
		DeviceCardPresenter.streamStarted = activity.isStreamStarted();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		RecyclerView recyclerView = v.findViewById(R.id.devices_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Created in onViewCreated, which runs before onResume, so loadDevices finds the adapter
		// set.
		adapter = new DeviceListAdapter2(activity, 13);
		recyclerView.setAdapter(adapter);
	}

	/*---------------------------------------------------------*/
	/* DeviceListener
	/*---------------------------------------------------------*/

	@Override
	public void onDevicesChanged() {
		loadDevices();
		refreshDeviceView();
	}

	@Override
	public void setDevicesLoading(Boolean isLoading) {
		// Only the progress bar is toggled, and nothing happens while the fragment is hidden or
		// has no view.
		if (isVisible() && getView() != null) {
			if (isLoading) {
				ViewUtils.showView(getView(), R.id.place_progressBar);
			} else {
				ViewUtils.hideView(getView(), R.id.place_progressBar);
			}
		}
	}

}
