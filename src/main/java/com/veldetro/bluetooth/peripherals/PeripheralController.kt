/*
 * Drives one BLE device through connecting, disconnecting, bonding and characteristic writes, and
 * leaves the device protocol to subclasses. Public requests do not act directly. requestConnect,
 * requestDisconnect and handleGattError post the numeric messages 10 or 17, 11 and 16 to
 * bleHandler, which a subclass must assign before any of them runs. A 15-second timeout is armed
 * on each connect attempt and queues a disconnect when it fires. A disconnect on an open gatt arms
 * a 3-second forced close. close unbonds the device, releases gatt, clears every pending handler
 * task and pairing retry, and reports BLUETOOTH_DISCONNECTED to the state listener.
 */
package com.veldetro.bluetooth.peripherals

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldetro.bluetooth.framework.ActionType
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.BluetoothLeService
import com.veldetro.bluetooth.framework.BluetoothState
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.log.Logger
import com.veldetro.bluetooth.utils.getDeviceName
import com.veldetro.bluetooth.utils.getDeviceNameOrDefault
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Queue

abstract class PeripheralController(private val context: Context, deviceAddress: String, private val bleStateChangeCallback: BluetoothLeService.StateListener) :
    Peripheral2 {
    /**
     * Counts failed bond attempts since the last startPairing, which resets it to 0;
     * BlePairingReceiver stops retrying once it reaches 5.
     */
    private var attempts: Int = 0
    /**
     * Holds the delayed pairing retry so that startPairing and resetConnection can cancel it.
     */
    private var pairingJob: Job? = null

    //bluetooth state
    override var isTimeoutActive = false
    override var isConnectionActive = false
    protected var pendingValue: String? = null
    private val logger: Logger = BluetoothFramework.getLogger()

    /**
     * Every request, timeout and forced close goes through this handler, so using any of them
     * before a subclass assigns it throws UninitializedPropertyAccessException.
     */
    protected lateinit var bleHandler: Handler
    /**
     * Uses the main dispatcher, so pairing retries run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Stays null until doConnect calls connectGatt, and close sets it back to null; doDisconnect
     * uses that null to decide between disconnecting and closing at once.
     */
    protected var gatt: BluetoothGatt? = null
    protected val buffer = StringBuilder()
    /**
     * Sets the maximum number of characters per queued write. With 240, a 500-character action
     * becomes the parts 0–240, 240–480 and 480–500.
     */
    protected var chunkSize = 240
    protected var readUuid: String? = null
    protected var writeUuid: String? = null
    protected var notifyUuid: String? = null
    protected var serviceUuid: String? = null
    protected var lockKey: String? = null
    /**
     * Holds the chunks of the last sendCharacteristicsData call; that method writes only the head
     * and leaves it in the queue, because element does not remove it.
     */
    protected val writeQueue: Queue<String> = LinkedList()
    /**
     * Resolved once during construction from the constructor's address; null when the adapter is
     * missing.
     */
    protected val device = findDevice(context, deviceAddress)
    /**
     * Holds what getDeviceName returns for the device, or an empty string when no device was
     * found. It labels log lines and is the id passed to the state listener.
     */
    protected val deviceAddress: String = device?.getDeviceName() ?: ""

    private val pairingReceiver: BlePairingReceiver = BlePairingReceiver()

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address, and because this
     * runs during property initialization, that would abort construction.
     */
    private fun findDevice(context: Context, deviceAddress: String): BluetoothDevice? {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        return bluetoothAdapter?.getRemoteDevice(
            deviceAddress
        )
    }

    private val timeoutRunnable: Runnable = Runnable {
        onConnectionTimeout()
    }


    /**
     * A timeout does not fail the connection. It queues a disconnect request instead.
     */
    private fun onConnectionTimeout() {
        logger.logDebugFor(this, "connection timeout")
        requestDisconnect()
    }

    /**
     * doConnect calls this only when the device is already connected, so the broadcast carries a
     * BluetoothProfile connection state under the extra key exactly as written.
     */
    private fun notifyDeviceState(deviceState: Int) {
        val deviceName = device?.getDeviceNameOrDefault() ?: ""
        logger.logDebugFor(this, "notifyDeviceState: $deviceName")
        LocalBroadcastManager.getInstance(context).apply {
            sendBroadcast(Intent().apply {
                action = "BLE_DEVICE_CONNECTION_STATE"
                putExtra("BLE_DATA_ONNECTION_STATE", deviceState)
            })
        }
    }

    /**
     * Registers the bond-state receiver before createBond so the outcome broadcast is not missed.
     * BlePairingReceiver unregisters it on success or failure, and each retry calls this again to
     * register it anew.
     */
    protected fun pairDevice() {
        try {
            device?.let {
                // A device that is already bonding or bonded is left alone, and no receiver is
                // registered for it.
                if (it.bondState == BluetoothDevice.BOND_NONE) {
                    context.registerReceiver(
                        pairingReceiver,
                        IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    )
                    try {
                        val result = it.createBond()
                        logger.logDebugFor(this, "createBond result : $result")
                    } catch (ex: Exception) {
                        logger.logDebugFor(this, ex.message)
                    }
                }
            } ?: logger.logErrorFor(this, "pairDevice failed")
        } catch (se: SecurityException) {
            logger.logErrorFor(this, "pairDevice: " + se.message)
        }
    }

    /*
    * Clear all the variables and the handlers used
    */
    private fun resetConnection() {
        logger.logDebugFor(this, "reset :" + deviceAddress)
        isTimeoutActive = false
        isConnectionActive = false
        cancelConnectionTimeout()
        cancelForceClose()
        bleHandler.removeCallbacksAndMessages(null)
        pairingJob?.cancel()
    }

    private fun startConnectionTimeout() {
        logger.logDebugFor(this, "setConnectionTimeout: $deviceAddress")
        isTimeoutActive = true
        bleHandler.removeCallbacks(timeoutRunnable) // remove the old timeout
        // Removing the previous callback first means repeated connect attempts restart the
        // 15-second window instead of stacking timeouts.
        bleHandler.postDelayed(timeoutRunnable, 15000L)
    }

    private fun scheduleForceClose() {
        bleHandler.removeCallbacks(forceCloseRunnable)
        // If no disconnect callback leads to close within 3 seconds, close runs anyway; a second
        // disconnect restarts the 3 seconds.
        bleHandler.postDelayed(forceCloseRunnable, 3000L)
    }


    private val forceCloseRunnable: Runnable = Runnable {
        logger.logDebugFor(this, "force close connection ")
        close()
    }

    /**
     * Calls the device's cancelBondProcess or removeBond by reflection. Any lookup or invocation
     * exception is only logged, and BOND_NONE needs no action.
     */
    private fun unpairDevice() {
        device?.let {
            try {
                when (it.bondState) {
                    BluetoothDevice.BOND_BONDING -> {
                        logger.logDebugFor(this, "Canceling Bond Process")
                        val m1 = it.javaClass.getMethod("cancelBondProcess")
                        m1.invoke(it)
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        logger.logDebugFor(this, "Removing Bond Process")
                        val m = it.javaClass.getMethod("removeBond")
                        m.invoke(it)
                    }
                    else -> {}
                }
            } catch (ex: Exception) {
                logger.logErrorFor(this, ex.message)
            }
        } ?: logger.logErrorFor(this, "unpairDevice failed")
    }

    /**
     * The order is: drop the bond, close and forget gatt, clear timers and flags, then notify the
     * listener with code 0. Because of the first step, every close leaves the device unbonded.
     */
    override fun close() {
        logger.logDebugFor(this, "close: $deviceAddress bleHandler=$bleHandler")
        unpairDevice()
        gatt?.let {
            try {
                it.close()
            } catch (se: SecurityException) {
                logger.logDebugFor(this, "close: btGatt.close(), missing permission")
            }
            gatt = null
        }

        resetConnection()
        notifyStateChanged(
            BluetoothState.BLUETOOTH_DISCONNECTED,
            ActionType.ACTION_TYPE_BLUETOOTH_STATE,
            0
        )
        bleHandler.removeCallbacks(timeoutRunnable)
        // unregisterReceiver throws when the receiver is not currently registered, for example if
        // pairDevice never registered it or bonding already ended, so that case is only logged.
        try {
            context.unregisterReceiver(pairingReceiver)
        } catch (ex: Exception) {
            logger.logErrorFor(this, ex.message)
        }
    }

    /**
     * pair and lockId are not used here. The result is always true because it only reports that
     * message 17 (restart pairing) or 10 was posted, not that a connection was made.
     */
    override fun requestConnect(pair:Boolean, lockId: String?, restartPairing: Boolean): Boolean {
        bleHandler.sendEmptyMessage(if(restartPairing) 17 else 10)
        return true
    }

    override fun getSoftwareRevision(): String? {
        return lockKey
    }

    /**
     * If the device is null, nothing happens and nothing is logged. A bonded device is unbonded
     * first, and pairing restarts 1.5 seconds later through a Handler bound to the calling
     * thread's Looper, so the caller must be on a Looper thread.
     */
    override fun startPairing() {
        try {
            attempts = 0
            device?.let {
                pairingJob?.cancel()
                if (it.bondState != BluetoothDevice.BOND_BONDED) {
                    logger.logDebugFor(
                        this,
                        "mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED"
                    )
                    pairDevice()
                } else {
                    logger.logDebugFor(this, "mBluetoothDevice is paired, calling unpairDevice")
                    unpairDevice()
                    Handler().postDelayed({
                        pairDevice()
                    }, 1500)
                }
            }
        } catch (se: SecurityException) {
            logger.logErrorFor(this, "startPairing: " + se.message)
        }
    }

    /**
     * Always returns true because it only posts message 11.
     */
    override fun requestDisconnect(): Boolean {
        bleHandler.sendEmptyMessage(11)
        return true
    }

    /**
     * Takes one of three paths. With an existing gatt that is not connected, it re-arms the
     * timeout and reconnects. With a connected device, it only broadcasts STATE_CONNECTED. Without
     * a gatt, it arms the timeout and opens one. A missing device resets state, and a
     * SecurityException posts message 16.
     */
    protected fun doConnect(autoConnect: Boolean, gattCallback: BluetoothGattCallback) {
        try {

            logger.logDebugFor(this, "doConnect $deviceAddress")
            if (device != null) {
                if (gatt != null) {
                    if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
                        logger.logDebugFor(this, "Re-use existing gatt connection")
                        startConnectionTimeout()
                        gatt?.connect()
                    } else{
                        logger.logDebugFor(this, "Already Connected")
                        notifyDeviceState(BluetoothProfile.STATE_CONNECTED)
                    }
                } else {
                    logger.logDebugFor(this, "btGatt is null, call connectGatt")
                    startConnectionTimeout()


                    // The transport parameter exists only from API 23, where TRANSPORT_LE forces a
                    // low-energy connection.
                    gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        device.connectGatt( context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
                    } else {

                        device.connectGatt(context, autoConnect, gattCallback)
                    }
                }
            } else {
                logger.logDebugFor(this, "Could not find device")
                handleConnectionError(FailureReason.REASON_DEVICE_NOT_FOUND_ERROR.value())
            }
        } catch (se: SecurityException) {
            logger.logErrorFor(this, "doConnect: " + se.message)
            handleGattError(FailureReason.REASON_ATTEMPT_CONNECTION_ERROR)
        }
    }

    /**
     * With an open gatt, the device gets 3 seconds to report the disconnect before close is
     * forced. Without one, close runs immediately.
     */
    protected fun doDisconnect() {
        try {
            logger.logDebugFor(this, "doDisconnect: $deviceAddress btGatt=$gatt")
            gatt?.let {
                it.disconnect()
                scheduleForceClose()
            } ?: close()
        } catch (se: SecurityException) {
            logger.logErrorFor(this, "doDisconnect: " + se.message)
        }
    }

    /**
     * Resets the connection state after a connection error.
     *
     * @param errorCode failure reason value
     */
    protected fun handleConnectionError(errorCode: Int) {
        logger.logDebugFor(this, "handleConnectionError: errorCode = $errorCode:$deviceAddress")
        resetConnection()
    }

    /**
     * obtainMessage(what, obj) puts the reason's value into msg.obj as a boxed Int, not into arg1.
     */
    protected fun handleGattError(reason: FailureReason) {
        logger.logDebugFor(this, "handleGattError: ${reason.name}")
        bleHandler
            .obtainMessage(16, reason.value())
            .sendToTarget()
    }

    private fun cancelForceClose() {
        bleHandler.removeCallbacks(forceCloseRunnable)
    }

    protected fun cancelConnectionTimeout() {
        logger.logDebugFor(this, "cancelConnectionTimeout : $deviceAddress")
        bleHandler.removeCallbacks(timeoutRunnable)
    }

    protected fun notifyStateChanged(
        state: BluetoothState, actionType: ActionType, code: Int
    ) {
        bleStateChangeCallback.onStateChanged(deviceAddress, state, actionType, code)
    }

    /**
     * Starts a new transfer by discarding queued chunks and the receive buffer. An empty action
     * leaves the queue empty, so element throws NoSuchElementException, and the catch turns that
     * into handleConnectionError with REASON_ENABLE_EP_READ.
     */
    protected fun sendCharacteristicsData(action: String, characteristic: BluetoothGattCharacteristic?) {
        writeQueue.clear()
        logger.logDebugFor(this, "sendCharacteristicsData - $action")
        try {
            buffer.clear()
            for (i in action.indices step chunkSize) {
                val part = action.substring(i, kotlin.math.min(i + chunkSize, action.length))
                writeQueue.add(part)
            }
            val part = writeQueue.element()
            characteristic?.setValue(part)
            // Inside run, this refers to the BluetoothGatt, so that object is what the log call
            // receives.
            gatt?.run {
                logger.logDebugFor(this, if(writeCharacteristic(characteristic))
                    "writeCharacteristic success - $part device $deviceAddress"
                else "writeCharacteristic failure - $part device $deviceAddress" )
            }
        } catch (e: Exception) {
            logger.logErrorFor(this, Log.getStackTraceString(e))
            handleConnectionError(
                FailureReason.REASON_ENABLE_EP_READ.value()
            )
        }
    }

    /**
     * Writes the whole string in one write, without chunking or the write queue. writeSuccess
     * becomes true whenever gatt is non-null, even if writeCharacteristic returns false, so the
     * error line is logged only when the characteristic or gatt is null.
     */
    fun sendString(action: String, characteristic: BluetoothGattCharacteristic?) {
        var writeSuccess = false
        try {
            if (characteristic != null) {
                characteristic.setValue(action)

                gatt?.run {
                    val writeStatus =writeCharacteristic(characteristic)
                    logger.logDebugFor(
                        this,
                        if (writeStatus) "sendString - successful writing $action writeCharacteristic()" else "sendString - failure writing $action writeCharacteristic()"
                    )
                    writeSuccess = true
                }
            }

            if (!writeSuccess)
                logger.logErrorFor(this, "sendString failed - characteristic is null")
        } catch (se: SecurityException) {
            logger.logErrorFor(this, "sendString: " + se.message)
        }
    }

    /**
     * BLE Bond State Change Broadcaster
     *
     */
    private inner class BlePairingReceiver : BroadcastReceiver() {
        /**
         * Ignores broadcasts for other devices. BOND_BONDING waits for a final state, BOND_BONDED
         * posts message 10 to connect, and BOND_NONE schedules a retry.
         */
        override fun onReceive(context: Context, data: Intent) {
            val extras = data.extras
            if (extras != null) {
                val remoteDevice =
                    extras.getParcelable<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val bondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE)
                // unregister receiver once bonding succeeded or failed
                device?.let {
                    if (remoteDevice != null && it.address == remoteDevice.address) {

                        when (bondState) {
                            BluetoothDevice.BOND_BONDED -> {
                                // This sends the same message as requestConnect without restart.
                                bleHandler.sendEmptyMessage(10)
                                context.unregisterReceiver(this)
                            }
                            BluetoothDevice.BOND_BONDING -> {
                            }
                            BluetoothDevice.BOND_NONE -> {
                                context.unregisterReceiver(this)
                                // From startPairing, the first failure makes this 1 and failures
                                // up to 4 retry, so 5 bond attempts are made in total before the
                                // fifth failure posts REASON_PAIR_DEVICE_FAILED.
                                attempts++

                                if (attempts < 5) {

                                    // pairDevice registers the receiver again, which is needed
                                    // because it was unregistered just above.
                                    pairingJob= scope.launch {
                                        delay(5000)
                                        pairDevice()
                                    }

                                } else {
                                    logger.logDebugFor(this, "All attempts for pairing failed, we exit pairing and unregistering the Broadcaster ")
                                    handleGattError(FailureReason.REASON_PAIR_DEVICE_FAILED)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object GsonFactory {
        fun createGson(): Gson {
            return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        }
    }
}
