/*
 * Drives one hub over Bluetooth LE. It connects, reads the hub's device information, asks for a
 * Wi-Fi scan list or an about record, sends Wi-Fi credentials and tracks the provisioning state,
 * and reports each result as a local broadcast. GATT callbacks arrive on the Bluetooth binder
 * thread: connection, service-discovery and timer events are posted as messages to a handler on a
 * dedicated thread, while reads, writes and notifications are handled inside the callback itself.
 * Setup runs in a fixed order: connected, MTU request, service discovery, command notifications
 * enabled, then after one second the device-information read chain. Each request sets
 * pendingValue, which tells the notification handler how to decode the reply, and arms a delayed
 * message that broadcasts an empty or failure result unless the real reply arrives first and
 * removes it.
 */
package com.veldetro.bluetooth.peripherals.hub

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Base64
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldetro.bluetooth.framework.ActionType
import com.veldetro.bluetooth.framework.BluetoothFramework
import com.veldetro.bluetooth.framework.BluetoothLeService
import com.veldetro.bluetooth.framework.BluetoothState
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.log.Logger
import com.veldetro.bluetooth.peripherals.PeripheralController
import com.veldetro.bluetooth.peripherals.model.AboutDevice
import com.veldetro.bluetooth.peripherals.model.ScanResults
import com.veldetro.bluetooth.utils.getDeviceNameOrDefault
import com.google.gson.JsonParser
import java.util.Locale

/**
 * gatt, bleHandler, writeQueue, buffer, pendingValue and chunkSize are used here without being
 * declared in this class. The class implements Handler.Callback so that the handler built in init
 * delivers its messages to handleMessage.
 */
