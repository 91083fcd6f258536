/*
 * Shows the five-step checklist that comes before a lock firmware update and decides where its
 * next button leads. onCreate finds the selected device and, only for a lock, creates
 * LockDetailsViewModel. onNextClicked sends the user to the sorry screen when Bluetooth, its
 * permissions or the network are unavailable. A connectable lock first has its settings saved, and
 * the save result picks the update or the sorry screen. Any other case disconnects the lock over
 * Bluetooth and opens the update screen directly.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.utils.BluetoothUtils
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.devices.LockViewModelFactory
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class LockWhatYouNeedFragment : SetupBaseFragment() {

    private var lockSetupViewModel: LockDetailsViewModel? = null
    private var lockDevice: LockDevice? = null
    private var deviceId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.setup_lock_what_you_need, container, false)

        setActionBarVisible(true)
        setHomeUpButtonVisible(true)
        setTitleResource(R.string.what_you_will_need)

        // nextClickListener is declared further down, but as a property initializer it is set
        // during construction, so it is non-null here.
        root.findViewById<Button>(ViewIds.btn_next).setOnClickListener(nextClickListener)

        showAllViews(root)

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceId = MyQTools.state.second
        val device = Device2.findById(deviceId)
        // lockDevice and lockSetupViewModel are set together and stay null unless the selected
        // device exists and is a lock device.
        if (device != null && DeviceProperties.isLockDevice(device)) {
            lockDevice = device as LockDevice
            lockSetupViewModel = ViewModelProvider(
                this, LockViewModelFactory(lockDevice!!, DeviceRenamer())
            )[LockDetailsViewModel::class.java]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The lambda captures this fragment and passes it, with the clicked view, to the companion's
     * onNextClicked.
     */
    private val nextClickListener = View.OnClickListener { onNextClicked(this, it) }

    companion object {

        private fun navigateTo(fragment: LockWhatYouNeedFragment, child: Fragment, tag: String) {
            fragment.changeFragment2(child, tag)
        }

        private fun onNextClicked(fragment: LockWhatYouNeedFragment, v: View) {
            // The checks run in order and stop at the first failure: Bluetooth off, missing
            // permissions or no network each end here at the sorry screen.
            if (!BluetoothUtils.isBluetoothEnabled(fragment.activity)
                || !BluetoothUtils.hasAllPermissions(fragment.activity)
                || !NetworkHelper.getInstance()
                    .isNetworkAvailable(fragment.activity?.applicationContext)
            ) {
                fragment.changeFragment2(LockFirmwareSorryFragment(),
                    "lock_settings_firmware_sorry"
                )
                return
            }
            // Only a non-null, connectable lock takes this branch; a null lockDevice or a false
            // result falls to the else branch. Because lockDevice and lockSetupViewModel are set
            // together, the view model is non-null here.
            if (fragment.lockDevice?.isConnectable() == true) {
                fragment.lockSetupViewModel?.let {
                    it.saveLockSettings(object : DeviceLockApi.ResultCallback {
                        override fun onResult(success: Boolean, message: String?) {
                            // Both branches assign a fragment and a tag, so the let below always
                            // navigates: success opens the update screen and failure opens the
                            // sorry screen.
                            var tag: String? = null
                            var childFragment: Fragment? = null
                            if (success) {
                                childFragment = LockFirmwareUpdateFragment()
                                tag = "lock_update_firmware"
                            } else {
                                childFragment = LockFirmwareSorryFragment()
                                tag = "lock_settings_firmware_sorry"
                            }
                            childFragment?.let {
                                navigateTo(fragment, it, tag)
                            }
                        }
                    })
                }
            } else {
                // With a null lockDevice the disconnect is skipped, but the update screen still
                // opens.
                fragment.lockDevice?.let {
                    MyQTools.bluetoothDeviceManager.disconnect(it.broadcastId)
                }
                fragment.changeFragment2(LockFirmwareUpdateFragment(),
                    "lock_update_firmware")
            }
        }
    }

    /**
     * Forces steps 1 through 5 to be visible. Each id must exist in the layout, or the visibility
     * write throws a NullPointerException.
     */
    private fun showAllViews(root: View) {
        root.findViewById<ImageView>(ViewIds.iv_step_1)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_1)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_2)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_2)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_3)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_3)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_4)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_4)
            .visibility = View.VISIBLE

        root.findViewById<ImageView>(ViewIds.iv_step_5)
            .visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_step_5)
            .visibility = View.VISIBLE
    }
}
