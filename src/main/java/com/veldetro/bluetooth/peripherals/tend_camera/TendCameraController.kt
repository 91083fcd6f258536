/*
 * Drives a Bluetooth LE camera through bonding, a GATT connection and a Wi-Fi setup exchange, and
 * reports results to a state listener and to the app as local broadcasts. Public requests post
 * messages to a handler on its own HandlerThread, and handleMessage runs the connect, disconnect
 * and connection-result steps there; pairing retries run on a coroutine, and the write and
 * notification callbacks run directly in the GATT callback. A connect request first removes or
 * creates the bond, and once a bond-state broadcast reports the device bonded, a GATT connection
 * is opened, services are discovered and a visible Wi-Fi list request is written. Every command is
 * split into 10-character chunks in commandQueue, written one per write callback, and replies are
 * gathered in responseBuffer until a NUL arrives. currentCommand then picks the next step, so
 * Wi-Fi provisioning is followed by the settings command and then the owner login, which ends by
 * calling unpairDevice and broadcasting success.
 */
package com.veldetro.bluetooth.peripherals.tend_camera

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
import android.os.HandlerThread
import android.os.Message
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veldetro.bluetooth.framework.ActionType
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.BluetoothLeService
import com.veldetro.bluetooth.framework.BluetoothState
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.log.Logger
import com.veldetro.bluetooth.peripherals.Peripheral2
import com.veldetro.bluetooth.peripherals.PeripheralState
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand
import com.veldetro.bluetooth.peripherals.model.ScanResults
import com.veldetro.bluetooth.utils.getDeviceName
import com.veldetro.bluetooth.utils.getDeviceNameOrDefault
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.LinkedList
import java.util.Queue
import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as both the Peripheral2 implementation and the Handler.Callback of its own BLE handler, so
 * every MSG_ code posted through getBleHandler() arrives in handleMessage on the BleThread looper.
 * Bond, connection and command state live in the mutable fields below, and resetState clears the
 * flags and pending work together.
 */
