/*
 * Drives a lock firmware update from start to finish and reports progress and failures to the
 * screen through LiveData events. It asks the lock service for a firmware URI. On a 404 it first
 * removes the lock PIN, then polls every three seconds until a URI appears or thirty seconds pass.
 * The file is downloaded to app storage and handed to the Bluetooth DFU transfer, whose callbacks
 * set status and progress. After completion, a delayed reconnect authenticates with the lock,
 * requests its state and refreshes device details to decide success. Every failure goes through
 * showError, and resetFirmwareUpdate tears down timers, the file, listeners and pending commands.
 */
package com.veldetro.myq.features.places.devices.locks

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter
import com.veldetro.bluetooth.framework.firmware.FirmwareListener
import com.veldetro.bluetooth.framework.firmware.nordic.FirmwareConfig
import com.veldetro.bluetooth.peripherals.DeviceType
import com.veldetro.communication.bluetooth.DeviceConnector
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.lockservice.FirmwareInfo
import com.veldetro.bluetooth.framework.firmware.nordic.DfuService
import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds the selected lock, which fetchLockDetails replaces with a refreshed copy, plus the handler
 * timers that link the asynchronous steps. DFU callbacks reach firmwareUpdateListener only after
 * registerFirmwareListener has been called.
 */
class LockFirmwareUpdateViewModel(
        private val application:Application = MyQTools.application,
        private var selectedDevice: LockDevice,
        private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi,
        private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
    ) : ViewModel() {

    /**
     * Counts connection attempts after the update. connectWithCallback increments it, a successful
     * connection resets it, and DeviceConnectionCallback stops retrying once it reaches 3.
     */
    private var attemptCount: Int = 0
    /**
     * Maps each DFU callback to a status string. These write LiveData values directly, so the
     * callbacks have to arrive on the main thread.
     */
    private val firmwareUpdateListener = object : FirmwareListener {

        override fun onDeviceConnecting(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onDeviceConnecting")
            statusMessage.value = application.getString(R.string.firmware_update_device_connecting_message)
        }

        override fun onDeviceConnected(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onDeviceConnected")
            statusMessage.value = application.getString(R.string.firmware_update_device_connected_message)
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onDeviceDisconnecting")
            statusMessage.value = application.getString(R.string.firmware_update_device_disconnecting_message)
        }

        override fun onDeviceDisconnected(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onDeviceDisconnected")
            statusMessage.value = application.getString(R.string.firmware_update_device_disconnected_message)
        }

        override fun onUpdateStarted(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onEnablingUpdateMode")
            statusMessage.value = application.getString(R.string.firmware_update_device_enabling_update_message)
        }

        override fun onProgressChanged(
            deviceAddress: String?,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            Logger.debugObject(this,"$deviceAddress, onProgressChanged $percent%")

            // Only the percent is published; speed, average speed and part counts are dropped.
            progressLiveData.value = percent
            statusMessage.value = application.getString(R.string.firmware_update_device_on_progress_changed_message)
        }

        override fun onFirmwareValidating(deviceAddress: String?) {
            Logger.debugObject(this, "$deviceAddress, onFirmwareValidating")
        }

        override fun onUpdateTimeout(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onUpdateProcessStarting")
            statusMessage.value = application.getString(R.string.firmware_update_device_update_process_starting_message)
        }

        override fun onUpdateRetry(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onUpdateProcessStarted")
            statusMessage.value = application.getString(R.string.firmware_update_device_update_process_started_message)
        }

        override fun onUpdateCompleted(deviceAddress: String?) {
            Logger.debugObject(this,"$deviceAddress, onUpdateCompleted")
            statusMessage.value = application.getString(R.string.firmware_update_device_update_completed_message)
            // Completion starts the post-update phase. The screen gets updateCompletedEvent now,
            // and after RECONNECT_TIMEOUT (10 s) the view model reconnects to the lock to confirm
            // its state.
            updateCompletedEvent.call()
            scheduleReconnectTimeout()
        }

        override fun onUpdateAborted(deviceAddress: String?) {
            Logger.errorObject(this, "$deviceAddress, onUpdateAborted")
            statusMessage.value = application.getString(R.string.firmware_update_device_update_aborted_message)
            val errorMessage = application.getString(R.string.fw_update_aborted)
            // An aborted transfer is reported as ERROR_1_2, with a status message set beforehand.
            showError(errorMessage, LockFirmwareUpdateError.ERROR_1_2)
        }

        override fun onError(
            deviceAddress: String?,
            error: Int,
            errorType: Int,
            message: String?
        ) {
            Logger.errorObject(this, "$deviceAddress, onError $error, type=$errorType, $message")
            statusMessage.value = application.getString(R.string.firmware_update_on_error_message)
            // A null library message becomes empty, so the text then ends with a bare colon after
            // the localized prefix.
            val errorMsg = message ?: ""
            val errorMessage = "${application.getString(R.string.error_during_fw_update)}:$errorMsg"
            showError(errorMessage, LockFirmwareUpdateError.ERROR_2_1)
        }

        override fun onUpdateStopped(deviceAddress: String?) {
            Logger.errorObject(this, "$deviceAddress, onDiscoveryError")

            val errorMessage = application.getString(R.string.failed_to_discover_device)
            // The error type reaches the screen only when the lock service answers the failure
            // report, so the status message below is usually seen first.
            showError(errorMessage, LockFirmwareUpdateError.ERROR_1_1)
            statusMessage.value = application.getString(R.string.firmware_update_device_discovery_error_message)

        }
    }
    /**
     * Receives the result of the get-state request sent by requestLockState. Results for other
     * broadcast ids are ignored, a success moves on to refreshing device details, and a failure
     * ends with ERROR_3_2.
     */
    private val connectionStateListener = object:EncryptedCommandManager.CommandListener{
        override fun onComplete(deviceId: String, success: Boolean, errorMessage: String, checkAuth: Boolean) {
            if(deviceId != null){
                // we only care about this device being in a certain state
                if (deviceId == selectedDevice.broadcastId) {
                    if (success) {
                        fetchLockDetails()
                    } else {
                        showError(application.getString(R.string.failed_to_get_state), LockFirmwareUpdateError.ERROR_3_2) // -- fail
                    }
                }
            }
        }
    }

    /**
     * Re-runs the firmware lookup. It is posted by startWaitingForDevice and by each 404 while
     * waiting, and removed by cancelPendingCallbacks.
     */
    private var fetchLocationRunnable = Runnable {
        // -- continue polling
        fetchFirmwareLocation()
    }

    /**
     * Copied once at construction, so it keeps the original serial even after fetchLockDetails
     * replaces selectedDevice.
     */
    private var serialNumber = selectedDevice.serialNumber
    /**
     * The no-argument Handler binds to the looper of the thread that creates the view model; all
     * polling, timeout and reconnect delays run on it.
     */
    private val handler = Handler()
    /**
     * Fires TIME_OUT after waiting starts, unless a URI arrives first and removes it.
     */
    private var locationTimeoutRunnable = Runnable {
        // -- timeout
        onLocationTimeout()
    }
    private val firmwareLogListener = FirmwareLogListener()
    /**
     * Set once PIN removal succeeds, so that later 404 answers mean keep polling instead of
     * preparing the firmware again.
     */
    private var isWaitingForDevice: Boolean = false
    private var viewModelJob = SupervisorJob()
    /**
     * Main-dispatcher scope for the download; cancelling viewModelJob in onCleared cancels its
     * coroutines.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    /**
     * Connects and authenticates with the lock after the update. Its listener is removed on
     * success, on final failure and in resetFirmwareUpdate.
     */
    private val firmwareUpdater = DeviceConnector()


    /**
     * progressLiveData carries DFU percent values, and updateCompletedEvent fires when the DFU
     * reports completion.
     */
    val progressLiveData = SingleLiveEvent<Int>()
    val updateCompletedEvent = SingleLiveEvent<Void>()
    val statusMessage = SingleLiveEvent<String>()

    /**
     * reconnectTimeoutEvent fires as the delayed reconnect begins; dismissEvent fires once the
     * success report to the lock service returns.
     */
    val reconnectTimeoutEvent = SingleLiveEvent<Void>()
    val navigateBackEvent = SingleLiveEvent<Void>()
    val dismissEvent = SingleLiveEvent<Void>()

    /**
     * Set only from emitError, which showError calls after the lock service answers the failure
     * report.
     */
    val errorTypeLiveData = SingleLiveEvent<LockFirmwareUpdateError>()

    /**
     * Asks the lock service for the firmware URI and picks the next step. A non-empty URI stops
     * polling and starts the download; a 404 either keeps polling or removes the PIN first; any
     * other answer fails with ERROR_1_3. Example: the first call gets a 404 while not waiting, so
     * prepareFirmware runs; after PIN removal, polls follow every 3 s. Each call, polls included,
     * resets attemptCount.
     */
    fun fetchFirmwareLocation() {
        attemptCount = 0

        MyQTools.lockServiceHelper.getLockSettings(serialNumber, object : DeviceLockApi.LockSettingsCallback {
            override fun onResult(successful: Boolean, info: FirmwareInfo?, statusCode: Int) {
                if (successful && !TextUtils.isEmpty(info?.firmwareUri)) {
                    cancelPendingCallbacks()

                    // Tells the screen a firmware URI exists, before the download has finished.
                    hubConnectedEvent.call()

                    val firmwareUri = info?.firmwareUri ?: return
                    downloadFirmware(firmwareUri)

                } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // While waiting, a 404 means the firmware is not ready yet. Each new poll is
                    // posted 3000 ms after the previous answer, so the interval counts from the
                    // response.
                    if (isWaitingForDevice) {
                        // -- continue polling
                        handler.postDelayed(fetchLocationRunnable, 3000)
                    } else {
                        // -- prepare firmware
                        prepareFirmware()
                    }
                } else {
                    // -- fail
                    val errorMessage = application.getString(R.string.get_fw_location_failed)
                    showError(errorMessage, LockFirmwareUpdateError.ERROR_1_3)
                }
            }
        })
    }

    /**
     * Starts both timers together: the first poll after POLL_RATE (3 s) and the overall deadline
     * after TIME_OUT (30 s). Whichever of a URI or the deadline comes first clears both.
     */
    private fun startWaitingForDevice() {
        isWaitingForDevice = true

        handler.postDelayed(locationTimeoutRunnable, TIME_OUT)
        handler.postDelayed(fetchLocationRunnable, POLL_RATE)
    }

    /**
     * Cancels any encrypted request for this lock, using its broadcast id as the command id and
     * the user-cancelled reason.
     */
    private fun cancelEncryptedCommand() {
        val commandId = selectedDevice.broadcastId
        MyQTools.encryptedPipeManager.cancelRequest(selectedDevice.serialNumber, commandId, FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
    }

    /**
     * Both runnables must go on every exit from polling. A leftover timeout would later fail with
     * ERROR_1_5, and a leftover poll would start another lookup.
     */
    private fun cancelPendingCallbacks() {
        handler.removeCallbacks(locationTimeoutRunnable)
        handler.removeCallbacks(fetchLocationRunnable)
    }

    /**
     * Starts a fresh reconnect chain with a new DeviceConnectionCallback; retries reuse that same
     * callback through ReconnectCallback.
     */
    private fun connectToDevice() {
        connectWithCallback(DeviceConnectionCallback(this))
    }

    private fun deleteFirmwareFile() {
        MyQTools.application.applicationContext.deleteFile(FIRMWARE_FILE_NAME)
    }

    /**
     * Every attempt, first or retry, passes through here, so attemptCount counts them all.
     */
    private fun connectWithCallback(callback: DeviceConnector.ConnectionCallback) {
        attemptCount++
        firmwareUpdater.connectAndAuthenticate(selectedDevice, callback)
    }

    /**
     * Registers the listener before sending, so the get-state result reaches
     * connectionStateListener. A false return means the request was not sent and fails with
     * ERROR_3_3.
     */
    private fun requestLockState() {
        val encryptedPipeManager = MyQTools.encryptedPipeManager
        val serialNumber = selectedDevice.serialNumber
        val broadcastId = selectedDevice.broadcastId
        val deviceKey = selectedDevice.deviceKey2
        registerConnectionListener()
        val dfuMode = MyQTools.bluetoothDeviceManager.getDeviceName(broadcastId) // the lock's software revision
        val commandSent = encryptedPipeManager.requestGetState(serialNumber, broadcastId, deviceKey, false, dfuMode)
        if (!commandSent) {
            val errorMessage = application.getString(R.string.failed_to_make_get_state_request)
            showError(errorMessage, LockFirmwareUpdateError.ERROR_3_3)
        }
    }

    /**
     * Streams the URL into lockFirmware.zip in app file storage on the IO dispatcher, replacing
     * any earlier content. Returns true after the copy and close; on any exception it reports
     * ERROR_1_6 with the exception text and returns false.
     */
    private suspend fun downloadFileFromUrl(url: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val inputStream = URL(url).openStream()

                // Same name as FIRMWARE_FILE_NAME, which startFirmwareTransfer and
                // deleteFirmwareFile use.
                val outputStream = File(MyQTools.application.applicationContext.getFilesDir(), "lockFirmware.zip").outputStream()

                inputStream.copyTo(outputStream)

                inputStream.close()
                outputStream.flush()
                outputStream.close()
                true
            } catch (e: Exception) {
                Logger.errorMessage("Error in downloadFileFromUrl:${e.message}")
                val errorMessage = "${application.getString(R.string.download_file_failed)}: ${e.message}."
                showError(errorMessage, LockFirmwareUpdateError.ERROR_1_6)
                false
            }
        }
    }

    /**
     * Runs the download on viewModelScope and publishes the outcome on downloadResult. The
     * transfer itself begins only when startFirmwareTransfer is called.
     */
    private fun downloadFirmware(url: String) {
        viewModelScope.launch {
            val result = downloadFileFromUrl(url)
            downloadResult.value = result
        }
    }

    /**
     * Builds the DFU configuration from the downloaded file, passed as both a file URI and a path,
     * with DfuService as the service class.
     */
    fun startFirmwareTransfer() {
        val firmwareFile = File(MyQTools.application.applicationContext.getFilesDir(), FIRMWARE_FILE_NAME)
        val firmwarePath = firmwareFile.path
        val firmwareFileUri = Uri.fromFile(firmwareFile)

        val firmwareItem = FirmwareConfig(
            firmwareFileUri,
            firmwarePath,
            DfuService::class.java,
            true
            )
        // starts the DFU: scans for the lock by its broadcast id, then writes the file
        MyQTools.bluetoothDeviceManager.sendCommand(DeviceType.LOCK_LOCKITRON, selectedDevice.broadcastId, firmwareItem)
    }

    private val hubConnectedEvent = SingleLiveEvent<Void>()
    private var downloadJob: Deferred<Boolean>? = null
    /**
     * True when the firmware file was written; false after a download error, which showError has
     * already reported.
     */
    val downloadResult = SingleLiveEvent<Boolean>()

    /**
     * Exposes the private event under a public name; the getter returns the same object.
     */
    val hubConnectedLive get() = hubConnectedEvent


    /**
     * Reports a successful update (true, empty reason) to the lock service. Its callback dismisses
     * whatever the answer, since success and message are ignored.
     */
    private fun markUpdateStarted() {
        val request = DeviceLockApi.LockFirmwareUpdateCompleteParams(selectedDevice.serialNumber, true, "")
        MyQTools.lockServiceHelper.notifyFirmwareUpdateComplete(request, object : DeviceLockApi.RenameCallback {
            override fun onResult(success: Boolean, message: String?) {
                notifyDismiss()
            }
        })
    }

    /**
     * Deadline reached without a firmware URI: stops polling and fails with ERROR_1_5.
     */
    private fun onLocationTimeout() {
        cancelPendingCallbacks()

        // -- fail
        val errorMessage = application.getString(R.string.get_fw_location_timed_out)
        showError(errorMessage, LockFirmwareUpdateError.ERROR_1_5)
    }

    /**
     * Removes the lock PIN through the lock service. Only a success starts the wait-and-poll
     * phase; otherwise the flow fails with ERROR_1_4.
     */
    private fun prepareFirmware() {
        MyQTools.lockServiceHelper.removeLockPin(serialNumber, object : DeviceLockApi.RemoveCallback {
            override fun onResult(success: Boolean, message: String?) {
                if (success) {
                    // -- wait for device
                    startWaitingForDevice()
                } else {
                    // -- fail
                    Logger.errorObject(this,"prepareFirmware failed")
                    val errorMessage = application.getString(R.string.prepare_fw_failed)
                    showError(errorMessage, LockFirmwareUpdateError.ERROR_1_4)
                }
            }
        })
    }

    /**
     * Logs a failure analytics event tagged as local or remote lock, chosen by
     * DeviceProperties.isLockNotBlocked for the current device. showError calls it only for
     * ERROR_3_1.
     */
    private fun reportFailureAnalytics() {
        val params = Bundle().apply {
            putString(AnalyticsParam.VALUE.value, if (DeviceProperties.isLockNotBlocked(selectedDevice))
                AnalyticsAction.LOCAL_LOCK.value else AnalyticsAction.REMOTE_LOCK.value)
        }
        trackerApi.logEventWithBundle(AnalyticsCategory.LOCK_SETUP_FIRMWARE_UPDATE_FAILURE, AnalyticsAction.LOCK_FIRMWARE_UPDATE_FAILURE, params)
    }

    /**
     * Refreshes all devices and re-reads this lock. No error and no remote control counts as
     * success and completes the update. No error with remote control still present fails with
     * ERROR_3_5. A refresh error fails with ERROR_3_4.
     */
    private fun fetchLockDetails() {
        MyQTools.deviceManager.refreshDevices(fun(errorMessage, _) {
            val fetchErrorMessage: String
            val type: LockFirmwareUpdateError
            if (errorMessage.isEmptyError) {
                // reload local ref to selected device.
                selectedDevice = Device2.findById(selectedDevice.deviceKey2) as LockDevice
                if (!selectedDevice.hasRemoteControl) {
                    markUpdateStarted()
                    return
                }

                fetchErrorMessage = application.getString(R.string.firmware_update_failed)
                type = LockFirmwareUpdateError.ERROR_3_5
            } else {
                fetchErrorMessage = application.getString(R.string.failed_to_get_lock_details)
                type = LockFirmwareUpdateError.ERROR_3_4
            }

            showError(fetchErrorMessage, type)
        })
    }

    /**
     * Called on each get-state request; the listener is removed only by resetFirmwareUpdate.
     */
    private fun registerConnectionListener() {
        MyQTools.encryptedPipeManager.addListener(connectionStateListener)
    }

    private fun cancelLockitronDiscovery() {
        // aborts a running DFU (its scan included)
        MyQTools.bluetoothDeviceManager.connect(DeviceType.LOCK_LOCKITRON)
    }

    private fun notifyDismiss() {
        dismissEvent.call()
    }

    /**
     * Undoes everything the flow may have started: timers, download, stored file, DFU scan and
     * listeners, the retry counter, the pending encrypted command, and the connection and
     * connector listeners.
     */
    fun resetFirmwareUpdate() {
        cancelPendingCallbacks()
        downloadJob?.cancel()
        deleteFirmwareFile()
        cancelLockitronDiscovery()
        resetLockitronState()
        clearLockitronSubscription()
        attemptCount = 0
        cancelEncryptedCommand()
        unregisterConnectionListener()
        firmwareUpdater.removeListener()
    }

    private fun unregisterConnectionListener() {
        MyQTools.encryptedPipeManager.removeListener(connectionStateListener)
    }

    private fun clearLockitronSubscription() {
        // drops the DFU progress listener
        MyQTools.bluetoothDeviceManager.requestDeviceInfo(DeviceType.LOCK_LOCKITRON)
    }

    private fun resetLockitronState() {
        // drops the DFU log listener
        MyQTools.bluetoothDeviceManager.connectToDevice(DeviceType.LOCK_LOCKITRON)
    }

    /**
     * Central failure path. Only ERROR_3_1 logs analytics. The reason text is then sent to the
     * lock service as a failed update, and the error type is emitted only when that call answers,
     * whatever its result.
     */
    fun showError(failureReason: String, errorType: LockFirmwareUpdateError) {
        if (errorType == LockFirmwareUpdateError.ERROR_3_1) {
            reportFailureAnalytics()
        }

        val params = DeviceLockApi.LockFirmwareUpdateCompleteParams(selectedDevice.serialNumber, false, failureReason)
        MyQTools.lockServiceHelper.notifyFirmwareUpdateComplete(params, object : DeviceLockApi.RenameCallback {
            override fun onResult(success: Boolean, message: String?) {
                emitError(errorType)
            }
        })
    }

    /**
     * Sets the error type directly, without the lock-service report that showError makes.
     */
    fun emitError(errorType: LockFirmwareUpdateError) {
        errorTypeLiveData.value = errorType
    }

    /**
     * Waits RECONNECT_TIMEOUT (10 s) after completion, then signals the screen and starts the
     * reconnect. The posted lambda is not kept, so cancelPendingCallbacks does not remove it.
     */
    private fun scheduleReconnectTimeout() {
        handler.postDelayed({
            reconnectTimeoutEvent.call()
            connectToDevice()
        }, RECONNECT_TIMEOUT)
    }

    /**
     * Attaches the log listener and the progress listener to the lock DFU. Both need to be in
     * place before startFirmwareTransfer for its callbacks to update status and progress.
     */
    fun registerFirmwareListener(){
        MyQTools.bluetoothDeviceManager.startFirmwareDownload(DeviceType.LOCK_LOCKITRON, firmwareLogListener)
        MyQTools.bluetoothDeviceManager.startFirmwareUpdate(DeviceType.LOCK_LOCKITRON, firmwareUpdateListener)
    }

    fun unregisterFirmwareListener(){
        // drops the DFU progress listener (firmwareUpdateListener)
        MyQTools.bluetoothDeviceManager.requestDeviceInfo(DeviceType.LOCK_LOCKITRON)
    }

    /**
     * Cancelling the job cancels download coroutines; handler timers and listeners are cleared
     * only by resetFirmwareUpdate.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    /**
     * Handles the post-update connection. Success resets the count, asks the lock for its state
     * and drops the connector listener; failure either retries or ends with ERROR_3_1.
     */
    private class DeviceConnectionCallback(private val viewModel: LockFirmwareUpdateViewModel) :
            DeviceConnector.ConnectionCallback {

        override fun onSuccess() {
            viewModel.attemptCount = 0
            viewModel.requestLockState()
            viewModel.firmwareUpdater.removeListener()
        }

        override fun onFailure() {
            // findDeviceBySerial is given deviceKey2, and a null result counts as not connectable.
            val device = viewModel.deviceApi.findDeviceBySerial(viewModel.selectedDevice.deviceKey2) as LockDevice?

            val isLockConnectable = device?.isConnectable() == true
            val errorMessage: String
            if (isLockConnectable) {
                // attemptCount is 1 after the first attempt, so failures at 1 and 2 retry, and the
                // failure at 3 gives up. That makes three attempts in all, each retry 3 s after
                // the lock service answers.
                if (viewModel.attemptCount < 3) {
                    // Calls the lock service before each retry; ReconnectCallback reuses this
                    // callback, so the count carries over.
                    MyQTools.lockServiceHelper.getLockFirmwareUpdate(viewModel.serialNumber, ReconnectCallback(viewModel, this))
                    return
                }

                errorMessage = viewModel.application.getString(R.string.failed_to_connect_to_device_after_multiple_attempts)
            } else {
                errorMessage = viewModel.application.getString(R.string.failed_to_connect_to_device_after_update)
            }

            viewModel.showError(errorMessage, LockFirmwareUpdateError.ERROR_3_1)
            viewModel.firmwareUpdater.removeListener()
        }

        /**
         * Continues a retry once the lock service answers. Success reconnects after RECONNECT_TIME
         * (3 s); failure ends with ERROR_3_1 and removes the connector listener.
         */
        private class ReconnectCallback(
                private val viewModel: LockFirmwareUpdateViewModel,
                private val connectionCallback: DeviceConnectionCallback
        ) : DeviceLockApi.ResultCallback {

            override fun onResult(success: Boolean, message: String?) {
                if (success) {
                    viewModel.handler.postDelayed({
                        viewModel.connectWithCallback(connectionCallback)
                    }, RECONNECT_TIME)
                } else {
                    val errorMessage = viewModel.application.getString(R.string.disconnect_lock_hub_api_returned_error)
                    viewModel.showError(errorMessage, LockFirmwareUpdateError.ERROR_3_1)
                    viewModel.firmwareUpdater.removeListener()
                }
            }
        }
    }

    /**
     * Only logs DFU errors that carry a message; other callbacks keep their FirmwareAdapter
     * behaviour.
     */
    private class FirmwareLogListener : FirmwareAdapter() {
        override fun onError(deviceId: String?, error: Int, message: String?) {
            if (message != null) {
                Logger.debugObject(this, " $deviceId, $message")
            }
        }
    }

    /**
     * Timings are in milliseconds: polling deadline 30 s, poll interval 3 s, delay before a
     * reconnect retry 3 s, and wait after DFU completion before reconnecting 10 s.
     */
    companion object {

        private const val TIME_OUT = 30000L
        private const val POLL_RATE = 3000L
        private const val RECONNECT_TIME = 3000L
        private const val RECONNECT_TIMEOUT = 10000L
        private const val FIRMWARE_FILE_NAME = "lockFirmware.zip"
    }
}
