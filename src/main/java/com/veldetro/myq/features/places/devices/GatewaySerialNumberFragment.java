/*
 * Reuses the DeviceInfoFragment layout to show a device serial number under the camera title, with
 * an empty options menu. The serial number comes from the device whose id is the second element of
 * MyQTools state and is written into the view on every resume. The window's soft-input mode is
 * switched to resize while the fragment runs and back to pan when it stops.
 */
package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.view.ViewUtils;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;

public class GatewaySerialNumberFragment extends DeviceInfoFragment {

    private TextView serialNumberView;
    private String serialNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The title is set before the finishing check, so it applies even when the host is
        // closing.
        getActivity().setTitle(getString(R.string.camera));
        serialNumberView = rootView.findViewById(R.id.gateway_serial_number);
        serialNumberView.setVisibility(View.VISIBLE);
        // Without a selected device the device info screen has already closed its host.
        if (getActivity().isFinishing()) return rootView;
        // The serial number is read once, when the view is created.
        serialNumber = Device2.findById(MyQTools.getState().getSecond()).getSerialNumber();
        return rootView;
    }

    /**
     * Keyboard show and hide events need no handling on this screen.
     */
    @Override
    public void onKeyboardShown() {}

    @Override
    public void onKeyboardHidden() {}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item, including any added by the parent fragment.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop: the window resizes for the keyboard while this screen runs and pans
        // once it stops.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // If onCreateView returned early because the host was finishing, serialNumber is still
        // null here.
        ViewUtils.setSerialNumber(getActivity(), serialNumberView, serialNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