class HubPeripheral(
    private val mContext: Context,
    deviceAddress: String,
    bluetoothStateChangeCallback: BluetoothLeService.StateListener
) : PeripheralController(mContext, deviceAddress, bluetoothStateChangeCallback), Handler.Callback {

    private val logger: Logger = BluetoothFramework.getLogger()

    /**
     * Created only in handleServicesDiscovered, so it is null before then. Any command or read
     * issued earlier passes a null characteristic or finds nothing.
     */
    private var gattHelper: HubGattManager? = null

    private var configIndex = 0

    /**
     * Last provisioning state and router error decoded from status notifications.
     * setWifiCredentials resets them, and notifyDeviceStatus and MSG_READ_STATUS broadcast them.
     */
    private var deviceStatus = ProvisionState.UNKNOWN
    private var errorReason = RouterError.NO_ERROR

    // Device information read from the Device Information service
    private var serialNumber: String? = null
    private var manufacturer: String? = null
    private var model: String? = null
    private var fwVersion: String? = null
    private var swVersion: String? = null

    /**
     * bleHandler must exist before any GATT callback fires, because the callbacks post through it.
     * Passing this as the callback makes every message land in handleMessage on the new thread.
     */
    init {
        // All GATT work is serialized on a dedicated handler thread
        val thread = HandlerThread("BleThread")
        thread.start()
        bleHandler = Handler(thread.looper, this)
    }

    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // Posts the message whatever the status is; handleServicesDiscovered then checks whether
        // any services were found. A failure while posting is reported as a service discovery
        // error.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            try {
                super.onServicesDiscovered(gatt, status)
                bleHandler.sendEmptyMessage(MSG_SERVICES_DISCOVERED)
            } catch (e: Exception) {
                logger.logDebugFor(this, Log.getStackTraceString(e))
                handleGattError(FailureReason.REASON_GATT_SERVICE_DISCOVERY_ERROR)
            }
        }

        // Discovery is started only here, after the MTU exchange that handleConnected requested,
        // so services are never discovered before the MTU is settled. chunkSize takes the
        // negotiated MTU value.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            chunkSize = mtu
            try {
                gatt?.discoverServices()
            } catch (e: SecurityException) {
                e.printStackTrace()
                logger.logErrorFor(this, "onMtuChanged: $Unit")
            }
        }

        // Each result stores one field and starts the next read, and the last read broadcasts. If
        // a characteristic is missing, readCharacteristicByUuid reads nothing and the chain stops.
        // The five-second MSG_NOTIFY_DEVICE_INFO fallback then broadcasts whichever fields were
        // filled, with null for the rest.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            try {
                if (characteristic != null) {
                    val data = characteristic.value
                    val uuid = characteristic.uuid.toString().lowercase(Locale.getDefault())
                    logger.logDebugFor(this, "onCharacteristicRead, $uuid ")
                    // Device information is read as a chain: serial, manufacturer, model, firmware, software
                    when (uuid) {
                        "00002a29-0000-1000-8000-00805f9b34fb" -> {
                            // String(data) decodes with the platform default charset, which is
                            // UTF-8 on Android.
                            manufacturer = String(data)
                            logger.logDebugFor(this, "Manufacturer: $manufacturer")
                            readCharacteristicByUuid("00002a24-0000-1000-8000-00805f9b34fb")
                        }
                        "00002a24-0000-1000-8000-00805f9b34fb" -> {
                            model = String(data)
                            logger.logDebugFor(this, "Model: $model")
                            readCharacteristicByUuid("00002a26-0000-1000-8000-00805f9b34fb")
                        }
                        "00002a25-0000-1000-8000-00805f9b34fb" -> {
                            // This read comes first in the chain; MSG_READ_DEVICE_INFORMATION
                            // starts it.
                            serialNumber = String(data)
                            logger.logDebugFor(
                                this,
                                "myQ Device serial number: $serialNumber"
                            )
                            readCharacteristicByUuid("00002a29-0000-1000-8000-00805f9b34fb")
                        }
                        "00002a26-0000-1000-8000-00805f9b34fb" -> {
                            fwVersion = String(data)
                            logger.logDebugFor(this, "Firmware: $fwVersion")
                            readCharacteristicByUuid("00002a28-0000-1000-8000-00805f9b34fb")
                        }
                        "00002a28-0000-1000-8000-00805f9b34fb" -> {
                            swVersion = String(data)
                            logger.logDebugFor(this, "Software: $swVersion")
                            // notifyDeviceInformation removes the pending fallback, so when the
                            // chain finishes first only this broadcast goes out.
                            notifyDeviceInformation()
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions are only logged. The chain stops there, and the timed fallback still
                // fires.
                logger.logDebugFor(this, e.message)
            }
        }

        // The head of writeQueue is the part that was just written, so it is removed before the
        // next part is sent, keeping one write in flight at a time. The first part is written
        // outside this callback. Example with three parts queued: the first callback leaves two
        // and sends part two, the second leaves one and sends part three with NUL appended, and
        // the third leaves none and stops.
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            logger.logDebugFor(this, "onCharacteristicWrite " + (gatt.device?.getDeviceNameOrDefault() ?: ""))
            writeQueue.remove()
            if (writeQueue.size > 0) {
                var queuedCommand = writeQueue.element()
                // The last part of a command is terminated with a NUL character
                if (writeQueue.size == 1) {
                    queuedCommand = "$queuedCommand\u0000"
                }
                writeCommandPart(queuedCommand)
            }
        }

        // Two characteristics are handled here. The first carries hub status bytes; the second
        // carries command replies, which can arrive split over several notifications.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (characteristic != null) {
                try {
                    val data = characteristic.value
                    val uuidLow =
                        characteristic.uuid.toString().lowercase(Locale.getDefault())
                    logger.logDebugFor(this, "onCharacteristicChanged, $uuidLow ")
                    when (uuidLow) {
                        "ad9dd28e-6bc9-42cd-a5c7-d8717d8a0c96" -> if (data != null) {
                            logger.logDebugFor(this, "Hub Status: ${data[0]}")
                            // notifyDeviceStatus also reads data[1], so a one-byte value throws
                            // and is caught by the outer handler below.
                            notifyDeviceStatus(data)
                        }
                        "2c9aeec6-05fc-4204-974c-49541cce2b42" -> if (data != null) {
                            val dataString = String(data)
                            // Pieces accumulate in buffer until one of them contains NUL, and only
                            // then is the joined text parsed as a single reply.
                            buffer.append(dataString)
                            logger.logDebugFor(this, "Response " + buffer)
                            // A NUL character marks the end of a complete response
                            if (dataString.contains("\u0000")) {
                                // Every NUL is stripped before parsing. For example, the pieces
                                // {"rslt": and 0} followed by NUL become {"rslt":0}.
                                val resultString = buffer.toString().replace("\u0000", "")
                                try {
                                    val obj = JsonParser().parse(resultString)
                                        .asJsonObject
                                    // pendingValue holds the last request sent. The scan and about
                                    // requests store their NUL-terminated command, while
                                    // sendConfigSave stores only the prefix, so each branch
                                    // compares against exactly what its sender stored.
                                    when (pendingValue) {
                                        "scan_results\u0000" -> {
                                            val wifiList =
                                                PeripheralController.createGson().fromJson(
                                                    obj,
                                                    ScanResults::class.java
                                                )
                                            notifyWifiList(wifiList)
                                        }
                                        "about\u0000" -> {
                                            val aboutDevice =
                                                PeripheralController.createGson().fromJson(
                                                    obj,
                                                    AboutDevice::class.java
                                                )
                                            notifyAboutDevice(aboutDevice)
                                        }
                                        "config_save?" -> {
                                            // If rslt is missing or not a number, the exception is
                                            // caught below and no config result is sent. The
                                            // five-second MSG_NOTIFY_SAVE_CONFIG fallback then
                                            // reports FAIL_UNKNOWN_REASON.
                                            notifyConfigSaveStatus(obj["rslt"].asInt)
                                        }
                                        else -> {
                                            logger.logDebugFor(
                                                this,
                                                "onCharacteristicChanged called unknown state : $pendingValue"
                                            )
                                        }
                                    }
                                } catch (ex: Exception) {
                                    logger.logDebugFor(
                                        this,
                                        "onCharacteristicChanged JSON parsing exception:  $ex"
                                    )
                                    // Only the scan request gets an immediate null result on a
                                    // parse failure; the about and config requests rely on their
                                    // timed fallbacks.
                                    if (pendingValue == "scan_results\u0000") {
                                        notifyWifiList(null)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    logger.logDebugFor(this, e.message)
                }
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor?,
            status: Int
        ) {
            super.onDescriptorWrite(gatt, descriptor, status)
            logger.logDebugFor(this, "onDescriptorWrite $status")
        }

        // Only GATT_SUCCESS transitions are posted as connected or disconnected. Any other status
        // except 22 is posted as a failure carrying the status code, and status 22 only produces
        // the log line above.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            try {
                logger.logDebugFor(this, "onConnectionStateChange " + (gatt.device?.getDeviceNameOrDefault() ?: ""))
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            logger.logDebugFor(this, "STATE_CONNECTED")
                            bleHandler.sendEmptyMessage(MSG_GATT_CONNECTED)
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            logger.logDebugFor(this, "STATE_DISCONNECTED")
                            bleHandler.sendEmptyMessage(MSG_GATT_DISCONNECTED)
                        }
                    }
                } else if (status != 22) {
                    // The status travels boxed in msg.obj, and handleMessage forwards it only when
                    // it is an Int.
                    bleHandler.obtainMessage(MSG_GATT_FAILURE, status).sendToTarget()
                    logger.logErrorFor(this, "MSG_GATT_FAILURE: $status")
                }
            } catch (ex: Exception) {
                logger.logDebugFor(this, Log.getStackTraceString(ex))
                handleGattError(FailureReason.REASON_GATT_CONNECT_ERROR)
            }
        }
    }

    /**
     * Marks the connection active, clears the connection timeout and requests a 240-byte MTU;
     * onMtuChanged continues setup from there. Without a gatt object it reports a handle-connected
     * error instead.
     */
    private fun handleConnected() {
        try {
            val gatt = this.gatt
            if (gatt != null) {
                isTimeoutActive = false
                isConnectionActive = true
                gatt?.requestMtu(240)
                cancelConnectionTimeout()
            } else {
                handleConnectionError(FailureReason.REASON_HANDLE_CONNECTED_ERROR.value())
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            logger.logErrorFor(this, "handleConnected: $Unit")
        }
    }

    private fun handleDisconnected() {
        logger.logDebugFor(
            this,
            "handleDisconnected: " + deviceAddress + " bleHandler=" + bleHandler
        )
        close()
    }

    /**
     * Builds HubGattManager over the discovered services and enables notifications on the command
     * characteristic so that replies reach onCharacteristicChanged. The device-information read is
     * then delayed by one second. A missing or empty service list ends setup with a
     * service-discovered error.
     */
    private fun handleServicesDiscovered() {
        logger.logDebugFor(this, "handleServicesDiscovered: $deviceAddress")
        val gattServices: List<BluetoothGattService?>? =
            if (gatt != null) gatt?.services else null
        if (gattServices == null || gattServices.isEmpty()) {
            logger.logErrorFor(this, "Couldn't discover any services")
            handleConnectionError(FailureReason.REASON_HANDLE_SERVICE_DISCOVERED_ERROR.value())
        } else {
            gattHelper = HubGattManager(gatt)
            gattHelper!!.enableNotification(gattHelper!!.commandCharacteristic)
            bleHandler.sendEmptyMessageDelayed(MSG_READ_DEVICE_INFORMATION, 1000)
        }
    }

    /**
     * Puts the state and error in as enum extras, which works because enums are Serializable.
     */
    private fun notifyStatusBroadcast(status: ProvisionState, error: RouterError) {
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val intent = Intent()
        intent.action = "BLE_DEVICE_STATUS"
        intent.putExtra("BLE_DATA_DEVICE_STATUS", status)
        intent.putExtra("BLE_DATA_ERROR_REASON", error)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * If the read chain finishes first, removing the message cancels the five-second timer. If the
     * timer fires first, a later end of the chain broadcasts again with the completed fields.
     */
    private fun notifyDeviceInformation() {
        bleHandler.removeMessages(MSG_NOTIFY_DEVICE_INFO)
        logger.logDebugFor(
            this,
            "notifyDeviceInformation: " + device?.getDeviceNameOrDefault()
        )
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val intent = Intent()
        intent.action = "BLE_ACTION_DEVICE_INFO"
        intent.putExtra("BLE_DATA_DEVICE_ID", deviceAddress)
        intent.putExtra("BLE_DATA_SERIAL_NUMBER", serialNumber)
        intent.putExtra("BLE_DATA_MANUFACTURER", manufacturer)
        intent.putExtra("BLE_DATA_MODEL_NUMBER", model)
        intent.putExtra("BLE_DATA_FW_VERSION", fwVersion)
        intent.putExtra("BLE_DATA_SW_VERSION", swVersion)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Called with null on the 15-second timeout or on a parse failure. Removing
     * MSG_NOTIFY_WIFI_INFO stops a second, null list from following a real one.
     */
    private fun notifyWifiList(wifis: ScanResults?) {
        bleHandler.removeMessages(MSG_NOTIFY_WIFI_INFO)
        logger.logDebugFor(this, "notifyWifiList: " + (device?.getDeviceNameOrDefault() ?: ""))
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val intent = Intent()
        intent.action = "BLE_ACTION_WIFI_LIST"
        intent.putExtra("BLE_DATA_WIFI_LIST", wifis)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Called with null when the five-second timeout fires. Removing the message stops that timeout
     * from following a real reply.
     */
    private fun notifyAboutDevice(info: AboutDevice?) {
        bleHandler.removeMessages(MSG_NOTIFY_ABOUT_DEVICE)
        logger.logDebugFor(this, "about device: " + device?.getDeviceNameOrDefault())
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val intent = Intent()
        intent.action = "ABOUT_DEVICE"
        intent.putExtra("ABOUT_DEVICE_RESPONSE", info)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Maps the device's rslt code to a ProvisionStatus status by matching value; a code that
     * matches nothing stays FAIL_UNKNOWN_REASON. On success it enables status notifications and
     * schedules MSG_READ_STATUS for 60 seconds later. notifyDeviceStatus cancels that message once
     * a final state arrives.
     */
    private fun notifyConfigSaveStatus(status: Int) {
        bleHandler.removeMessages(MSG_NOTIFY_SAVE_CONFIG)
        var provisionStatus = ProvisionStatus.FAIL_UNKNOWN_REASON.status
        val values = ProvisionStatus.values()
        for (item in values) {
            if (item.value == status) {
                provisionStatus = item.status
                break
            }
        }
        if (provisionStatus == ProvisionStatus.SUCCESS.status) {
            bleHandler.sendEmptyMessageDelayed(
                MSG_READ_STATUS,
                READ_STATUS_REPEAT.toLong()
            )
            gattHelper?.enableNotification(gattHelper?.statusCharacteristic)
        }
        logger.logDebugFor(this, "notifyConfigSaveStatus: $provisionStatus")
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val intent = Intent()
        intent.action = "DEVICE_SAVE_CONFIG"
        intent.putExtra("SAVE_CONFIG_RESPONSE", provisionStatus)
        broadcastManager.sendBroadcast(intent)
    }

    /**
     * Byte 0 selects the ProvisionState and byte 1 the RouterError by value. A byte that matches
     * no entry leaves the previous value in place.
     */
    private fun notifyDeviceStatus(data: ByteArray) {
        val values = ProvisionState.values()
        for (item in values) {
            if (item.value == data[0]) {
                deviceStatus = item
                break
            }
        }
        for (err in RouterError.values()) {
            if (err.value == data[1]) {
                errorReason = err
                break
            }
        }
        logger.logDebugFor(
            this,
            "notifyDeviceStatus: ststus: $deviceStatus, error: $errorReason"
        )
        // Because && binds tighter than ||, this means CONNECTED_TO_CLOUD, or PROVISION_FAILURE
        // with an error other than NO_ERROR. A failure state with NO_ERROR waits for further
        // notifications or for the 60-second MSG_READ_STATUS.
        if (deviceStatus === ProvisionState.CONNECTED_TO_CLOUD || deviceStatus === ProvisionState.PROVISION_FAILURE && errorReason != RouterError.NO_ERROR) {
            bleHandler.removeMessages(MSG_READ_STATUS)
            notifyStatusBroadcast(deviceStatus, errorReason)
        }
    }

    /**
     * Runs on the handler thread and returns true for every message, whether or not its code is
     * listed.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_GATT_CONNECT -> {
                logger.logDebugFor(this, "MSG_GATT_CONNECT $deviceAddress")
                // Passing gattCallback routes every GATT event for this connection back into this
                // class.
                doConnect(true, gattCallback)
            }
            MSG_GATT_DISCONNECT -> {
                logger.logDebugFor(this, "MSG_GATT_DISCONNECT $deviceAddress")
                doDisconnect()
            }
            MSG_GATT_CONNECTED -> {
                logger.logDebugFor(this, "MSG_GATT_CONNECTED $deviceAddress")
                // Connected is reported before the MTU request, so listeners hear about it before
                // services are ready.
                notifyStateChanged(
                    BluetoothState.BLUETOOTH_CONNECTED,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    0
                )
                handleConnected()
            }
            MSG_GATT_DISCONNECTED -> {
                logger.logDebugFor(this, "MSG_GATT_DISCONNECTED $deviceAddress")
                handleDisconnected()
            }
            MSG_SERVICES_DISCOVERED -> {
                logger.logDebugFor(this, "MSG_SERVICES_DISCOVERED $deviceAddress")
                handleServicesDiscovered()
            }
            MSG_READ_DEVICE_INFORMATION -> {
                logger.logDebugFor(this, "MSG_READ_DEVICE_INFORMATION $deviceAddress")
                // Arms the five-second fallback before starting the chain with the serial number
                // read.
                bleHandler.sendEmptyMessageDelayed(MSG_NOTIFY_DEVICE_INFO, 5000)
                readCharacteristicByUuid("00002a25-0000-1000-8000-00805f9b34fb")
            }
            MSG_READ_STATUS -> {
                logger.logDebugFor(this, "MSG_READ_STATUS $deviceAddress")
                // Broadcasts the tracked state, which is still UNKNOWN if no status notification
                // arrived within 60 seconds.
                notifyStatusBroadcast(deviceStatus, errorReason)
            }
            MSG_NOTIFY_WIFI_INFO -> {
                logger.logDebugFor(this, "MSG_NOTIFY_WIFI_INFO")
                notifyWifiList(null)
            }
            MSG_NOTIFY_SAVE_CONFIG -> {
                logger.logDebugFor(this, "MSG_NOTIFY_SAVE_CONFIG")
                notifyConfigSaveStatus(ProvisionStatus.FAIL_UNKNOWN_REASON.value)
            }
            MSG_GATT_FAILURE -> {
                logger.logDebugFor(this, "MSG_GATT_FAILURE $deviceAddress")
                notifyStateChanged(
                    BluetoothState.BLUETOOTH_CONNECT_FAILURE,
                    ActionType.ACTION_TYPE_BLUETOOTH_STATE,
                    0
                )
                val value = msg.obj
                if (value is Int) {
                    handleConnectionError(value)
                }
            }
            MSG_GATT_PAIR_DEVICE -> {
                logger.logDebugFor(this, "MSG_GATT_PAIR_DEVICE $deviceAddress")
                pairDevice()
            }
            MSG_NOTIFY_DEVICE_INFO -> {
                logger.logDebugFor(this, "MSG_NOTIFY_DEVICE_INFO")
                notifyDeviceInformation()
            }
            MSG_NOTIFY_ABOUT_DEVICE -> {
                logger.logDebugFor(this, "NSG_NOTIFY_ABOUT_DEVICE")
                notifyAboutDevice(null)
            }
        }
        return true
    }

    /**
     * Resets the tracked status so that a final state from an earlier attempt cannot be reported
     * for this one. It then sends the encoded configuration and arms a five-second fallback that
     * reports FAIL_UNKNOWN_REASON. The outcome arrives as the DEVICE_SAVE_CONFIG broadcast; the
     * return value is always false.
     */
    override fun setWifiCredentials(
        deviceId: String,
        ssid: String,
        ssidPassword: String,
        protocol: String,
        username: String?,
        password: String?
    ): Boolean {
        logger.logDebugFor(this, "setWiFiCredentials")
        configIndex = 0
        deviceStatus = ProvisionState.UNKNOWN
        errorReason = RouterError.NO_ERROR
        sendConfigSave(ssid, ssidPassword, protocol)
        bleHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SAVE_CONFIG, 5000)
        return false
    }

    override fun disconnect() {
    }

    /**
     * Sends the NUL-terminated scan command and waits up to 15 seconds before a null list is
     * broadcast.
     */
    override fun requestWifiList() {
        pendingValue = "scan_results\u0000"
        sendRawCommand(pendingValue!!)
        bleHandler.sendEmptyMessageDelayed(MSG_NOTIFY_WIFI_INFO, 15000)
    }

    /**
     * Writes one queued part through sendString; onCharacteristicWrite calls this for each part
     * after the first.
     */
    private fun writeCommandPart(command: String) {
        sendString(command, gattHelper?.commandCharacteristic)
    }

    /**
     * Sends the about command rather than bonding here. The reply is broadcast as ABOUT_DEVICE, or
     * null after five seconds.
     */
    override fun startPairing() {
        pendingValue = "about\u0000"
        sendRawCommand(pendingValue!!)
        bleHandler.sendEmptyMessageDelayed(MSG_NOTIFY_ABOUT_DEVICE, 5000)
    }

    /**
     * Every request starts here, as a single call to the superclass with the command
     * characteristic.
     */
    private fun sendRawCommand(command: String) {
        super.sendCharacteristicsData(command, gattHelper?.commandCharacteristic)
    }

    /**
     * With no gattHelper or no matching characteristic this does nothing, which ends the
     * device-information chain. Reads are started one at a time from the previous read's callback,
     * which suits Android's one-operation-at-a-time GATT.
     */
    fun readCharacteristicByUuid(uuid: String) {
        try {
            val characteristic = gattHelper?.findDeviceInfoCharacteristic(uuid)
            if (characteristic != null) {
                gatt?.readCharacteristic(characteristic)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            logger.logErrorFor(this, "readDeviceInformation: $Unit")
        }
    }

    /**
     * Packs the fields as type-length-value records in this order: SSID, auth mode, recovery flag,
     * and the password only if it is non-empty. It Base64-encodes them behind the config_save?
     * prefix and ends with NUL. Base64.DEFAULT adds line breaks, including a trailing newline,
     * which travel inside the command ahead of the NUL.
     */
    private fun sendConfigSave(ssid: String, password: String, authMode: String) {
        var bytes = byteArrayOf()
        bytes += buildCommand(CONFIG_SSID, ssid)
        bytes += buildCommand(AUTH_MODE, authMode)
        bytes += buildCommand(RECOVERY, "1")
        if (password.isNotEmpty()) bytes += buildCommand(CONFIG_PASSWORD, password)
        val data = "config_save?" + Base64.encodeToString(
            bytes,
            Base64.DEFAULT
        ) + "\u0000"
        // Stored without the NUL so that the config_save? branch in onCharacteristicChanged
        // matches.
        pendingValue = "config_save?"
        sendRawCommand(data)
    }

    // Encodes one field as type byte, length byte and the UTF-8 value
    private fun buildCommand(command: Int, data: String): ByteArray {
        // toByteArray uses UTF-8, so the length counts bytes rather than characters. Only the low
        // eight bits of the size are kept, so values longer than 255 bytes wrap. Example:
        // buildCommand(RECOVERY, "1") gives the bytes 4, 1, 0x31.
        val value = data.toByteArray()
        var bytes = byteArrayOf(command.toByte(), value.size.toByte())
        bytes += value
        return bytes
    }

    /**
     * The message codes are only compared against msg.what, so all that matters is that they
     * differ from one another.
     */
    companion object {
        private const val MSG_GATT_CONNECT = 10
        private const val MSG_GATT_DISCONNECT = 11
        private const val MSG_GATT_CONNECTED = 12
        private const val MSG_GATT_DISCONNECTED = 13
        private const val MSG_SERVICES_DISCOVERED = 18
        private const val MSG_READ_STATUS = 19
        private const val MSG_READ_DEVICE_INFORMATION = 20
        private const val MSG_NOTIFY_DEVICE_INFO = 21
        private const val MSG_NOTIFY_WIFI_INFO = 22
        private const val MSG_NOTIFY_SAVE_CONFIG = 23
        private const val MSG_GATT_PAIR_DEVICE = 17
        private const val MSG_GATT_FAILURE = 16
        private const val MSG_NOTIFY_ABOUT_DEVICE = 24

        /**
         * In milliseconds: the delay before MSG_READ_STATUS broadcasts the tracked status after a
         * successful save.
         */
        private const val READ_STATUS_REPEAT = 60000

        /**
         * Record type bytes placed first in each buildCommand record.
         */
        private const val CONFIG_SSID = 0
        private const val AUTH_MODE = 1
        private const val CONFIG_PASSWORD = 3
        private const val RECOVERY = 4
    }

}
