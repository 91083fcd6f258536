/*
 * Shows one gateway: its editable name, its serial number, the devices listed under it, and rows
 * for adding a device and changing Wi-Fi. The gateway is looked up in onViewCreated from the id
 * given by setDeviceId, and most handlers act on that cached Device2. The list is rebuilt in
 * onStart and again after each device removal through refreshCallback. Tapping or long-pressing a
 * row first stores that device's label in MyQTools state, then opens lock details, the rename
 * screen or a delete prompt. Save sends a rename for the gateway id and returns to the previous
 * screen once it succeeds. Deleting the gateway runs deleteCallback. The host must be a
 * GatewayActivity, because the fragment casts getActivity() to it.
 */
package com.veldetro.myq.features.places;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.adapter.ResourceItemAdapter;
import com.veldetro.myq.veldetro.databinding.GatewayInfoBinding;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.dialog.DeviceRemover;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.view.ViewUtils;

import java.util.List;
import java.util.Objects;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.communication.common.CommandResult;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.DeviceApi;
import myq.sdk.internal.api.tracker.other.SetupEventTracker;

/**
 * A gateway info screen with list of all devices attached to the gateway.
 *
 */
public class GatewayInfoFragment extends ListFragment {

    /**
     * The fields below stay null until the lifecycle fills them: binding from onCreateView, device
     * and activity from onViewCreated, deviceList and adapter from refreshDeviceList.
     */
    private final AnalyticsApi tracker = ApiRegistry.trackerApi;
    private ResourceItemAdapter adapter;
    private String deviceId;
    private List<Device2> deviceList;
    private DeviceRenamer commandSender;
    private GatewayInfoBinding binding;
    private Device2 device;
    private GatewayActivity activity;

