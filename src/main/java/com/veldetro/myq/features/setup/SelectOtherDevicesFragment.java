/*
 * Shows a two-column grid of other device types and opens the matching setup step when one is
 * tapped. The list comes from a DeviceTypeViewModel scoped to this fragment and is handed to the
 * adapter each time its LiveData emits. The adapter calls back with the chosen OperatorType.
 */
package com.veldetro.myq.features.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseFragment;
import com.veldetro.myq.features.qlink.QLinkActivity;
import com.veldetro.utility.helpers.Logger;

import kotlin.Unit;

public class SelectOtherDevicesFragment extends BaseFragment {

    //
    // Adapter
    //
    private final OtherDeviceAdapter otherDevicesAdapter = new OtherDeviceAdapter(this::onDeviceTypeSelected);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_select_other_devices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceTypeViewModel viewModel = ViewModelProviders.of(this).get(DeviceTypeViewModel.class);

        // Setup title
        setActionBarVisible(true);
        setCustomTitle(getString(R.string.Other_Devices));
        setHomeUpButtonVisible(true);
        RecyclerView mRecyclerView = view.findViewById(R.id.list_setup_select_other_devices);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(otherDevicesAdapter);

        // Observing with the view lifecycle owner stops updates once the view is destroyed; each
        // emitted list is passed to setItems.
        viewModel.getDeviceTypes().observe(getViewLifecycleOwner(),otherDevicesAdapter::setItems);
    }

    /**
     * Returns kotlin.Unit so the method fits the adapter's Kotlin callback type. Gate, commercial
     * and myQ types share one DeviceSetupFragment configuration, and light differs only in the
     * second argument. Q_LINK leaves this flow for a separate activity, and any other value is
     * only logged.
     */
    private Unit onDeviceTypeSelected(OperatorType viewId) {
        DeviceSetupFragment deviceTypeFragment;
        switch (viewId) {
            case GATE:
            case COMMERCIAL:
            case MYQ:
                deviceTypeFragment = DeviceSetupFragment.newInstance(false, false, false, false, false);
                changeFragment2(deviceTypeFragment, "setup_other_device");
                break;
            case LIGHT:
                deviceTypeFragment = DeviceSetupFragment.newInstance(false, true, false, false, false);
                changeFragment2(deviceTypeFragment, "setup_other_device");
                break;
            case Q_LINK:
                Intent qlinkIntent = QLinkActivity.createIntent(requireContext());
                startActivity(qlinkIntent);
                break;
            default:
                Logger.errorMessage("unsupported view id");
        }
        return Unit.INSTANCE;
    }
}
