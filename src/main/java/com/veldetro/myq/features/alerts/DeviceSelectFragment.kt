/*
 * Lists devices so the user can pick one to set up an alert for, inside a header-sequence flow.
 * The view model comes from the sequence host, and setupViewModel asks it to load the filtered
 * list. onViewCreated attaches the adapter and observes the list, and each non-null emission
 * replaces the adapter's items. Tapping a device converts it with toAlertDevice and pushes the
 * notification setup screen onto the host.
 */
package com.veldetro.myq.features.alerts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceSelectAdapter
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import kotlinx.android.synthetic.main.fragment_device_select.*
import myq.sdk.data.model.Device2

class DeviceSelectFragment : BaseHeaderSequenceFragment<DeviceSelectViewModel>() {

    companion object {
        fun newInstance(): DeviceSelectFragment {
            return DeviceSelectFragment()
        }
    }

    private fun handleDeviceSelected(device: Device2) = navigateToDevice(device)

    /**
     * Built lazily with the selection callback, so one adapter instance lasts as long as the
     * fragment, even across view recreation.
     */
    private val adapter: DeviceSelectAdapter by lazy {
        DeviceSelectAdapter(this::handleDeviceSelected)
    }

    override val viewModel: DeviceSelectViewModel by lazy {
        sequenceHost.deviceSelectViewModel
    }

    private fun navigateToDevice(device: Device2) {
        sequenceHost.pushFragment(AlertNotificationSetupFragment.newInstance(device.toAlertDevice()))
    }

    override fun setupViewModel() {
        viewModel.loadFilteredDevices()
    }

    /**
     * Tied to the view lifecycle, so updates stop arriving once the view is destroyed.
     */
    private fun observeDevices() {
        viewModel.devices.observe(viewLifecycleOwner) { devices ->
            onDevicesChanged(devices)
        }
    }

    /**
     * Null emissions are ignored and the current items stay shown.
     */
    private fun onDevicesChanged(devices: List<Device2>?) {
        if (devices != null) {
            adapter.updateItems(devices)
        }
    }

    private fun setupRecyclerView() {
        device_list.adapter = adapter
    }

    /**
     * Result code 1 ends the whole sequence with result 1; the fragment ignores any other code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            1 -> {
                sequenceHost.finishWithResult(1)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_select, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeDevices()
    }

}
