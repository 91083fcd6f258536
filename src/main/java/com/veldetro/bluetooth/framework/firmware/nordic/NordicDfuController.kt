package com.veldetro.bluetooth.framework.firmware.nordic

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldetro.bluetooth.framework.AppContext
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.firmware.FirmwareAdapter
import com.veldetro.bluetooth.framework.firmware.FirmwareListener
import com.veldetro.bluetooth.utils.getDeviceName
import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import java.util.Locale

/**
 * Controller for managing the BluetoothLe DFU (Device Firmware Update) process.
 * Implements [NordicDeviceScanner.DfuScannerCallback] to handle BluetoothLe scanning
 * and forwards DFU service events to the registered listeners.
 */
internal object NordicDfuController : NordicDeviceScanner.DfuScannerCallback {

    // Log tag.
    private const val TAG = "NordicDfuController"

    // Instance of the BluetoothLe Scanner.
    private val scanner = NordicDeviceScanner(this)

    // Log listener for debugging purposes.
    private var logListener: FirmwareAdapter? = null

    // Progress listener for tracking firmware update progress.
    private var progressListener: FirmwareListener? = null

    // Tracks if an update is in progress.
    private var isUpdating = false

    // Retry count for failed updates.
    private var retryCount = 0

    // The Bluetooth Device's name.
    private lateinit var mDeviceId: String

    // The Bluetooth Device's address.
    private lateinit var mDeviceAddress: String

    // The Bluetooth Device's firmware configuration.
    private lateinit var mFirmwareConfig: FirmwareConfig

    /**
     * Listener for tracking the progress of the firmware update process.
     * This listener provides callbacks for various states of the update, such as
     * connection status, progress updates, validation, and error handling.
     */
    private val progressAdapter: DfuProgressListenerAdapter =
        object : DfuProgressListenerAdapter() {
            override fun onDeviceConnected(deviceAddress: String) {
                progressListener?.onDeviceConnected(deviceAddress)
            }

            override fun onDeviceConnecting(deviceAddress: String) {
                progressListener?.onDeviceConnecting(deviceAddress)
            }

            override fun onDeviceDisconnected(deviceAddress: String) {
                progressListener?.onDeviceDisconnected(deviceAddress)
            }

            override fun onDeviceDisconnecting(deviceAddress: String?) {
                progressListener?.onDeviceDisconnecting(deviceAddress)
            }

            // Aborted, completed and final-error callbacks end an update and call reset, so a
            // later scan result can start a new one.
            override fun onDfuAborted(deviceAddress: String) {
                progressListener?.onUpdateAborted(deviceAddress)
                reset()
            }

            override fun onDfuCompleted(deviceAddress: String) {
                progressListener?.onUpdateCompleted(deviceAddress)
                reset()
            }

            override fun onDfuProcessStarted(deviceAddress: String) {
                progressListener?.onUpdateRetry(deviceAddress)
            }

            override fun onDfuProcessStarting(deviceAddress: String) {
                progressListener?.onUpdateTimeout(deviceAddress)
            }

            override fun onEnablingDfuMode(deviceAddress: String) {
                progressListener?.onUpdateStarted(deviceAddress)
            }

            override fun onError(
                deviceAddress: String,
                errorType: Int,
                errorSubType: Int,
                message: String?,
            ) {
                // Retry the update up to 3 times before reporting the error.
                if (retryCount < 3) {
                    // The retry restarts with the stored id, address and config. retryCount rises
                    // after the restart, so errors at counts 0, 1 and 2 retry and the fourth error
                    // is reported.
                    startFirmwareUpdate(mDeviceId, mDeviceAddress, mFirmwareConfig)
                    retryCount++
                } else {
                    progressListener?.onError(deviceAddress, errorType, errorSubType, message)
                    reset()
                }
            }

            override fun onFirmwareValidating(deviceAddress: String) {
                progressListener?.onFirmwareValidating(deviceAddress)
            }

