package com.veldetro.bluetooth.framework.firmware.nordic

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import com.veldetro.bluetooth.framework.BluetoothFramework
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import java.util.Locale

/**
 * NordicDeviceScanner is responsible for scanning for Bluetooth devices using the Nordic scanner library.
 * It filters devices by name and notifies the caller through a callback when devices are found
 * or when the scan times out.
 */
internal class NordicDeviceScanner(private val mDfuScannerCallback: DfuScannerCallback) {

    private var isScanning = false
    /**
     * The timeout runnable is posted to the main looper, so onScanTimeout always runs on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scanner: BluetoothLeScannerCompat = BluetoothLeScannerCompat.getScanner()

    /**
     * Invoked when the timeout expires: stops the scanning and notifies the callback.
     */
    private val timeoutRunnable = Runnable {
        // Stopping first leaves isScanning false when the callback runs, so the callback may call
        // startScan again.
        stopScan()
        mDfuScannerCallback.onScanTimeout()
    }

    /**
     * Callback interface to handle events during BluetoothLe scanning.
     */
    internal interface DfuScannerCallback {
        /**
         * Called when a BluetoothLe device is found that matches the filter criteria.
         *
         * @param device The Bluetooth device found during the scan.
         */
        fun onDeviceFound(device: BluetoothDevice)

        /**
         * Called when the scan times out without finding any matching devices.
         */
        fun onScanTimeout()
    }

    /**
     * Remove the timeout.
     */
    private fun cancelTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Set the timeout.
     */
    private fun scheduleTimeout() {
        mainHandler.postDelayed(timeoutRunnable, SCAN_TIMEOUT)
    }

    /**
     * Callback that processes scan results from the Bluetooth scanner.
     *
     * For each device matching the filter, it passes the [BluetoothDevice] from the scan result
     * to the scanner callback.
     */
    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(
            callbackType: Int,
            result: ScanResult,
        ) {
            val device = result.device
            // Every result matching the name filter is forwarded, possibly the same device many
            // times, so the receiver has to ignore repeats.
            mDfuScannerCallback.onDeviceFound(device)
        }
    }

    /**
     * Starts scanning for BluetoothLe devices with a specific name.
     *
     * @param deviceName The name of the device to filter the scan.
     */
    fun startScan(deviceName: String) {
        BluetoothFramework.getLogger().logDebug(TAG, "startScan for device $deviceName")
        // While a scan runs, further calls are ignored, even with a different name, and the
        // timeout is not restarted.
        if (!isScanning) {
            val filters: MutableList<ScanFilter> = ArrayList()

            // The filter matches the exact advertised name against the lower-cased value.
            filters.add(
                ScanFilter.Builder().setDeviceName(deviceName.lowercase(Locale.ROOT)).build(),
            )

            val settings: ScanSettings =
                ScanSettings
                    .Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build()

            // The timeout is armed before the scan starts, so SCAN_TIMEOUT (15000 ms) counts from
            // this call.
            scheduleTimeout()

            scanner.startScan(filters, settings, scanCallback)
            isScanning = true
        }
    }

    /**
     * Stops the ongoing BluetoothLe scan if it is active.
     * This method cancels the timeout and stops the Bluetooth scan if scanning is in progress.
     */
    fun stopScan() {
        BluetoothFramework.getLogger().logDebug(TAG, "stopScan")
        if (isScanning) {
            scanner.stopScan(scanCallback)
            isScanning = false

            cancelTimeout()
        }
    }

    companion object {

        // Log tag.
        private const val TAG = "NordicBluetoothScanner"

        // Ble Scanner timeout, 15 seconds.
        private const val SCAN_TIMEOUT = 15L * 1000L
    }
}
