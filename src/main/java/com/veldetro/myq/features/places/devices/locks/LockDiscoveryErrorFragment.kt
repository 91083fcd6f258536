/*
 * Opens the lock battery replacement flow. It reuses the discovery error layout as a "before you
 * get started" battery warning and stores the lock named by its "lock_id" argument in the
 * activity-scoped LockViewModel. The action button then moves on to RemoveCoverFragment. Build the
 * fragment with create so the argument is present, because later steps in the same activity read
 * the device from that shared view model.
 */
package com.veldetro.myq.features.places.devices.locks

import myq.sdk.data.model.devices.property.isLock
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class LockDiscoveryErrorFragment : SetupBaseFragment() {
    /**
     * Stays null when there is no activity in onCreate, and setDevice is then skipped by the safe
     * call.
     */
    private var viewModel: LockViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(LockViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_lock_discovery_error, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.lock_settings_replace_battery)
        // The error layout's action button is wired here, and bindBatteryWarning then relabels it
        // as Next.
        view.findViewById<Button>(ViewIds.button_action).setOnClickListener(this)
        bindBatteryWarning(view)

        // If the arguments, the key or the device are missing, or the device is not a lock, any
        // device already in the view model stays as it was. A missing or null id falls back to the
        // default value passed to getString.
        arguments?.let { args ->
            args.getString("lock_id", "")?.let { deviceId ->
                Device2.findById(deviceId)?.let { discovered ->
                    if (discovered.isLock) {
                        // The cast is guarded by isLock, so only lock devices reach setDevice.
                        viewModel?.setDevice(discovered as LockDevice)
                    }
                }
            }
        }
        return view
    }

    private fun bindBatteryWarning(root: View) {
        root.findViewById<TextView>(ViewIds.text_error_title).text = getString(R.string.lock_settings_battery_before_you_get_started)
        root.findViewById<ImageView>(ViewIds.batteryWarningImage).visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.batteryWarningText).visibility = View.VISIBLE
        root.findViewById<Button>(ViewIds.button_action).text = getString(R.string.Next)
        // INVISIBLE hides the error message but keeps its space in the layout, unlike GONE.
        root.findViewById<TextView>(ViewIds.txt_error_message).visibility = View.INVISIBLE
    }

    override fun onClick(view: View) {
        if (view.id == R.id.button_action) {
            changeFragment(RemoveCoverFragment(), "lock_settings_remove_cover")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    val views: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        views.clear()
    }

    companion object {
        /**
         * deviceId may be null. It is stored under "lock_id", the same key onCreateView reads.
         */
        fun create(deviceId: String?): LockDiscoveryErrorFragment {
            return LockDiscoveryErrorFragment().apply {
                arguments = Bundle().apply {
                    putString("lock_id", deviceId)
                }
            }
        }
    }
}