            override fun onProgressChanged(
                deviceAddress: String,
                percent: Int,
                speed: Float,
                avgSpeed: Float,
                currentPart: Int,
                partsTotal: Int,
            ) {
                progressListener?.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal)
            }
        }

    /**
     * Forwards logs from the DFU process to the log listener.
     */
    private val logCallback =
        DfuLogListener { deviceAddress, level, message ->
            logListener?.onError(deviceAddress, level, message)
        }

    /**
     * Called when scanning times out.
     */
    override fun onScanTimeout() {
        // This reports the device id, not an address, because no device was found.
        progressListener?.onUpdateStopped(mDeviceId)
    }

    /**
     * Called when a BluetoothLe device is found during scanning.
     */
    override fun onDeviceFound(device: BluetoothDevice) {
        val deviceName = device.getDeviceName()
        // The scanner may report the same device repeatedly, and !isUpdating lets only the first
        // result start an update.
        if (deviceName == mDeviceId && !isUpdating) {
            mDeviceAddress = device.address
            BluetoothFramework.getLogger().logDebug(TAG, "DeviceId:$mDeviceId, deviceAddress=$mDeviceAddress")
            // Stopping the scan also cancels its timeout, so onScanTimeout cannot fire during the
            // update.
            scanner.stopScan()
            startFirmwareUpdate(mDeviceId, mDeviceAddress, mFirmwareConfig)
        }
    }

    /**
     * Aborts the firmware update process.
     */
    fun abortDfu(context: Context) {
        // This does nothing unless an update is running. The abort goes out as a local broadcast
        // to the DFU service, and state is reset here without waiting for onDfuAborted.
        if (isUpdating) {
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            val intent = Intent(no.nordicsemi.android.dfu.DfuBaseService.BROADCAST_ACTION)
            intent.putExtra(
                no.nordicsemi.android.dfu.DfuBaseService.EXTRA_ACTION,
                no.nordicsemi.android.dfu.DfuBaseService.ACTION_ABORT,
            )
            broadcastManager.sendBroadcast(intent)
            reset()
        }
    }

    /**
     * Registers a [FirmwareAdapter] to receive log messages.
     */
    fun registerLogListener(context: Context, logListener: FirmwareAdapter) {
        this.logListener = logListener
        DfuServiceListenerHelper.registerLogListener(context, logCallback)
    }

    /**
     * Registers a [FirmwareListener] to receive updates on the Bluetooth firmware update process.
     */
    fun registerProgressListener(context: Context, progressListener: FirmwareListener) {
        this.progressListener = progressListener
        // progressAdapter forwards to whichever listener was set last, and it receives events only
        // after registration with DfuServiceListenerHelper.
        DfuServiceListenerHelper.registerProgressListener(context, progressAdapter)
    }

    /**
     * Starts the process to upload firmware to the Bluetooth device.
     */
    fun startDfu(deviceId: String, firmwareConfig: FirmwareConfig) {
        BluetoothFramework.getLogger().logDebug(TAG, "startDFU")
        try {
            mDeviceId = deviceId
            // The config is stored now and used only once the scanner finds a device with a
            // matching name.
            mFirmwareConfig = firmwareConfig
            // startScan should be called on the NordicDeviceScanner.
            scanner.startScan(mDeviceId.lowercase(Locale.ROOT))
        } catch (exception: Exception) {
            BluetoothFramework.getLogger().logError(TAG, exception.message)
            progressListener?.onError(deviceId, 85, 0, "Start DFU failed")
        }
    }

    /**
     * Unregisters the previously registered [FirmwareAdapter] to stop receiving log messages.
     */
    fun unregisterLogListener(context: Context) {
        // The field is cleared first, so log events arriving before unregistration completes are
        // dropped.
        this.logListener = null
        DfuServiceListenerHelper.unregisterLogListener(context, logCallback)
    }

    /**
     * Unregisters the previously registered [FirmwareListener] to stop receiving progress updates.
     */
    fun unregisterProgressListener(context: Context) {
        this.progressListener = null
        DfuServiceListenerHelper.unregisterProgressListener(context, progressAdapter)
    }

    /**
     * Resets the DFU process.
     */
    private fun reset() {
        // mDeviceId, mDeviceAddress and mFirmwareConfig are kept, and the next startDfu overwrites
        // them.
        isUpdating = false
        retryCount = 0
    }

    /**
     * Initiates the firmware update process.
     */
    private fun startFirmwareUpdate(
        deviceId: String,
        deviceAddress: String,
        firmwareConfig: FirmwareConfig,
    ) {
        BluetoothFramework.getLogger().logDebug(TAG, "updateFirmware")
        try {
            // This is set before anything can throw and cleared again in the catch, so
            // onDeviceFound ignores results while a start is in progress.
            isUpdating = true
            mDeviceId = deviceId
            mFirmwareConfig = firmwareConfig
            mDeviceAddress = deviceAddress

            // Notification channels exist only from API 26, so the channel is created only there
            // and only when notifications are wanted.
            if (mFirmwareConfig.notificationsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val context = AppContext.instance.context

                if (context != null) {
                    DfuServiceInitiator.createDfuNotificationChannel(context)
                }
            }

            // A packet receipt notification value of 1 makes the device confirm every data packet
            // before the next is sent.
            val starter =
                DfuServiceInitiator(deviceAddress)
                    .setDeviceName(mDeviceId)
                    .setKeepBond(false)
                    .setDisableNotification(!mFirmwareConfig.notificationsEnabled)
                    .setPacketsReceiptNotificationsEnabled(true)
                    .setPacketsReceiptNotificationsValue(1)
                    .setZip(mFirmwareConfig.fileStreamUri, mFirmwareConfig.filePath)

            val context = AppContext.instance.context

            if (context != null) {
                starter.start(context, firmwareConfig.dfuBaseService)
            }
        } catch (exception: Exception) {
            BluetoothFramework.getLogger().logError(TAG, exception.message)
            isUpdating = false
            progressListener?.onError(mDeviceAddress, 85, 0, "Update firmware failed")
        }
    }
}
