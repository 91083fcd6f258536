/*
 * Lists the user's door devices of type WGDO in a two-column grid. A tap moves to the instructions
 * screen with that device's id. The list is read once when the view is created, so devices added
 * later appear only after the view is rebuilt.
 */
package com.veldetro.myq.features.qlink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceGridAdapter
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType3

/**
 * Fragment displayed when first launching the QLink user flow.
 * This fragment is responsible for showing all available QLink devices for the user to pair
 * with
 */
internal class QLinkHomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_qlink_home, container, false)

        // Without an attached context, the bare layout is returned and no list is set up.
        val context = context ?: return view

        val api = ApiRegistry.getDeviceApi()
        // Only WGDO door devices are offered; if none match, the grid stays empty.
        val devices = api.doorDevices.filter { device ->
            device.deviceType2 == DeviceType3.WGDO
        }.toMutableList()

        val adapter = DeviceGridAdapter(context, devices).apply {
            setListener(object : DeviceGridAdapter.OnDeviceClickListener {
                override fun onDeviceSelected(device: Device2) {
                    navigateToDevice(device)
                }
            })
        }

        view.findViewById<RecyclerView>(R.id.qlink_devices).apply {
            // Tells the RecyclerView that adapter changes cannot change its own size, so it skips
            // remeasuring itself on updates.
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapter
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToDevice(device: Device2) {
        // Passes deviceId, which the instructions screen uses to look the device up again.
        val action = QLinkDeviceDirections.actionDeviceToInstructions(device.deviceId)
        NavHostFragment.findNavController(this).navigate(action)
    }
}