    public GatewayInfoFragment() {
        // Both callbacks are built once per instance and passed to DeviceRemover dialogs, so a
        // confirmed removal calls back into this fragment.
        deleteCallback = () -> onDeleteConfirmed();
        refreshCallback = () -> refreshDeviceList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires a GatewayActivity host; openAddDevice, openChangeName and
        // getMessageHelper are called on it later.
        activity = (GatewayActivity) getActivity();
        commandSender = new DeviceRenamer();
        // These list setups run before the device lookup, so the context menu and list are live
        // even when the gateway is not found.
        registerForContextMenu(binding.listView);
        binding.listView.setFocusable(false);
        DeviceApi deviceApi = ApiRegistry.getDeviceApi();
        // The gateway is the one named by setDeviceId. If there is no such device, everything
        // below is skipped, including the save listener and the options menu.
        device = deviceApi.findDeviceBySerial(deviceId);
        if (device == null) {
            return;
        }
        // VKP gateways lose the add-new header and title. INVISIBLE keeps the
        // content's layout space, unlike GONE.
        if (DeviceProperties.isGatewayVkp(device)) {
            binding.headerInclude.getRoot().setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);
            binding.scrollContainer.setVisibility(View.INVISIBLE);
        } else {
            binding.headerInclude.getRoot().setOnClickListener(this::onAddNewClicked);
            binding.headerInclude.getRoot().setVisibility(View.VISIBLE);
            binding.headerInclude.listLabel.setText(R.string.add_new);
            binding.headerInclude.listLabel.setTextColor(ContextCompat.getColor(activity, R.color.myq_blue));
            binding.headerInclude.imageRightArrow.setVisibility(View.GONE);
        }
        // A blank stored name falls back to the display name, so the field is never left showing
        // an empty stored name.
        if (!TextUtils.isEmpty(device.getName())) {
            binding.inputField.setText(device.getName());
        } else {
            binding.inputField.setText(device.getDisplayName(getContext()));
        }
        // The options menu is only requested once the gateway exists, which keeps the
        // delete-gateway item hidden otherwise.
        setHasOptionsMenu(true);
        binding.deviceInclude.actionButton.setText(R.string.Save);
        binding.deviceInclude.actionButton.setOnClickListener(this::onSaveClicked);
        // The footer row is only wired up for gateway kinds that support a Wi-Fi change; for
        // others it keeps whatever visibility the layout gives it.
        if (hasWifiSettings()) {
            setupWifiSettingsRow();
        }
    }

    private void setupWifiSettingsRow() {
        binding.footerInclude.getRoot().setOnClickListener(this::onChangeWifiClicked);
        binding.footerInclude.listLabel.setText(R.string.change_wifi_settings);
        binding.footerInclude.listLabel.setTextColor(ContextCompat.getColor(activity, R.color.myq_blue));
        binding.footerInclude.imageRightArrow.setVisibility(View.GONE);
        binding.footerInclude.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Any one matching kind is enough. The VKP check uses the id string, while the others use the
     * looked-up Device2.
     */
    private boolean hasWifiSettings() {
        return DeviceProperties.isSmartHubGateway(device)
                || DeviceProperties.isGatewayHub(device)
                || DeviceProperties.isWgdoGateway(device)
                || DeviceProperties.isRjoGateway(device)
                || MyQUtils.isVkpGatewayDevice(deviceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached later by the ListFragment machinery, so the binding's root is what this
        // fragment shows.
        binding = GatewayInfoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the old views are not held after the view is destroyed; handlers that use
        // binding must only run while the view exists.
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list and serial number are re-read each time the screen
        // becomes visible again.
        refreshDeviceList();
        showHubName();

        activity.setTitle(MyQUtils.identity(R.string.Hub_Info));
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.logScreenView(requireActivity(),
                AnalyticsEvents.AnalyticsScreen.DEVICE_MANAGEMENT_HUB_DETAILS.getValue(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any loading spinner or prompt from this screen when the user leaves it.
        activity.getMessageHelper().dismissAllDialogs();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added by the host or an earlier call, so the gateway menu is
        // never inflated twice.
        menu.clear();
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.gateway_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_gateway) {
            tracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.DELETE_HUB);
            NetworkHelper networkHelper = NetworkHelper.getInstance();
            // The confirm dialog only appears when the network check passes. The item counts as
            // handled either way, since the helper prompts on failure.
            if (networkHelper.checkNetworkAndPrompt(getActivity(), true)) {
                new DeviceRemover().confirmRemoveHub(getActivity(), deleteCallback);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The label is stored first so the next screen can find which device was picked; lock rows
        // pass the label straight to their details screen.
        selectDevice(position);
        Device2 device = deviceList.get(position);
        if (DeviceProperties.isLockDevice(device)) {
            DeviceTypes.openDeviceDetails(activity, device.getLabel());
        } else {
            //Open change name page
            activity.openChangeName();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity.getMenuInflater().inflate(R.menu.device_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The row is selected before the item id is checked, so even non-delete items update the
        // stored label.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        selectDevice(info.position);
        if (item.getItemId() == R.id.delete_device) {
            confirmDeleteDevice(new DeviceRemover(), deviceList.get(info.position));
            return true;
        }
        return false;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private void refreshDeviceList() {
        // A null or empty id leaves the list and adapter untouched.
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceApi deviceApi = ApiRegistry.getDeviceApi();
            deviceList = deviceApi.filterDevicesByType(deviceId);
            // The adapter is created on the first call only; later calls, including those from
            // refreshCallback, swap in the new items.
            if (adapter == null) {
                adapter = new ResourceItemAdapter(getActivity(),
                        R.layout.list_item_row, R.id.item_title, deviceList);
                setListAdapter(adapter);
            } else {
                adapter.replaceItems(deviceList);
            }
        }
    }

    private void selectDevice(int pos) {
        // Throws for a position outside deviceList; callers pass positions from the list the
        // adapter was built with.
        Device2 device = deviceList.get(pos);
        if (device != null) {
            MyQTools.getState().setSecond(device.getLabel());
        }
    }

    private void confirmDeleteDevice(DeviceRemover deviceRemover, Device2 device) {
        // Lock-category devices are assumed to be LockDevice instances. Any other type throws
        // ClassCastException.
        if (DeviceProperties.isLockDevice(device)) {
            showDeleteDialog(deviceRemover, ((LockDevice) device));
        } else {
            // Non-lock devices use the generic remover with -1 as its last argument and refresh
            // the list once the removal completes.
            deviceRemover.confirmRemoveDevice(getActivity(), refreshCallback, -1);
        }
    }

    private void showDeleteDialog(DeviceRemover device, LockDevice lockDevice) {
        // The manufacturer must match "yale" exactly, case included, to get the lock-and-module
        // removal prompt.
        if ("yale".equals(lockDevice.getManufacturer())) {
            device.confirmRemoveLockAndModule(requireActivity(), refreshCallback);
        } else {
            device.confirmRemoveLock(requireActivity(), refreshCallback);
        }
    }

    private void showHubName() {
        if (device != null) {
            // Displays the gateway's serial number in the hint text under the name field.
            ViewUtils.setGatewaySerialNumber(activity, binding.hintText, device.getSerialNumber());
        }
    }

    /**
     * The gateway's id, which is what the rename command receives.
     */
    private String getAccountId() {
        return deviceId;
    }

    private void onAddNewClicked(View view) {
        // Records the analytics event before leaving, then opens the add-device screen in
        // AddDeviceActivity.
        tracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT,
                AnalyticsEvents.AnalyticsAction.ADD_NEW_EPD);
        activity.openAddDevice();
    }

    private void onChangeWifiClicked(View view) {
        if (device == null) {
            return;
        }
        tracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_MANAGEMENT,
                AnalyticsEvents.AnalyticsAction.CHANGE_WIFI_SETTINGS);
        // Each branch below picks a setup request tag and a device type string, and both go to
        // SetupDeviceActivity.
        String tag;
        String deviceType;
        // The first match wins. For example, a device that is both a wgdo and an rjo gateway
        // takes the wgdo flow.
        if (DeviceProperties.isWgdoGateway(device)) {
            tag = "wgdo_change_wifi_settings";
            deviceType = "wifigdogateway";
        } else if(DeviceProperties.isRjoGateway(device)) {
            tag = "rjo_change_wifi_settings";
            deviceType = "wifirjo";
        } else if (MyQUtils.isChubDevice(deviceId)) {
            tag = "smart_reset_wifi_instruction";
            deviceType = "chub";
        } else if (DeviceProperties.isSmartHubGateway(device) || DeviceProperties.isGatewayHub(device)) {
            tag = "smart_hub_choose_led_color";
            deviceType = "smarthub";
        } else if (MyQUtils.isVkpGatewayDevice(deviceId)) {
            tag = "vkp_change_wifi_settings";
            deviceType = "vkpgateway";
        } else {
            // A gateway that matches no branch gets only the analytics event and no setup screen.
            return;
        }
        launchWifiSetup(tag, deviceType);
    }

    private void launchWifiSetup(String requestTag, String deviceType) {
        // Stays null when the gateway was not found, and is then passed to the setup tracker as
        // is.
        String serialNumber = null;
        if (device != null) {
            serialNumber = device.getSerialNumber();
        }

        SetupEventTracker setupTracker;
        // Chooses the analytics setup tracker for the flow and records which device it belongs to.
        // Both smart-hub tags share the hub tracker, and any other tag sets no tracker.
        switch (requestTag) {
            case "vkp_change_wifi_settings":
                setupTracker = tracker.getVideoKeypadSetupTracker();
                setupTracker.setDeviceId(serialNumber);
                break;

            case "wgdo_change_wifi_settings":
                setupTracker = tracker.getWgdoSetupTracker();
                setupTracker.setDeviceId(serialNumber);
                break;

            case "rjo_change_wifi_settings":
                setupTracker = tracker.getWrjoSetupTracker();
                setupTracker.setDeviceId(serialNumber);
                break;

            case "smart_hub_choose_led_color":
            case "smart_reset_wifi_instruction":
                setupTracker = tracker.getHubSetupTracker();
                setupTracker.setDeviceId(serialNumber);
                break;

            default:
                break;
        }

        // The "update_wifi_settings" flag tells SetupDeviceActivity this is a Wi-Fi change for an
        // existing device, and "device_id" carries this fragment's id.
        Intent intent = new Intent(activity, SetupDeviceActivity.class);
        intent.putExtra("request_tag", requestTag);
        intent.putExtra("device_ssid", MyQUtils.getDeviceDisplayName(deviceId));
        intent.putExtra("device_type", deviceType);
        intent.putExtra("update_wifi_settings", true);
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
    }

    private void onSaveClicked(View view) {
        GatewayActivity activity = (GatewayActivity) getActivity();
        // The network prompt runs first and also covers a missing host, so nothing is sent offline
        // or after detaching.
        if (NetworkHelper.getInstance().checkNetworkAndPrompt(activity, true) && activity != null) {
            // Surrounding spaces are trimmed before both the empty check and the comparison, so "
            // " is rejected as empty.
            String newName = binding.inputField.getText().toString().trim();
            if (newName.isEmpty()) {
                activity.getMessageHelper().showToast(getString(R.string.EmptyDeviceNameErrorMessage));
                return;
            }

            // Nothing to save when the device is unknown or the name is unchanged
            boolean needToUpdate = device != null
                    && !Objects.equals(device.getName(), newName);

            // For example, a stored name "Garage Hub" and an input of " Garage Hub " trim to equal
            // strings, so no command is sent and the screen closes.
            if (!needToUpdate) {
                activity.onBackPressed();
                return;
            }

            // The spinner stays up until onNameSaved dismisses it in the rename callback.
            activity.getMessageHelper().showLoading();
            commandSender.rename(getAccountId(), newName, (result) -> onNameSaved(activity, result));
        }
    }

    private void onNameSaved(GatewayActivity activity, CommandResult result) {
        // Dismissed first so the spinner never outlives the result.
        activity.getMessageHelper().dismissAllDialogs();
        if (result.isSuccess()) {
            activity.getMessageHelper().showContextToast(activity, activity.getString(R.string.GenericSaveMessage));
            activity.onBackPressed();
        } else {
            // Retryable failures show the message from the result; all other failures show the
            // generic update-failed text.
            boolean isRetryable = result.isRetryable();
            DialogHelper2 dialogHelper = activity.getMessageHelper();
            if (isRetryable) {
                dialogHelper.showToast(result.getMessage());
            } else {
                dialogHelper.showToastRes(R.string.DeviceUpdateFailed);
            }
        }
    }

    private void onDeleteConfirmed() {
        // A null activity means the fragment is already detached, so the confirmed delete leaves
        // the screen as it is.
        ComponentActivity currentActivity = getActivity();
        if (currentActivity != null) {
            // VKP gateways in a BaseActivity host show reset instructions instead of
            // going back. The tag matches GatewayActivity's "vkp_hard_reset_on_delete" case.
            if (device != null && DeviceProperties.isGatewayVkp(device)
                    && currentActivity instanceof BaseActivity) {
                ((BaseActivity) currentActivity).replaceAnimFragment(
                        new com.veldetro.myq.features.setup.motorpairing.VkpResetInstructionsFragment(),
                        "vkp_hard_reset_on_delete");
            } else {
                currentActivity.onBackPressed();
            }
        }
    }

    /**
     * Assigned in the constructor; Java allows final fields declared after it because they are set
     * before the constructor returns.
     */
    private final Runnable deleteCallback;
    private final Runnable refreshCallback;
}
