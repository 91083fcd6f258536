/*
 * Lets the user name a device in the add-device flow. The device either comes from setDevice
 * before the view is built or is looked up from the second shared state value. In the first case
 * the device's label is written back to that state value, so onResult can later look it up. Saving
 * trims the text, rejects it if empty, skips the network when unchanged, and otherwise renames by
 * label through DeviceRenamer. onResult reports failures in a dialog.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.communication.common.DeviceRenamer;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.view.ViewUtils;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.communication.common.CommandResult;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.DeviceApi;

public class DeviceNameFragment extends BaseHeaderFragment implements DeviceRenamer.RenameCallback {

    private EditText nameEditText;
    /**
     * Set only when a device was given before view creation; used to test whether its gateway is a
     * hub.
     */
    private Device2 parentDevice;
    private AddDeviceActivity activity;
    /**
     * Used in onResult to look up the selected device and add the renamed one to its group.
     */
    private final DeviceApi service = ApiRegistry.getDeviceApi();
    private Device2 device;

    private void saveName() {
        ViewUtils.hideKeyboard(getActivity(), getView());
        // Trims before the checks, so "  Door  " is saved as "Door" and all-space input counts as
        // empty.
        String deviceName = nameEditText.getText().toString().trim();

        if(deviceName.isEmpty()) {
            activity.getMessageHelper().showDialogWithListener(getString(R.string.EmptyDeviceNameErrorMessage), null);
            return;
        }
        if(device != null) {
            // name unchanged, nothing to save
            if (device.getName().equals(deviceName)) {
                activity.goHomeTabsClearTop();
                return;
            }
            activity.getMessageHelper().showMessageRes(0, R.string.SavingNameLoading);
            // The rename targets the device by its label, and the result comes back to onResult.
            String majorMinorID = device.getLabel();

            new DeviceRenamer().rename(majorMinorID, deviceName, this);
        }
        else {
            // With no device there is nothing to rename, so the add failure dialog is shown.
            activity.getMessageHelper().showDialogRes(R.string.DeviceAddFailed, null);
        }
    }

    @Override
    public void onResult(CommandResult result) {
        // Hides the loading message shown before the rename, for every result.
        activity.getMessageHelper().setLoadingVisible(false);
        // Success also adds this device to the members of the device found by the selected id,
        // when there is one, before going home.
        if (result.isSuccess()) {
            Device2 device2 = service.findDeviceById(MyQTools.getState().getSecond());
            if(device2 != null) service.addDeviceToGroup(device2, device.getLabel());
            activity.goHomeTabsClearTop();

        } else if (result.isRetryable()) {

            // A retryable failure shows the message from the result; any other failure shows the
            // generic add failure text.
            activity.getMessageHelper().showDialogWithListener(result.getMessage(), null);
        }
        else {
            activity.getMessageHelper().showDialogRes(R.string.DeviceAddFailed, null);
        }
    }

    @Override
    public void onClick(View v) {
        // handle button clicks
        saveName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // set layout id(s)
        setContentLayout(R.layout.fragment_register_device_name);

        // setup views/layout
        activity = (AddDeviceActivity) getActivity();
        TextView cannotFind, enterName, success_text;

        // set nav text
        getActivity().setTitle(R.string.AddNewDeviceNavLabel);

        // init variables
        nameEditText = contentView.findViewById(R.id.edit_register_device_name);
        // setFilters replaces any filters set in the layout, leaving only the emoji filter.
        nameEditText.setFilters(new InputFilter[]{MyQUtils.EMOJI_FILTER});
        cannotFind = contentView.findViewById(R.id.smart_hub_success_text);
        enterName = contentView.findViewById(R.id.enter_name);
        success_text = contentView.findViewById(R.id.success_text);

        // This branch runs only if setDevice was called before the view was created.
        if (device != null) {
            // setup device name
            this.parentDevice = Device2.findById(device.getGatewayId());
            // The paired-opener text and the Next button appear only when the gateway is a hub
            // and the device is a garage door opener.
            if (DeviceProperties.isGatewayHub(parentDevice) && DeviceProperties.isGdo(device)) {
                showRightButton(R.string.Next);
                getActivity().setTitle(R.string.Name);

                cannotFind.setVisibility(View.VISIBLE);
                cannotFind.setText(R.string.garage_door_opener_paired_text);

                enterName.setText(R.string.enter_name);
                success_text.setGravity(Gravity.CENTER_VERTICAL);
            }

            // Pre-fills the current name, with the device description as the hint.
            nameEditText.setText(device.getName());

            nameEditText.setHint(device.getDescription(activity));
            // Stores the label as the second state value for onResult to use.
            MyQTools.getState().setSecond(device.getLabel());
        } else {
            // Without a given device, it is looked up from the second state value, parentDevice
            // stays null and the field is pre-filled with the garage door text.
            device = Device2.findById(MyQTools.getState().getSecond());
            nameEditText.setText(R.string.GarageDoor);
        }

        // setup listeners
        TextView button = contentView.findViewById(R.id.button_finish);
        // The finish button reaches saveName through onClick.
        button.setOnClickListener(this);

        return v;
    }

    /**
     * Must be called before onCreateView for the given device to be used.
     */
    public void setDevice(Device2 device) {
        this.device = device;
    }
}
