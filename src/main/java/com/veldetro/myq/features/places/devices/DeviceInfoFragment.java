/*
 * Shows a device details screen on top of EditGatewayNameFragment, with the serial number hidden
 * and the name taken from the shared state. If deviceId is null or finds no device, the host
 * activity is finished. Otherwise an Edit Program button appears only for VGDO devices and the
 * delete button is hidden for cameras. Delete asks for confirmation through DeviceRemover and goes
 * back via backAction. Keyboard events hide and restore the button bar.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.dialog.DeviceRemover;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.EditGatewayNameFragment;
import com.veldetro.myq.view.ViewUtils;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.AnalyticsApi;

public class DeviceInfoFragment extends EditGatewayNameFragment implements ViewUtils.KeyboardListener {

    private final AnalyticsApi api = ApiRegistry.trackerApi;
    /**
     * Built once in the constructor so every confirmation gets the same Runnable.
     */
    private final Runnable backAction;

    public DeviceInfoFragment () {
        this.backAction = this::goBack;
    }

    private void goBack() {
        // Does nothing when the fragment is no longer attached, so a late callback cannot throw.
        if(getActivity() != null) getActivity().onBackPressed();
    }

    /** logs the delete event and asks for confirmation before removing the device */
    private void deleteDevice(View v) {
        // The event is logged before the dialog appears, so it is recorded even if the user
        // cancels.
        api.logSimpleEvent(AnalyticsCategory.DEVICE_MANAGEMENT, AnalyticsAction.DELETE_EPD);
        new DeviceRemover().confirmRemoveDevice(getActivity(), backAction,-1);
    }



    /** handles the edit program button. */
    private static void openEditProgram(BaseActivity activity, View v) {
        ((AddDeviceActivity)activity).showSensorQuestions();
    }

    @Override
    protected AnalyticsScreen getAnalyticsScreen() {
        return AnalyticsScreen.DEVICE_MANAGEMENT_DEVICE_DETAILS;
    }

    @Override
    public String getDeviceName() {
        // The shown name is the second shared state value, not a field read from the device.
        return MyQTools.getState().getSecond();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflator, container, savedInstanceState);
        final BaseActivity activity = getBaseActivity();

        // common views
        Button editButton;

        // The serial number view from the parent layout is always hidden on this screen.
        v.findViewById(R.id.gateway_serial_number).setVisibility(View.GONE);

        // set title
        activity.setTitle(R.string.DeviceInfoNavLabel);
        // Registers this fragment so onKeyboardShown and onKeyboardHidden drive the button bar.
        ViewUtils.observeKeyboard(v, this);

        // init views
        editButton = v.findViewById(R.id.button_device_edit_program_opener);
        // Starts hidden; only the VGDO check below reveals it.
        editButton.setVisibility(View.GONE);

        // setup text
        ((TextView) v.findViewById(R.id.label)).setText(getString(R.string.DeviceName));

        // Returns before any listeners are set, so an unknown device leaves nothing clickable.
        if(deviceId == null || Device2.findById(deviceId) == null) {
            // We aren't sure what device this really is, go back
            activity.finish();
            return v;
        }
        // Looks the device up again and compares its type with VGDO.
        if(deviceId != null && Device2.findById(deviceId).getDeviceType2()== DeviceType3.VGDO) {
            // valid Edit Program device
            editButton.setVisibility(View.VISIBLE);
        }


        TextView deleteButton = v.findViewById(R.id.button_delete_device);

        // Delete is hidden for cameras.
        ViewUtils.setVisible(deleteButton, !DeviceProperties.isCamera(Device2.findById(deviceId)));
        // set listeners
        deleteButton.setOnClickListener(this::deleteDevice);
        // openEditProgram casts the activity to AddDeviceActivity, so the button only works in
        // that host.
        editButton.setOnClickListener(view -> openEditProgram(activity, view));

        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);

        // return
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the same confirmation as the delete button, but without logging the analytics
        // event.
        if (item.getItemId() == R.id.delete_device) {
            new DeviceRemover().confirmRemoveDevice(getActivity(), backAction,-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, including any the parent added, after super has prepared the menu.
        menu.clear();
    }

    @Override
    public void onKeyboardShown() {
        // Hides the button bar while the keyboard is up; onKeyboardHidden shows it again.
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        buttonBar.setVisibility(View.VISIBLE);
    }

}
