/*
 * Shows a camera's current and available firmware versions with release notes, lets the user start
 * the update, and then shows progress until the update finishes. The activity only renders and
 * forwards clicks. CameraFirmwareUpdateViewModel fetches the version info, starts the update, owns
 * the poller and reports back through four observed LiveData streams. After an accepted update,
 * the screen switches to an exit button and polling starts. Polling has to be stopped when the
 * user leaves, which onDestroy, the up button and the exit button each do.
 */
package com.veldetro.myq.features.places.devices.camera_firmware_update

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.network.framework.model.tendservices.TendVersionInfo
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.data.model.Device2

class CameraFirmwareUpdateActivity : BaseActivity() {

    private lateinit var viewModel: CameraFirmwareUpdateViewModel
    private lateinit var deviceId: String
    private var device: Device2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_fw_update)
        setupActionBar()
        title = getString(R.string.release_notes)

        // A missing extra becomes an empty id, which is still passed to the lookup and to the view
        // model. device is nullable, and onUpdated reads its name through a safe call.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        device = Device2.findById(deviceId)

        // The factory is used only when no view model exists for this activity yet. After a
        // configuration change the existing instance, with its session and poller, is returned, so
        // its init work is not repeated.
        viewModel = ViewModelProviders.of(
            this,
            CameraFirmwareUpdateViewModelFactory(deviceId)
        ).get(CameraFirmwareUpdateViewModel::class.java)

        observeViewModel()

        findViewById<Button>(ViewIds.START_UPDATE_BUTTON).setOnClickListener(this::onStartUpdateClicked)
    }

    override fun onDestroy() {
        // Leaving by any route, including the system back button, stops the poller.
        if (isFinishing && viewModel.isUpdating()) viewModel.stopPolling()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Stops a running poller before going back, the same cleanup onDestroy does when
                // the activity is finishing.
                if(viewModel.isUpdating()) viewModel.stopPolling()
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun observeViewModel() {
        viewModel.failureEvent.observe(this) { showUpdateFailure() }
        viewModel.updateInfo.observe(this) { bindUpdateInfo(it) }
        viewModel.updateSuccessful.observe(this) { onUpdateResult(it) }
        viewModel.updatedEvent.observe(this) { onUpdated() }
    }

    private fun showUpdateFailure() {
        DialogHelper.getInstance().showErrorWithListener(
            this,
            getString(R.string.fw_update_failure_message),
        ) { _, _ ->
            finish()
        }
    }

    private fun bindUpdateInfo(it: TendVersionInfo?) {
        findViewById<TextView>(ViewIds.CURRENT_VERSION_TEXT).text =
            getString(R.string.current_version, it?.currentVersion)
        findViewById<TextView>(ViewIds.NEW_VERSION_TEXT).text =
            getString(R.string.new_version, it?.upgradeAvailable?.version)
        findViewById<TextView>(ViewIds.RELEASE_NOTES_BODY_TEXT).text =
            getString(R.string.release_notes_text, it?.upgradeAvailable?.releaseNotesPlainText)
        // The button is enabled only once version info has loaded, and loading requires the
        // session id that startUpdate also needs.
        findViewById<Button>(ViewIds.START_UPDATE_BUTTON).isEnabled = true
    }

    /**
     * true means the camera accepted the update request. false comes from a failed info fetch, a
     * rejected request or the poller reporting failure, and in each case the error dialog closes
     * the screen.
     */
    private fun onUpdateResult(succeeded: Boolean) {
        if (succeeded) {
            viewModel.resumePolling()
            findViewById<Button>(ViewIds.START_UPDATE_BUTTON).text = getString(R.string.Exit)
            title = getString(R.string.updating_firmware)
            findViewById<ConstraintLayout>(ViewIds.UPDATE_SHIMMER_LAYOUT).visibility = View.VISIBLE
            // Hiding the up arrow and rebinding the same button to exit leaves the exit button as
            // the on-screen way out, and that path stops the poller before leaving.
            setDisplayHomeAsUpEnabled(false)
            findViewById<Button>(ViewIds.START_UPDATE_BUTTON).setOnClickListener(this::onExitClicked)
        } else {
            DialogHelper.getInstance().showErrorWithListener(
                this,
                getString(R.string.fw_update_failure_message),
            ) { _, _ ->
                finish()
            }
        }
    }

    private fun onExitClicked(v: View) {
        viewModel.stopPolling()
        showDeviceScreen()
    }


    /**
     * Reached when the poller reports success. The version shown is the one loaded earlier, and
     * the mute set when the update was accepted is lifted here.
     */
    private fun onUpdated() {
        getMessageHelper().showTextPositiveCancelable(
            getString(R.string.fw_updated_title),
            getString(
                R.string.fw_updated_message,
                device?.name,
                viewModel.updateInfo.value?.upgradeAvailable?.version
            ),
            R.string.Close,
            false
        ) { _, _ ->
            onBackPressed()
        }
        // unhide and unmute the device status
        DeviceStatusManager.getDeviceStatus(deviceId).isHidden = false
        DeviceStatusManager.getDeviceStatus(deviceId).isMuted = false
    }

    private fun onStartUpdateClicked(v: View) {
        viewModel.startUpdate()
    }

    companion object
}
