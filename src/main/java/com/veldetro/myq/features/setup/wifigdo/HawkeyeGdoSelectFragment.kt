/*
 * Lists the devices returned by the device API and, when one is tapped, opens SetupCameraActivity
 * for that device's serial number. The `devices` list is the same object the ArrayAdapter from
 * onCreateView displays. onResume refills it in place and then notifies the adapter. The adapter
 * stays null when no activity is attached, and the ListView then shows nothing.
 */
package com.veldetro.myq.features.setup.wifigdo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.cameras.SetupCameraActivity
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2

class HawkeyeGdoSelectFragment : BaseFragment(){

    /**
     * Mutated in place rather than reassigned, because the adapter keeps a reference to this exact
     * list and would not see a new one.
     */
    private val devices = mutableListOf<Device2>()
    private var adapter: ArrayAdapter<Device2>? = null

    private fun openCameraSetup(index: Int) {
        // Ignores a tapped position with no matching device, for example after onResume has shrunk
        // the list.
        if (index < devices.size) {
            val hawkeyeGdoId = devices[index].serialNumber
            val intent = Intent(baseActivity, SetupCameraActivity::class.java)
            intent.putExtra("camera_type", 2)
            intent.putExtra("device_id", hawkeyeGdoId)
            startActivity(intent)
        }
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_select_hawkeye_gdo, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible( true)
        setTitleResource(R.string.choose)

        adapter = if (activity == null) {
            null
        } else {
            // ArrayAdapter puts each Device2's toString() into text_device_label of every row.
            ArrayAdapter(baseActivity, R.layout.hawkeye_gdo_list_item, R.id.text_device_label, devices)
        }

        view.findViewById<ListView>(ViewIds.list_hawkeye_gdo).adapter = adapter

        view.findViewById<ListView>(ViewIds.list_hawkeye_gdo).setOnItemClickListener { _, _, position, _ -> openCameraSetup(position) }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Clearing before addAll stops devices from being listed twice on each resume.
        devices.clear()
        devices.addAll(ApiRegistry.getDeviceApi().getAllDevices())
        adapter?.notifyDataSetChanged()
    }

    companion object
}