open class TendCameraController(
    private val context: Context,
    deviceAddress: String,
    private val bluetoothStateChangedCallback: BluetoothLeService.StateListener,
) : Peripheral2, Handler.Callback {
    private val logger: Logger = BluetoothFramework.getLogger()
    /**
     * Created on the first getBleHandler() call: starts a HandlerThread named BleThread and binds
     * a Handler to its looper with this controller as callback, so queued messages and delayed
     * runnables execute one at a time on that thread.
     */
    private val handlerLazy =
        lazy {
            HandlerThread("BleThread").apply { start() }.let { handlerThread ->
                Handler(handlerThread.looper, this@TendCameraController)
            }
        }

    /**
     * Used only for the delayed pairing retry in BlePairingReceiver; work launched here runs off
     * BleThread, and pairingJob is the handle that doConnect and resetState cancel.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * HTML escaping is off, so characters such as <, > or = in an SSID or password are written
     * into the JSON as they are instead of as Unicode escape sequences.
     */
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Null when the adapter is unavailable; each method that uses the device checks for null
     * before touching it.
     */
    private val bluetoothDevice: BluetoothDevice? = bluetoothManager.getAdapter()?.getRemoteDevice(deviceAddress)
    /**
     * Holds what getDeviceName() returns for the device, or an empty string when there is no
     * device; it shadows the constructor parameter and is the value logged and passed to the state
     * listener by reportState.
     */
    private val deviceAddress = bluetoothDevice?.getDeviceName().orEmpty()

    /**
     * Pending chunks of the command being written; the head is the chunk currently in flight and
     * is removed only when onCharacteristicWrite reports it, which is why element() rather than
     * poll() starts each write.
     */
    private val commandQueue: Queue<String> = LinkedList()
    /**
     * Set by connectGatt in doConnect and cleared only by close(); a non-null value makes
     * doConnect reuse it instead of opening a new one, and makes doDisconnect disconnect rather
     * than close at once.
     */
    private var btGatt: BluetoothGatt? = null
    /**
     * Assigned when the camera service is found; sendString and sendCharacteristicsData write
     * through its characteristic, and close() does not clear it.
     */
    private var mCameraService: TendCameraCharacteristic? = null
    /**
     * Last code passed to handleConnectionError, either a GATT status or a FailureReason value; it
     * is read only by the log line in resetState.
     */
    private var errorCode = 0
    /**
     * Backing values for isTimeoutActive and isConnectionActive, written only through
     * setConnecting and setConnected.
     */
    private var isConnecting = false
    private var isConnected = false
    /**
     * Counts BOND_NONE results in the current pairing cycle; zeroed by MSG_GATT_CONNECT and by a
     * BOND_BONDED result.
     */
    private var pairAttempts: Int = 0
    /**
     * Collects notification pieces of the current reply; it is replaced only when a new command is
     * sent, not after a reply is parsed.
     */
    private var responseBuffer: StringBuilder = StringBuilder()
    /**
     * Set to one of the command constants before each send; onCharacteristicChanged reads it to
     * decide what follows a reply, so it must be assigned before sendCharacteristicsData is
     * called.
     */
    private var currentCommand: String? = null
    /**
     * Kept from setWifiCredentials until the provisioning and settings replies succeed, when
     * sendLoginCommand puts them into the login JSON.
     */
    private var username : String? = null
    private var password : String? = null

    override fun getSoftwareRevision(): String? {
        return null
    }

    /**
     * True from handleConnected until resetState runs.
     */
    override val isConnectionActive: Boolean
        get() = isConnected

    /**
     * True while a connection attempt is under the 15-second timeout: set in setConnectionTimeout
     * and cleared by handleConnected or resetState.
     */
    override val isTimeoutActive: Boolean
        get() = isConnecting

    override fun actuate(state: PeripheralState): Boolean {
        return false
    }

    override fun shouldAuthenticate(): Boolean {
        return false
    }

    override fun continueEncryptedCommand(command: EncryptedCommand): Boolean {
        return false
    }

    override fun sendCommand(command: EncryptedCommand): Boolean {
        return false
    }

    override fun cancelPendingCommand(commandCode: Int): Boolean {
        return false
    }

    /**
     * Only posts MSG_GATT_DISCONNECT, so the work happens later in doDisconnect on BleThread; true
     * is returned regardless of how that turns out.
     */
    override fun requestDisconnect(): Boolean {
        getBleHandler().sendEmptyMessage(MSG_GATT_DISCONNECT)
        return true
    }

    /**
     * None of the parameters is read; every call is handled the same way.
     */
    override fun requestConnect(retry: Boolean, code: String?, unpair: Boolean): Boolean {
        // A connect request always takes the unpair branch of doConnect with forceReconnect false,
        // so it runs a bond cycle instead of opening a GATT connection.
        getBleHandler().obtainMessage(MSG_GATT_CONNECT, false).sendToTarget()
        return true
    }

    override fun disconnect() {
    }

    override fun stop() {
    }

    /**
     * Closes and drops the GATT, clears flags and all pending handler work through resetState, and
     * unregisters the pairing receiver. With no GATT it still resets state, so doDisconnect, the
     * disconnect callback and the 3-second fallback can all end here.
     */
    override fun close() {
        logger.logDebugFor(this, "close: $deviceAddress")
        btGatt?.let {
            try {
                it.close()
            } catch (se: SecurityException) {
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
            }
            // Nulling btGatt makes the next doConnect call connectGatt again instead of reusing
            // this closed object.
            btGatt = null
        }
        resetState()
        getBleHandler().removeCallbacks(connectTimeoutRunnable)
        unregisterPairingReceiver()
    }

    /**
     * Stores the login credentials for the later owner-login step and starts the provisioning
     * chain by writing the Wi-Fi command; deviceId is not used, the write runs on the calling
     * thread rather than through the BLE handler, and the result is false even when the write
     * starts.
     */
    override fun setWifiCredentials(deviceId: String, ssid: String, ssidPassword: String, protocol: String, username: String?, password: String?): Boolean {
        this.username = username
        this.password = password
        sendWifiSetup(ssid, ssidPassword, protocol)
        return false
    }

    /**
     * Runs on BleThread for each message; MSG_GATT_CONNECT must carry a Boolean and
     * MSG_GATT_FAILURE an Int in obj, or the cast throws. Unknown codes fall through and true is
     * still returned, marking the message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_GATT_CONNECT -> {
                logger.logDebugFor(this, "MSG_GATT_CONNECT $deviceAddress")
                // A new connect request restarts the bond retry count, and the fixed true sends
                // doConnect down the bond path.
                pairAttempts = 0
                doConnect(msg.obj as Boolean, true)
            }
            MSG_GATT_DISCONNECT -> {
                logger.logDebugFor(this, "MSG_GATT_DISCONNECT $deviceAddress")
                doDisconnect()
            }
            MSG_GATT_CONNECTED -> {
                logger.logDebugFor(this, "MSG_GATT_CONNECTED $deviceAddress")
                // The listener hears CONNECTED before handleConnected checks btGatt, so this
                // report can precede a REASON_HANDLE_CONNECTED_ERROR.
                reportState(
                    BluetoothState.BLUETOOTH_CONNECTED,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    0,
                )
                handleConnected()
            }
            MSG_GATT_DISCONNECTED -> {
                logger.logDebugFor(this, "MSG_GATT_DISCONNECTED $deviceAddress")
                handleDisconnected()
            }
            MSG_GATT_FAILURE -> {
                logger.logDebugFor(this, "MSG_GATT_FAILURE $deviceAddress")
                reportState(
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    0,
                )
                // obj holds either a raw GATT status from onConnectionStateChange or a
                // FailureReason value from reportGattError; both are stored as errorCode the same
                // way.
                val gattErrorCode = msg.obj as Int
                handleConnectionError(gattErrorCode)
            }
            MSG_SERVICES_DISCOVERED -> {
                logger.logDebugFor(this, "MSG_SERVICES_DISCOVERED $deviceAddress")
                handleServicesDiscovered()
            }
        }

        return true
    }

    /**
     * Handle of the pending delayed pairDevice retry; cancelled when doConnect starts a new bond
     * cycle and in resetState.
     */
    private var pairingJob: Job? = null
    /**
     * BlePairingReceiver unregisters itself on a final bond state without clearing this field, so
     * a later unregisterPairingReceiver may find it already gone and must tolerate
     * IllegalArgumentException.
     */
    private var pairingReceiver: BroadcastReceiver? = null

    /**
     * Posted 15000 ms ahead by setConnectionTimeout and removed by cancelConnectionTimeout once
     * the link is up.
     */
    private val connectTimeoutRunnable =
        Runnable {
            logger.logDebugFor(this, "connection timeout")
            // requestDisconnect posts MSG_GATT_DISCONNECT, so a timeout ends in a disconnect, or in
            // close() when there is no GATT.
            requestDisconnect()
        }

    /**
     * Listens for ACTION_BOND_STATE_CHANGED and acts only for this controller's device;
     * BOND_BONDING and other states are ignored and leave the receiver registered.
     */
    private inner class BlePairingReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            data: Intent,
        ) {
            val extras = data.extras
            val device: BluetoothDevice? = extras?.getParcelable(BluetoothDevice.EXTRA_DEVICE)
            // Addresses are compared because the broadcast covers bond changes of every device.
            if (bluetoothDevice != null && bluetoothDevice?.address == device?.address) {
                val numberOfAttempts = 5
                val state: Int? = extras?.getInt(BluetoothDevice.EXTRA_BOND_STATE)
                // Bonded: the receiver removes itself and, 1000 ms later on BleThread,
                // doConnect(true, false) opens the GATT with autoConnect true.
                if (state != null && state == BluetoothDevice.BOND_BONDED) {
                    context.unregisterReceiver(this)
                    pairAttempts = 0
                    getBleHandler().postDelayed(object : Runnable {
                        override fun run() {
                            doConnect(true, false)
                        }
                    }, 1000)
                } else if (state != null && state == BluetoothDevice.BOND_NONE) {
                    context.unregisterReceiver(this)
                    pairAttempts += 1
                    if (pairAttempts < numberOfAttempts) {
                        pairingJob =
                            coroutineScope.launch {
                                delay(1000)
                                pairDevice()
                            }
                    } else {
                        logger.logDebugFor(this, "All attempts for pairing failed, we exit pairing and unregistering the Broadcaster")
                    }
                }
            }
        }
    }

    private fun cancelDisconnectTimeout() {
        getBleHandler().removeCallbacks(disconnectRunnable)
    }

    private fun cancelConnectionTimeout() {
        logger.logErrorFor(this, "cancelConnectionTimeout : $deviceAddress")
        getBleHandler().removeCallbacks(connectTimeoutRunnable)
    }

    /**
     * With unpair it only manages the bond and returns, leaving the GATT connection to
     * BlePairingReceiver; otherwise an existing btGatt is reconnected, or reused for a new Wi-Fi
     * list request if already connected, and with no btGatt connectGatt opens one. forceReconnect
     * is passed as connectGatt's autoConnect argument.
     */
    private fun doConnect(forceReconnect: Boolean, unpair: Boolean) {
        logger.logDebugFor(this, "doConnect $deviceAddress")
        if (bluetoothDevice == null) {
            logger.logDebugFor(this, "Could not find device")
            // The failure code is recorded, but no listener report or broadcast is sent on this
            // path.
            handleConnectionError(FailureReason.REASON_DEVICE_NOT_FOUND_ERROR.value())
            return
        }
        if (unpair) {
            // A retry left from an earlier cycle is cancelled so it can't run alongside this one.
            pairingJob?.cancel()
            try {
                // Not bonded covers BOND_NONE and BOND_BONDING; pairDevice returns at once for
                // BOND_BONDING, so a bond already in progress gets no receiver from this call.
                if (bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED) {
                    logger.logDebugFor(this, "bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED")
                    pairDevice()
                } else {
                    logger.logDebugFor(this, "mBluetoothDevice is paired, calling unpairDevice")
                    // An existing bond is removed first and a fresh bond is requested 1500 ms
                    // later on BleThread; if the state is not yet BOND_NONE by then, pairDevice
                    // returns without bonding.
                    unpairDevice()
                    getBleHandler().postDelayed(object : Runnable {
                        override fun run() {
                            logger.logDebugFor(this@TendCameraController, "calling pairing after device unpaired")
                            pairDevice()
                        }
                    }, 1500)
                }
            } catch (se: SecurityException) {
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
                return
            }
            return
        } else if (btGatt != null) {
            try {
                // Uses the system's view of the GATT link, not the isConnected flag.
                val connectionState = bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
                if (connectionState != BluetoothProfile.STATE_CONNECTED) {
                    logger.logDebugFor(this, "Re-use existing gatt connection")
                    setConnectionTimeout()
                    btGatt?.connect()
                }else{
                    logger.logDebugFor(this, "Already Connected")
                    // Already connected means no connection callback will follow, so the app is
                    // told through the connection-state broadcast and the Wi-Fi list request is
                    // sent directly.
                    notifyCameraState(BluetoothProfile.STATE_CONNECTED)
                    currentCommand = WIFI_LIST
                    sendCharacteristicsData(WIFI_LIST)
                }
            } catch (se: SecurityException) {
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
                return
            }
        } else {
            logger.logDebugFor(this, "btGatt is null, call connectGatt")
            setConnectionTimeout()
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The overload with a transport argument needs API 23, so older devices use
                    // the one without it.
                    btGatt =
                        bluetoothDevice.connectGatt(context, forceReconnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
                } else {
                    btGatt = bluetoothDevice.connectGatt(context, forceReconnect, gattCallback)
                }
            } catch (se: SecurityException) {
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
                return
            }
        }
    }

    /**
     * Fallback posted by scheduleDisconnectTimeout: if no disconnect callback has led to close()
     * within 3000 ms, this closes the GATT itself; close() through handleDisconnected removes it
     * first.
     */
    private val disconnectRunnable =
        Runnable {
            logger.logDebugFor(this, "force close connection ")
            close()
        }

    /**
     * With a GATT, the bond is dropped before disconnecting and close() is left to the disconnect
     * callback or the 3-second fallback; without one, state is reset right away.
     */
    private fun doDisconnect() {
        logger.logDebugFor(this, "doDisconnect: $deviceAddress btGatt=$btGatt")
        if (btGatt != null) {
            unpairDevice()
            try {
                btGatt?.disconnect()
            } catch (se: SecurityException) {
                logger.logDebugFor(this, "Gatt disconnect failed, missing BLUETOOTH_CONNECT permission.")
                se.printStackTrace()
            }

            scheduleDisconnectTimeout()
        } else {
            close()
        }
    }

    /**
     * Connection and discovery results are handed to BleThread as messages, while write and
     * notification callbacks work on commandQueue, responseBuffer and currentCommand directly on
     * the thread the GATT callbacks arrive on.
     */
    private val gattCallback: BluetoothGattCallback =
        object : BluetoothGattCallback() {

            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
            ) {
                logger.logDebugFor(this, "onCharacteristicChanged " + gatt.device?.getDeviceNameOrDefault().orEmpty())
                // Each notification is one piece of a reply; pieces are joined in responseBuffer
                // until one contains a NUL.
                val chunkReceived = String(characteristic.value, Charsets.UTF_8)
                responseBuffer.append(chunkReceived)
                // A NUL character marks the end of a complete response
                if (chunkReceived.contains("\u0000")) {
                    val jsonString = responseBuffer.toString().replace("\u0000", "")
                    try {
                        // Expects a JSON object with an integer statusCode and a body; a missing
                        // field or a reply that is not an object throws here, is only logged, and
                        // no next command is sent.
                        val responseObj = JsonParser().parse(jsonString).asJsonObject
                        val statusCode = responseObj["statusCode"].asInt
                        // body is turned back into JSON text so Gson can map it to ScanResults
                        // below.
                        val body = responseObj["body"].toString()

                        // Only 200 and 400 are acted on; any other status is ignored with no
                        // broadcast.
                        when (statusCode) {
                            // On success, currentCommand picks the next step: WIFI_PROVISION leads
                            // to SETTINGS, SETTINGS to OWNER_LOGIN, and OWNER_LOGIN ends
                            // provisioning, while a WIFI_LIST reply ends with the list broadcast.
                            200 -> {
                                when (currentCommand) {
                                    WIFI_PROVISION -> sendSettingsCommand()
                                    SETTINGS -> sendLoginCommand()
                                    OWNER_LOGIN ->{
                                        unpairDevice()
                                        notifyProvisionComplete()
                                    }
                                    WIFI_LIST -> {
                                        val wifiList = gson.fromJson(body, ScanResults::class.java)
                                        notifyWifiList(wifiList)
                                    }
                                    else ->{
                                        logger.logDebugFor(this, "onCharacteristicChanged called with SUCCESS_CODE and unknown state : $currentCommand")
                                    }
                                }
                            }
                            400 -> {
                                // A 400 on the Wi-Fi list request is reported as a null list; any
                                // other 400 broadcasts the whole reply as a general error.
                                if(currentCommand.equals(WIFI_LIST, true)){
                                    notifyWifiList(null)
                                }else{
                                    notifyGeneralError(responseObj)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        logger.logDebugFor(this, "onCharacteristicChanged JSON parsing exception:  $e")
                    }
                }
            }

            override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                logger.logDebugFor(this, "onCharacteristicWrite " + gatt.device?.getDeviceNameOrDefault().orEmpty())
                // The head is the chunk just written, so removing it makes element() the next
                // chunk. For WIFI_LIST's 26 characters the chunks are setup/devi, ce/visible and
                // Wifi? with NUL; the third is written with one more NUL added, and the callback
                // after it empties the queue.
                commandQueue.remove()
                if (commandQueue.size > 0) {
                    var command = commandQueue.element()
                    // Only a last chunk sent from here gets the extra NUL; a command of 10
                    // characters or fewer is a single chunk written by sendCharacteristicsData
                    // without it.
                    if(commandQueue.size == 1){
                        command += "\u0000"
                    }
                    sendString(gatt, command)
                }
            }

            override fun onConnectionStateChange(
                gatt: BluetoothGatt,
                status: Int,
                newState: Int,
            ) {
                // Any non-success status, whatever newState is, becomes MSG_GATT_FAILURE carrying
                // the raw status; with success, states other than connected and disconnected are
                // ignored.
                try {
                    logger.logDebugFor(this, "onConnectionStateChange " + gatt.device?.getDeviceNameOrDefault().orEmpty())
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        when (newState) {
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                logger.logDebugFor(this, "STATE_DISCONNECTED")
                                getBleHandler().sendEmptyMessage(MSG_GATT_DISCONNECTED)
                            }
                            BluetoothProfile.STATE_CONNECTED -> {
                                logger.logDebugFor(this, "STATE_CONNECTED")
                                getBleHandler().sendEmptyMessage(MSG_GATT_CONNECTED)
                            }
                        }
                    } else {
                        getBleHandler().obtainMessage(MSG_GATT_FAILURE, status).sendToTarget()
                        logger.logErrorFor(this, "MSG_GATT_FAILURE: $status")
                    }
                } catch (e: Exception) {
                    logger.logDebugFor(this, Log.getStackTraceString(e))
                    reportGattError(FailureReason.REASON_GATT_CONNECT_ERROR)
                }
            }

            override fun onServicesDiscovered(
                gatt: BluetoothGatt,
                status: Int,
            ) {
                try {
                    // status is not checked; handleServicesDiscovered decides success by whether
                    // the camera service exists.
                    getBleHandler().sendEmptyMessage(MSG_SERVICES_DISCOVERED)
                } catch (e: Exception) {
                    logger.logDebugFor(this, Log.getStackTraceString(e))
                    reportGattError(FailureReason.REASON_GATT_SERVICE_DISCOVERY_ERROR)
                }
            }

            // Writes one chunk; the next is sent only from the following onCharacteristicWrite, so
            // one write is in flight at a time.
            private fun sendString(gatt: BluetoothGatt, data: String) {
                val characteristic = mCameraService?.characteristic
                if (characteristic == null) {
                    logger.logErrorFor(this, "sendString failed - mCameraCharacteristics is null")
                    return
                }
                characteristic.setValue(data)
                try {
                    logger.logDebugFor(this, (if (gatt.writeCharacteristic(characteristic)) "sendString - successful writing ${data.length} chars writeCharacteristic()" else "sendString - failure writing ${data.length} chars writeCharacteristic()"))
                } catch (se: SecurityException) {
                    logger.logDebugFor(this, Log.getStackTraceString(se))
                    se.printStackTrace()
                }

            }
            // Routes callback-side exceptions into the same MSG_GATT_FAILURE path as GATT status
            // errors, carrying the FailureReason code.
            private fun reportGattError(reason: FailureReason) {
                logger.logDebugFor(this, "handleGattError: ${reason.name}")
                getBleHandler().obtainMessage(MSG_GATT_FAILURE, reason.value()).sendToTarget()
            }
        }

    private fun getBleHandler(): Handler = handlerLazy.value

    /**
     * Discovery starts only when btGatt is set; its result comes back through onServicesDiscovered
     * as MSG_SERVICES_DISCOVERED.
     */
    private fun handleConnected() {
        if (btGatt != null) {
            setConnecting(false)
            setConnected(true)
            cancelConnectionTimeout()
            try {
                btGatt?.discoverServices()
            } catch (se: SecurityException) {
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
            }
        } else {
            handleConnectionError(FailureReason.REASON_HANDLE_CONNECTED_ERROR.value())
        }
    }

    /**
     * resetState runs before errorCode is updated, so its log line shows the previous code; the
     * GATT itself is not closed here.
     */
    private fun handleConnectionError(gattErrorCode: Int) {
        logger.logDebugFor(this, "handleConnectionError: errorCode= $gattErrorCode:$deviceAddress")
        resetState()
        errorCode = gattErrorCode
    }

    /**
     * Each disconnect callback ends in a full close, which also cancels the disconnect fallback.
     */
    private fun handleDisconnected() {
        logger.logDebugFor(this, "handleDisconnected: $deviceAddress")
        close()
    }

    private fun handleServicesDiscovered() {
        logger.logDebugFor(this, "handleServicesDiscovered: $deviceAddress")
        // Looks up the camera service by this fixed UUID; without it the connection is treated as
        // failed.
        val camService = btGatt?.getService(UUID.fromString("00001888-0000-1000-8000-00805f9b34fb"))

        if (camService != null) {
            try {
                val cameraService = TendCameraCharacteristic(camService)
                mCameraService = cameraService
                // Enabling notifications lets replies reach onCharacteristicChanged; the first
                // command after discovery is the Wi-Fi list request.
                btGatt?.setCharacteristicNotification(cameraService.characteristic, true)
                currentCommand = WIFI_LIST
                sendCharacteristicsData(WIFI_LIST)
            } catch (se : SecurityException){
                logger.logDebugFor(this, Log.getStackTraceString(se))
                se.printStackTrace()
            }
        } else {
            logger.logErrorFor(this, "Couldn't discover any services")
            handleConnectionError(FailureReason.REASON_HANDLE_SERVICE_DISCOVERED_ERROR.value())
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this app process
     * get it; the same holds for the other notify methods.
     */
    private fun notifyCameraState(state: Int) {
        logger.logDebugFor(this, "notifyCameraState: ${bluetoothDevice?.getDeviceNameOrDefault().orEmpty()}")
        val intent = Intent()
        intent.action = "BLE_TEND_CAMERA_CONNECTION_STATE"
        intent.putExtra("BLE_TEND_CAMERA_CONNECTION_STATE_DATA", state)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun notifyGeneralError( _responseObj: JsonObject) {
        logger.logDebugFor(this, "notifyGeneralError: ${bluetoothDevice?.getDeviceNameOrDefault().orEmpty()}")
        val intent = Intent()
        intent.action = "BLE_TEND_CAMERA_GENERAL_ERROR"
        intent.putExtra("BLE_TEND_CAMERA_GENERAL_ERROR_DATA", _responseObj.toString())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun notifyProvisionComplete() {
        logger.logDebugFor(this, "notifyProvisionComplete: ${bluetoothDevice?.getDeviceNameOrDefault().orEmpty()}")
        val intent = Intent()
        intent.action = "BLE_TEND_CAMERA_PROVISIONING_IS_SUCCESS"
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    private fun notifyWifiList(scanResults: ScanResults?) {
        logger.logDebugFor(this, "notifyWifiList: ${bluetoothDevice?.getDeviceNameOrDefault().orEmpty()}")
        val intent = Intent()
        intent.action = "BLE_TEND_CAMERA_WIFI_LIST"
        // A null scanResults is still broadcast, giving receivers a null extra for a failed list
        // request.
        intent.putExtra("BLE_TEND_CAMERA_WIFI_LIST_DATA", scanResults)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Starts a bond only from BOND_NONE and registers a fresh BlePairingReceiver before createBond
     * so the result broadcast is caught; if createBond returns false or throws, the receiver is
     * removed again and no retry is scheduled.
     */
    private fun pairDevice() {
        if (bluetoothDevice == null) {
            logger.logDebugFor(this, "pair failed")
            return
        }

        var pairingStarted = false

        try {
            if (bluetoothDevice.bondState != BluetoothDevice.BOND_NONE) {
                return
            }

            // Drops the receiver from an earlier attempt so only one registered receiver is
            // tracked at a time.
            unregisterPairingReceiver()
            val receiver = BlePairingReceiver()
            pairingReceiver = receiver

            // Register for bond state changes
            try {
                context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                pairingStarted = bluetoothDevice.createBond()
            } catch (e: Exception) {
                logger.logDebugFor(this, "Failed to register BlePairingReceiver")
            }

            logger.logDebugFor(this, "createBond result : $pairingStarted")
            if (!pairingStarted) {
                unregisterPairingReceiver()
            }
        } catch (se: SecurityException) {
            logger.logDebugFor(this, "pair failed, missing BLUETOOTH_CONNECT permission.")
            se.printStackTrace()
        }
    }

    /**
     * Clears the field before unregistering so repeated calls do nothing; a receiver that already
     * unregistered itself raises IllegalArgumentException, which is only logged.
     */
    private fun unregisterPairingReceiver() {
        val receiver = pairingReceiver ?: return
        pairingReceiver = null
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            logger.logDebugFor(this, "BlePairingReceiver already unregistered")
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every queued message and delayed runnable on
     * BleThread, including a pending 1500 ms pairDevice or 1000 ms doConnect; only the coroutine
     * retry needs the separate pairingJob cancel.
     */
    private fun resetState() {
        logger.logDebugFor(this, "reset $errorCode:$deviceAddress")
        setConnecting(false)
        setConnected(false)
        cancelConnectionTimeout()
        cancelDisconnectTimeout()
        getBleHandler().removeCallbacksAndMessages(null)
        pairingJob?.cancel()
    }

    /**
     * Called only for connected and connect-failure reports, and errorCode is 0 in both calls.
     */
    private fun reportState(state: BluetoothState, actionType: ActionType, errorCode: Int) {
        bluetoothStateChangedCallback.onStateChanged(deviceAddress, state, actionType, errorCode)
    }

    /**
     * Replaces any command still being written: the queue is cleared first, and with no GATT the
     * method returns leaving it empty. Only the first chunk is written here; onCharacteristicWrite
     * sends the rest, and exceptions other than SecurityException are recorded as
     * REASON_ENABLE_EP_READ.
     */
    private fun sendCharacteristicsData(data: String) {
        commandQueue.clear()
        logger.logDebugFor(this, "sendCharacteristicsData - " + data.length + " chars, gatt - " + btGatt)
        val gatt = btGatt ?: return
        try {
            // A new command discards any partial reply to the previous one.
            responseBuffer = StringBuilder()
            // The payload is written in chunks of 10 characters
            for ( start in 0 until  data.length step 10){
                // For a 25-character payload, start takes 0, 10 and 20, giving chunks of 10, 10
                // and 5 characters.
                val end = min(start + 10 , data.length)
                val dataChunk = data.substring(start, end)
                commandQueue.add(dataChunk)
            }

            val characteristic = mCameraService?.characteristic
            gatt.setCharacteristicNotification(characteristic, true)
            val chunk = commandQueue.element()
            characteristic?.setValue(chunk)
            logger.logDebugFor(this, (if (gatt.writeCharacteristic(characteristic)) "writeCharacteristic success - ${chunk.length} chars device $deviceAddress" else "writeCharacteristic failure - ${chunk.length} chars device $deviceAddress"))
        } catch (se: SecurityException) {
            logger.logDebugFor(this, Log.getStackTraceString(se))
            se.printStackTrace()
        } catch (e: Exception){
            logger.logErrorFor(this, Log.getStackTraceString(e))
            handleConnectionError(FailureReason.REASON_ENABLE_EP_READ.value())
        }
    }

    /**
     * The payload is the WIFI_PROVISION path, the JSON, then a NUL, e.g.
     * setup/device/wifi?{"ssid":"Home","password":"pw","securityProtocol":...} followed by NUL.
     */
    private fun sendWifiSetup(ssid: String?, password: String?, security: String?) {
        val nJson = JsonObject()
        nJson.addProperty("ssid",ssid)
        nJson.addProperty("password",password)
        nJson.addProperty("securityProtocol",security)
        currentCommand = WIFI_PROVISION
        sendCharacteristicsData("$WIFI_PROVISION${gson.toJson(nJson)}\u0000")
    }

    /**
     * Open for subclasses; each write to isConnected goes through here, as each write to
     * isConnecting goes through setConnecting.
     */
    open fun setConnected(isConnected: Boolean) {
        this.isConnected = isConnected
    }

    open fun setConnecting(isConnecting: Boolean) {
        this.isConnecting = isConnecting
    }

    /**
     * Removing before posting keeps a single pending timeout, so a new connect attempt restarts
     * the 15000 ms window instead of adding a second one.
     */
    private fun setConnectionTimeout() {
        logger.logDebugFor(this@TendCameraController, "setConnectionTimeout: $deviceAddress")
        setConnecting(true)
        getBleHandler().removeCallbacks(connectTimeoutRunnable)
        getBleHandler().postDelayed(connectTimeoutRunnable, 15000L)
    }

    /**
     * Same single-pending rule for the 3000 ms disconnect fallback.
     */
    private fun scheduleDisconnectTimeout() {
        getBleHandler().removeCallbacks(disconnectRunnable)
        getBleHandler().postDelayed(disconnectRunnable, 3000L)
    }

    /**
     * Runs after the SETTINGS reply succeeds and uses the credentials stored by
     * setWifiCredentials; a 200 reply to it completes provisioning.
     */
    private fun sendLoginCommand() {
        val nJson = JsonObject()
        nJson.addProperty("username",username)
        nJson.addProperty("password",password)
        currentCommand = OWNER_LOGIN
        sendCharacteristicsData("$OWNER_LOGIN${gson.toJson(nJson)}\u0000")
    }

    private fun sendSettingsCommand()  {
        val nJson = JsonObject()
        nJson.addProperty("name","CAMERA")
        // Sends the device's default time zone ID, such as Europe/Paris, with a fixed name.
        nJson.addProperty("timeZone",java.util.TimeZone.getDefault().id)
        currentCommand = SETTINGS
        sendCharacteristicsData("$SETTINGS${gson.toJson(nJson)}\u0000")
    }

    /**
     * Undoes the bond in whatever state it is in: cancels a bond in progress or removes an
     * existing one, calling the methods by name through reflection, and does nothing for
     * BOND_NONE. Lookup or invoke failures are only logged.
     */
    private fun unpairDevice() {
        if (bluetoothDevice == null) {
            logger.logDebugFor(this, "unpairDevice failed")
            return
        }
        try {
            when (bluetoothDevice.bondState) {
                BluetoothDevice.BOND_BONDING -> {
                    logger.logDebugFor(this, "Canceling Bond Process")
                    bluetoothDevice.javaClass.getMethod("cancelBondProcess")
                        .invoke(bluetoothDevice)
                }

                BluetoothDevice.BOND_BONDED -> {
                    logger.logDebugFor(this, "Removing Bond Process")
                    bluetoothDevice.javaClass.getMethod("removeBond").invoke(bluetoothDevice)
                }
            }
        } catch (se: SecurityException) {
            logger.logDebugFor(this, "unpairDevice failed, missing BLUETOOTH_CONNECT permission.")
            se.printStackTrace()
        } catch (e: Exception) {
            logger.logDebugFor(this, "unpairDevice failed")
            e.printStackTrace()
        }
    }

    override fun requestAuthentication(accessKey: String?): Boolean {
        return false
    }

    companion object {
        /**
         * Handler message codes; CONNECT and DISCONNECT come from requests, the others from
         * gattCallback.
         */
        private const val MSG_GATT_CONNECT = 10
        private const val MSG_GATT_DISCONNECT = 11
        private const val MSG_GATT_CONNECTED = 12
        private const val MSG_GATT_DISCONNECTED = 13
        private const val MSG_GATT_FAILURE = 16
        private const val MSG_SERVICES_DISCOVERED = 17

        /**
         * Command prefixes, also used as currentCommand values, with the JSON body after the
         * question mark. WIFI_LIST has no body and already ends with NUL, while the others get
         * their NUL when the command is built.
         */
        private const val SETTINGS = "setup/device/settings?"
        private const val WIFI_PROVISION = "setup/device/wifi?"
        private const val OWNER_LOGIN = "setup/owner/do/login?"
        private const val WIFI_LIST = "setup/device/visibleWifi?\u0000"
    }
}
