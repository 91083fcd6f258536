/*
 * Runs the lock firmware update screen and reports its stages on one progress bar. onCreate finds
 * the selected device and, only for a lock, builds LockFirmwareUpdateViewModel through
 * LockFirmwareViewModelFactory. onCreateView subscribes to the view model's LiveData, onStart
 * calls fetchFirmwareLocation and onStop calls resetFirmwareUpdate. The bar moves to 10 on
 * hubConnectedLive, to 33 on a true download result, through 33 to 66 during the transfer, to 66
 * on completion and to 100 on dismiss, after which the success screen replaces this one. A false
 * download result or navigateBackEvent leads to the sorry screen, and a non-null error type leads
 * to LockErrorFragment.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class LockFirmwareUpdateFragment : SetupBaseFragment() {

    /**
     * Assigned in onCreate by casting the host activity, so this fragment must be hosted by
     * AddDeviceActivity or onCreate throws a ClassCastException.
     */
    private lateinit var addDeviceActivity: AddDeviceActivity
    private lateinit var deviceId: String
    /**
     * viewModel and lockDevice stay uninitialized for a missing or non-lock device, which is why
     * every use of viewModel checks isInitialized. lockDevice is read only in showSuccessScreen,
     * which is reached only through a viewModel observer.
     */
    private lateinit var viewModel: LockFirmwareUpdateViewModel
    private lateinit var lockDevice: LockDevice

    private fun updateProgress(progress: Int) {
        requireView().findViewById<ProgressBar>(ViewIds.progress_firmware_update).progress = progress
    }

    private fun showSorryScreen() {
        changeFragment2(LockFirmwareSorryFragment(),
            "lock_settings_firmware_sorry")
    }

    private fun showSuccessScreen() {
        // The success screen's remote flag is lockDevice.isRemoteOrBusy, and that flag selects its
        // description text.
        changeFragment2(
            LockFirmwareSuccessFragment.newInstance(lockDevice.isRemoteOrBusy),
            "lock_firmware_update_success")
    }

    private fun observeViewModel() {
        viewModel.hubConnectedLive.observe(viewLifecycleOwner) {
            onDownloadStarted(this, it)
        }

        viewModel.navigateBackEvent.observe(viewLifecycleOwner) {
            onUpdateFailed(this)
        }

        // Observe the precise error type and navigate
        viewModel.errorTypeLiveData.observe(viewLifecycleOwner) { errorType ->
            if (errorType != null) {
                // Pass the specific error type to the error screen
                showScreen(this,
                    LockErrorFragment.newInstance(errorType),
                    "lock_settings_firmware_sorry")
            }
        }

        viewModel.downloadResult.observe(viewLifecycleOwner) { result ->
            if (result == true) {
                updateProgressFromViewModel(this, 33)
                viewModel.unregisterFirmwareListener()
                viewModel.registerFirmwareListener()
                viewModel.startFirmwareTransfer()
            } else {
                // A null result also fails the true check, so null and false both lead to the
                // sorry screen.
                onUpdateFailed(this)
            }
        }

        viewModel.progressLiveData.observe(viewLifecycleOwner) { transferProgress ->
            if (transferProgress != null) {
                // Transfer progress fills the range 33..66 of the bar
                val currentProgress = transferProgress * 33 / 100 + 33
                // Integer math truncates here: 50 gives 50 * 33 / 100 = 16, so 49, and 100 gives
                // 66. Values outside 0..100 are not clamped and would leave that range.
                updateProgressFromViewModel(this, currentProgress)
            }
        }

        viewModel.updateCompletedEvent.observe(viewLifecycleOwner) {
            updateProgressFromViewModel(this, 66)
        }

        viewModel.reconnectTimeoutEvent.observe(viewLifecycleOwner) {
            // Only the status text changes here, and the progress bar keeps its value.
            requireView().findViewById<TextView>(ViewIds.tv_firmware_status).text =
                getString(R.string.verifying)
        }

        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            // The bar reaches 100 before the success screen replaces this fragment.
            updateProgressFromViewModel(this, 100)
            onUpdateSucceeded(this)
        }

        viewModel.statusMessage.observe(viewLifecycleOwner) { statusMessage ->
            val progressBar = requireView()
                .findViewById<ProgressBar>(ViewIds.progress_firmware_update)
            val progressValue = progressBar.progress
            // Status messages show only while the bar is within 33..66. At 10, after
            // hubConnectedLive, they are dropped. At 66, after completion, they still show because
            // 66 < 67. At 100 they are dropped again.
            val isDownloadingPhase =
                progressValue >= 33 && progressValue < 67
            if (isDownloadingPhase) {
                requireView().findViewById<TextView>(ViewIds.tv_firmware_status).text =
                    statusMessage
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceActivity = activity as AddDeviceActivity
        deviceId = MyQTools.state.second
        val device = Device2.findById(deviceId)
        // lockDevice and viewModel are set only when the selected device exists and is a lock
        // device.
        if (device != null && DeviceProperties.isLockDevice(device)) {
            lockDevice = device as LockDevice
            viewModel = ViewModelProvider(
                this,
                LockFirmwareViewModelFactory(lockDevice)
            ).get(LockFirmwareUpdateViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Observers are tied to viewLifecycleOwner, so they get values only once the view
        // lifecycle has started, after this method has returned the root and requireView can find
        // it. Without a view model the screen stays static.
        if (::viewModel.isInitialized) observeViewModel()
        val root = inflater.inflate(R.layout.fragment_lock_firmware_update, container, false)
        setTitleResource(R.string.UpdateFirmwareButtonText)
        return root
    }

    override fun onStart() {
        super.onStart()
        // Every start asks for the firmware location again, and every stop calls
        // resetFirmwareUpdate, so each return to the foreground repeats the fetch after the reset
        // made in onStop.
        if (::viewModel.isInitialized) viewModel.fetchFirmwareLocation()
    }

    override fun onStop() {
        super.onStop()
        if (::viewModel.isInitialized) viewModel.resetFirmwareUpdate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private fun updateProgressFromViewModel(fragment: LockFirmwareUpdateFragment, progress: Int) {
            fragment.updateProgress(progress)
        }

        private fun onUpdateFailed(fragment: LockFirmwareUpdateFragment) {
            fragment.showSorryScreen()
        }

        private fun onUpdateSucceeded(fragment: LockFirmwareUpdateFragment) {
            fragment.showSuccessScreen()
        }

        /**
         * The Void? value carried by hubConnectedLive is ignored; only the arrival of the event
         * matters.
         */
        private fun onDownloadStarted(fragment: LockFirmwareUpdateFragment, voids: Void?) {
            fragment.updateProgress(10)
            fragment.requireView().findViewById<TextView>(ViewIds.tv_firmware_status).text =
                fragment.getString(R.string.downloading)
        }

        private fun showScreen(fragment: LockFirmwareUpdateFragment,
                               fragment2: Fragment, tag: String) {
            fragment.changeFragment2(fragment2, tag)
        }
    }
}
