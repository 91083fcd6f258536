/*
 * Lets the user pick one of their hubs for sensor pairing. onCreate collects the hubs from all
 * known devices and skips excluded ones. That same list backs the ListView adapter, so item
 * positions index it directly. Choosing a hub stores its label in shared state and resets the hub
 * setup tracker. An online hub then starts pairing, and the pairing callbacks either open the
 * remove-sensor tab on the host activity or show an error dialog. The host must be an
 * AddDeviceActivity.
 */
package com.veldetro.myq.features.setup

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.HubSpinnerAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.DoorControlApi.PairingCallback
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.property.DeviceProperties

class SelectHubFragment : SetupBaseFragment() {

    companion object {

    }

    /**
     * This list is filled only in onCreate, before any view exists, and is shared with the
     * adapter.
     */
    private val hubs = mutableListOf<Device2>()
    private lateinit var adapter: HubSpinnerAdapter
    private lateinit var mActivity: AddDeviceActivity

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.SMARTHUB_SETUP_SELECT_HUB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = getActivity() as AddDeviceActivity
        ApiRegistry.getDeviceApi().getAllDevices()
            .forEach {
                if (DeviceProperties.isHub(it) && !DeviceProperties.isExcludedHub(it)) hubs.add(it)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setup_second_sensor, container, false)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Select))
        setHomeUpButtonVisible(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter =
            HubSpinnerAdapter(
                mActivity,
                R.layout.available_smart_hubs_list_item,
                R.id.text_hub_name,
                R.id.text_offline_status,
                R.id.image_device_icon,
                hubs
            )
        view.findViewById<ListView>(ViewIds.list_hubs).adapter = adapter
        // position maps straight into hubs because the adapter was built on this same list.
        view.findViewById<ListView>(ViewIds.list_hubs).setOnItemClickListener { _, _, position, _ ->
            onHubSelected(position)
        }
    }

    private fun onHubSelected(pos: Int) {
        val device = hubs[pos]
        val label = device.label
        // The label is written as both the second and the first state value.
        MyQTools.state.setSecond(label)
        MyQTools.state.setFirst(label)

        // The hub tracker is reset for the selection every time, including for offline hubs.
        ApiRegistry.trackerApi.hubSetupTracker.resetForHub(label)

        // An offline hub stops here, after the tracker has already been reset.
        if (!device.isOnline) {
            showErrorDialog("hub_offline_error")
            return
        }

		// An available device opens the remove-sensor tab. No available device gives the
		// sensor-full dialog, and any failure gives the generic dialog.
		MyQTools.networkClient.generalApi.startPairing(device.label, object : PairingCallback {
			override fun onDeviceAvailable(vgdoDeviceId: String) {
				mActivity.showRemoveSensorTab()
			}

			override fun onNoDeviceAvailable() {
				showErrorDialog("hub_sensor_full_error")
			}

			override fun onFailure() {
				showErrorDialog("unknown_error")
			}
		})
    }

    /**
     * Maps each error key to a title and a message, and any unrecognized key falls through to the
     * generic unable-to-pair text. Only unknown_error uses the activity's dialog, which has a Try
     * Again button with an empty click handler. The other keys use DialogHelper's titled error.
     */
    private fun showErrorDialog(errorType: String) {
        val errMsg: String
        val errTitle: String

        if (errorType == "hub_offline_error") {
            errMsg = getString(R.string.hub_offline_error)
            errTitle = getString(R.string.device_offline)
        } else if (errorType == "hub_sensor_full_error") {
            errMsg = getString(R.string.hub_sensors_full)
            errTitle = getString(R.string.two_sensor_limit)
        } else {
            errMsg = getString(R.string.unable_to_pair)
            errTitle = getString(R.string.Sorry)
        }

        if (errorType == "unknown_error") {
            mActivity.messageHelper.showTextPositive(errTitle, errMsg, R.string.TryAgain,
				DialogInterface.OnClickListener {_,_ -> })
        } else {
            DialogHelper.getInstance()
                .showErrorWithTitle(activity, errMsg, errTitle)
        }
    }
}
