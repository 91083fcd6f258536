/*
 * Runs a Bluetooth setup flow for gateway devices: it scans for nearby devices, keeps those that
 * match the chosen setup type, connects to one, lists Wi-Fi networks and sends credentials, then
 * turns provisioning status into events the screens observe. Input arrives by two paths.
 * BluetoothDeviceManager callbacks reach onDeviceStateChanged with connect, disconnect, discovery
 * and scan errors. Local broadcasts reach deviceStatusReceiver with the network list, device info,
 * status, save-config results and about info. startListening must run before either path delivers
 * anything, and stopListening tears both down and drops pending delayed work. The fields devices,
 * connectedDeviceId, devicesFound and errorMessage tie the paths together; for instance, status
 * broadcasts are ignored until devicesFound is set.
 */
package com.veldetro.myq.features.setup

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.AndroidViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldetro.bluetooth.peripherals.DeviceType
import com.veldetro.bluetooth.peripherals.hub.ProvisionState
import com.veldetro.bluetooth.peripherals.hub.ProvisionStatus
import com.veldetro.bluetooth.peripherals.hub.RouterError
import com.veldetro.bluetooth.peripherals.model.AboutDevice
import com.veldetro.bluetooth.peripherals.model.ScanResults
import com.veldetro.myq.adapter.WifiNetworkAdapter
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.model.CameraDevice
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.google.common.collect.ComparisonChain
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.pin.PinApi
import myq.sdk.external.api.pin.model.PinError
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.VkpTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * Constructor parameters default to the shared MyQTools and ApiRegistry instances, so callers can
 * pass their own. The view model becomes a scan-state listener only when startListening adds it.
 */
class SetupViewModel2(
    application: Application,
    private val bluetoothDeviceManager: BluetoothDeviceManager = MyQTools.bluetoothDeviceManager,
    private val features: FeatureFlags = MyQTools.features,
    private val tracker: DeviceAnalyticsTracker = ApiRegistry.getTrackerApi().deviceAnalyticsTracker,
    private val userDevicePinApi: PinApi = ApiRegistry.getPinApi(),
    private val accountApi: AccountApi = ApiRegistry.getAccountApi(),
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.getDeviceInfoApi()
) : AndroidViewModel(application), BluetoothDeviceManager.ScanStateListener {

    /**
     * Events the screens observe. The Void ones are fired with call() and carry nothing; the
     * others carry a value through setValue.
     */
    val bluetoothOffSignal = SingleLiveEvent<String>()
    val scanTimeoutSignal = SingleLiveEvent<Void>()
    val retryConnectSignal = SingleLiveEvent<Void>()
    val repeatedFailureSignal = SingleLiveEvent<Void>()
    /**
     * True when the account has at least one pin for the checked serial, false when the returned
     * list is empty.
     */
    val pinCheckSuccess = SingleLiveEvent<Boolean>()
    val pinCheckError = SingleLiveEvent<String>()
    val pinCheckLoading = SingleLiveEvent<Boolean>()
    val deviceInfoReceived = SingleLiveEvent<Void>()
    /**
     * Carries hasDeviceInfo after each ABOUT_DEVICE broadcast.
     */
    val hubAboutLoaded = SingleLiveEvent<Boolean>()
    val locationNotEnabledSignal = SingleLiveEvent<Void>()
    val bluetoothNotSupportedSignal = SingleLiveEvent<Void>()
    val networkListReadySignal = SingleLiveEvent<Void>()
    val wifiSaveSuccessSignal = SingleLiveEvent<Void>()
    val saveConfigError = SingleLiveEvent<String>()
    val errorMessageChanged = SingleLiveEvent<Void>()
    /**
     * Fired with call() and no value, even though it is typed String.
     */
    val notInProvisioningSignal = SingleLiveEvent<String>()
    /**
     * Set to true at most once per attempt, on the first CONNECTED_TO_CLOUD status.
     */
    val deviceLostSignal = SingleLiveEvent<Boolean>()
    val wifiSaveFailureSignal = SingleLiveEvent<Void>()
    val networkNotFoundSignal = SingleLiveEvent<Void>()
    val routerConnectedSignal = SingleLiveEvent<Void>()
    val genericErrorSignal = SingleLiveEvent<Void>()
    val cloudFailureSignal = SingleLiveEvent<Void>()
    val connectFailedSignal = SingleLiveEvent<Void>()
    val handshakeTimeoutSignal = SingleLiveEvent<Void>()

    /**
     * Supported devices found in the current scan, unique by address. clear() empties it.
     */
    val devices = ArrayList<CameraDevice>()
    /**
     * One entry per SSID, rebuilt each time a network list arrives.
     */
    val networks: MutableList<WiFiScanInfo> = ArrayList()

    /**
     * Lets scanTimeoutSignal fire only on the first BLUETOOTH_SCAN_TIMEOUT until clear() resets
     * it.
     */
    private var scanTimedOut = false
    /**
     * Set when a device is added, when device info matches a known device, or when a delayed
     * connect runs. It gates handleDeviceStatus and is what isScanning reports.
     */
    private var devicesFound = false
    /**
     * Guards the CONNECTED_TO_CLOUD branch so deviceLostSignal fires once per attempt.
     */
    var isNetworkErrorReported = false
        private set
    /**
     * Counts disconnects of the current device. The first leads to a retry; the second fires
     * repeatedFailureSignal and resets the count to 0. clear() does not reset it.
     */
    private var connectFailureCount = 0
    var deviceAddress: String? = null
    /**
     * Not reassigned in this class; passed to scanForDevices and connectWithKeys.
     */
    private var hubType = DeviceType.CHUB
    /**
     * The setup type chosen by the caller. addIfSupportedDevice compares it with the type derived
     * from each scanned device.
     */
    var deviceType: String? = "chub"
    /**
     * The last router or provisioning message; an empty string means none is pending.
     */
    var errorMessage: String? = ""
        private set
    var serialNumber: String? = ""
    var selectedNetwork: WiFiScanInfo? = null
        private set
    var hasDeviceInfo = false
    /**
     * Set by connectDeviceDelayed. While it is set, addDevice connects as soon as the device with
     * connectedDeviceId appears.
     */
    private var pendingConnect = false
    /**
     * Set on BLUETOOTH_CONNECTED or from device info, and cleared on disconnect or failure of that
     * same device.
     */
    var connectedDeviceId: String? = null

    /**
     * Rebuilt from the state and error extras on each status broadcast once devicesFound is set.
     */
    var statusText = ""
        private set

    /**
     * Handler() binds to the Looper of the thread that builds the view model, so delayed connects
     * run on that thread.
     */
    private val handler = Handler()
    private var receiverRegistered = false

    private val deviceStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "ABOUT_DEVICE" -> {
                    // hasDeviceInfo is true only when the response is present and its camera model
                    // name is not blank.
                    val info = intent.getParcelableExtra<AboutDevice>("ABOUT_DEVICE_RESPONSE")
                    hasDeviceInfo = info != null && !info.cameraModelName.isNullOrBlank()
                    hubAboutLoaded.setValue(hasDeviceInfo)
                }
                "BLE_DEVICE_STATUS" -> handleDeviceStatus(intent)
                "BLE_ACTION_DEVICE_INFO" -> handleDeviceInfo(intent.extras)
                "BLE_ACTION_WIFI_LIST" -> {
                    val data = intent.getParcelableExtra<ScanResults>("BLE_DATA_WIFI_LIST")
                    onNetworkListReceived(data)
                }
                "DEVICE_SAVE_CONFIG" -> {
                    // Any response that matches neither status, including a missing one, is passed
                    // on through saveConfigError.
                    val response = intent.getStringExtra("SAVE_CONFIG_RESPONSE")
                    if (response == ProvisionStatus.SUCCESS.getStatus()) {
                        wifiSaveSuccessSignal.call()
                    } else if (response == ProvisionStatus.NOT_IN_PROVISIONING_MODE.getStatus()) {
                        notInProvisioningSignal.call()
                    } else {
                        saveConfigError.setValue(response)
                    }
                }
            }
        }
    }

    /**
     * Reports devicesFound rather than asking the manager. It turns true once a device is added
     * and false again after clear().
     */
    override fun isScanning(): Boolean {
        return devicesFound
    }

    /**
     * A Bluetooth setup runs from startListening until stopListening.
     */
    fun isBleSetup(): Boolean = receiverRegistered

    /**
     * Property form of isBleSetup, backed by the same flag.
     */
    val isBleSetupActive: Boolean
        get() = receiverRegistered

    /**
     * The device reported a router or provisioning error that is still pending.
     */
    val isConnectionError: Boolean
        get() = !errorMessage.isNullOrEmpty()

    /**
     * A Bluetooth connection to a device is open.
     */
    val isConnectionActive: Boolean
        get() = connectedDeviceId != null

    /**
     * Uses currentDeviceType, so the type of the connected device wins over deviceType.
     */
    fun isFalconGateway(): Boolean {
        return currentDeviceType == "falcon wgdo"
    }

    /**
     * True only when a network was selected, that network reports connected, and the pending error
     * is NETWORK_NOT_FOUND.
     */
    fun isNetworkNotFoundOnSelected(): Boolean {
        val network = selectedNetwork
        return network != null && errorMessage == RouterError.NETWORK_NOT_FOUND.getMessage() && network.isConnected
    }

    fun isBadPasswordError(): Boolean {
        return errorMessage == RouterError.BAD_PASSWORD.getMessage()
    }

    /**
     * Keeps the strongest entry per SSID and drops entries with a missing or empty SSID. Example:
     * "Home" at -70 and "Home" at -50 leave one "Home" at -50.
     */
    fun onNetworkListReceived(scanResults: ScanResults?) {
        val results = scanResults?.scanResults
        networks.clear()
        if (results != null && !results.isEmpty()) {
            val bestNetworks = HashMap<String, WiFiScanInfo>()
            for (wifiNetwork in results) {
                val ssid = wifiNetwork.getSsid()
                if (ssid?.isNotEmpty() == true) {
                    val network = WiFiScanInfo()
                    network.ssid = ssid
                    network.security = wifiNetwork.getSecurity()
                    network.rssi = wifiNetwork.getRssi()
                    network.strength = WifiNetworkAdapter.labelForRssi(network.rssi)
                    // A new SSID is always stored; a repeat replaces the stored entry only when
                    // its rssi is higher.
                    if (!bestNetworks.containsKey(ssid) || network.rssi > (bestNetworks[ssid]?.rssi ?: 0)) {
                        bestNetworks[ssid] = network
                    }
                }
            }
            networks.clear()
            networks.addAll(bestNetworks.values)
            // Sorts by rssi from strongest to weakest, then by SSID. Example: -40 comes before
            // -60, and two networks at -60 fall in name order.
            networks.sortWith(Comparator(networkComparator))
        }
        // Fires even when the results were null or empty, leaving networks empty.
        networkListReadySignal.call()
    }

    /**
     * Resetting errorMessage lets changeErrorMessage fire again even if the next status repeats
     * the previous error. selectedNetwork is kept for isNetworkNotFoundOnSelected. Credentials go
     * to connectedDeviceId, which is null if no connection was recorded.
     */
    fun connectToNetwork(wifiInfo: WiFiScanInfo) {
        errorMessage = ""
        selectedNetwork = wifiInfo
        bluetoothDeviceManager.setWifiCredentials(
            connectedDeviceId,
            wifiInfo.ssid,
            wifiInfo.password,
            wifiInfo.security,
            "",
            ""
        )
    }

    /**
     * Returns whether it took the connect path, so the caller knows whether to handle other
     * gateway types itself.
     */
    fun connectIfFalconGateway(): Boolean {
        if (isFalconGateway()) {
            connectToSelectedDevice()
            return true
        }
        return false
    }

    /**
     * Looks up the device whose address equals connectedDeviceId and does nothing when no such
     * device is in the list.
     */
    private fun connectToSelectedDevice() {
        val device = findDevice(connectedDeviceId)
        if (device != null) {
            bluetoothDeviceManager.connectWithKeys(hubType, device.address, device.name, null)
        }
    }

    fun connectToDevice() {
        val device = findDevice(connectedDeviceId)
        if (device != null) {
            // The framework reads (id, MAC): a found device keeps the advertised name, its id, as
            // address and the MAC as name (onDeviceStateChanged hands them in that order).
            bluetoothDeviceManager.connectWithKeys(hubType, device.address, device.name, null)
        }
    }

    /**
     * Clears the id only after asking the manager to disconnect, so a later disconnect callback
     * for it no longer matches and is ignored.
     */
    fun disconnectDevice() {
        val deviceId = connectedDeviceId
        if (deviceId != null) {
            bluetoothDeviceManager.disconnectDevice(deviceId)
            connectedDeviceId = null
        }
    }

    /**
     * Leaves connectedDeviceId set.
     */
    fun cancelConnect() {
        bluetoothDeviceManager.clearDevice(connectedDeviceId)
    }

    /**
     * Only acts while listening. It wipes per-attempt state, which also stops the running scan,
     * before scanning again.
     */
    fun restartConnect() {
        if (receiverRegistered) {
            clear()
            bluetoothDeviceManager.scanForDevices(hubType)
        }
    }

    fun stopScan() {
        bluetoothDeviceManager.stopScanning()
    }

    /**
     * Disconnects now and rescans after 2000 ms. The flags are set inside the posted block after
     * restartConnect, because clear() would reset pendingConnect and devicesFound. stopListening
     * removes the posted block if it has not run yet.
     */
    fun connectDeviceDelayed(deviceId: String) {
        resetSetupState()
        handler.postDelayed({
            restartConnect()
            pendingConnect = true
            connectedDeviceId = deviceId
            devicesFound = true
        }, 2000L)
    }

    fun clearErrorMessage() {
        errorMessage = ""
    }

    /**
     * The loading flag is cleared on every callback. A result that is neither Success nor Failure
     * only clears the loading flag.
     */
    fun checkPin(serialNumber: String) {
        pinCheckLoading.setValue(true)
        userDevicePinApi.getPins(accountApi.accountId, serialNumber) { result ->
            pinCheckLoading.setValue(false)
            if (result is ApiResult.Success) {
                pinCheckSuccess.setValue(!result.data.isEmpty())
            } else if (result is ApiResult.Failure) {
                pinCheckError.setValue((result.errorType as PinError).errorCode)
            }
        }
    }

    /**
     * Maps errorMessage to one signal. Example: BAD_PASSWORD fires wifiSaveFailureSignal;
     * HANDSHAKE_TIMEOUT fires wifiSaveFailureSignal and then handshakeTimeoutSignal. An empty or
     * unknown message falls to genericErrorSignal.
     */
    fun publishErrorSignal() {
        val message = errorMessage
        val signal: SingleLiveEvent<*>
        if (message == RouterError.NETWORK_NOT_FOUND.getMessage()) {
            signal = networkNotFoundSignal
        } else if (message == RouterError.CONNECT_ROUTER_FAILED.getMessage() ||
            message == RouterError.UNKNOWN_ERROR.getMessage() ||
            message == RouterError.DHCP_FAILURE.getMessage() ||
            message == RouterError.DISCONNECTED.getMessage()
        ) {
            signal = genericErrorSignal
        } else if (message == ProvisionState.CONNECTED_TO_ROUTER.getMessage()) {
            signal = routerConnectedSignal
        } else if (message == RouterError.BAD_PASSWORD.getMessage() || message == RouterError.HANDSHAKE_TIMEOUT.getMessage()) {
            signal = wifiSaveFailureSignal
        } else {
            signal = genericErrorSignal
        }
        signal.call()
        // A handshake timeout is also told apart, for the screens that hint at the password.
        if (message == RouterError.HANDSHAKE_TIMEOUT.getMessage()) {
            handshakeTimeoutSignal.call()
        }
        // Fires in addition to the signal above, whatever the message, whenever the feature flag
        // is on.
        if (features.isCloudFailureEnabled()) {
            cloudFailureSignal.call()
        }
    }

    /**
     * The serial is stored with a "GW" prefix; for example, "123" becomes "GW123". serialNumber is
     * set even for an unknown device id, but the device entry, connectedDeviceId and the event
     * change only when the id is in devices.
     */
    private fun handleDeviceInfo(bundle: Bundle?) {
        if (bundle != null) {
            val serial = bundle.getString("BLE_DATA_SERIAL_NUMBER")
            val deviceId = bundle.getString("BLE_DATA_DEVICE_ID")
            serialNumber = "GW$serial"
            val device = findDevice(deviceId)
            if (device != null) {
                device.serialNumber = "GW$serial"
                connectedDeviceId = deviceId
                devicesFound = true
                deviceInfoReceived.call()
            }
        }
    }

    /**
     * Status broadcasts are ignored until a device has been found or matched.
     */
    private fun handleDeviceStatus(intent: Intent) {
        if (devicesFound) {
            val provisionState = intent.extras?.get("BLE_DATA_DEVICE_STATUS") as ProvisionState?
            val routerError = intent.extras?.get("BLE_DATA_ERROR_REASON") as RouterError?
            statusText = "Status: $provisionState(${provisionState?.getValue()}), Error: $routerError(${routerError?.getValue()})"
            // ROUTER_LINK_LOST and CONNECTED_TO_ROUTER use the state's own message.
            // CONNECTED_TO_CLOUD writes errorMessage directly, without errorMessageChanged, and
            // fires deviceLostSignal once. Every other state uses the router error's message, if
            // one is present.
            when (provisionState) {
                ProvisionState.ROUTER_LINK_LOST,
                ProvisionState.CONNECTED_TO_ROUTER -> changeErrorMessage(provisionState?.getMessage())
                ProvisionState.CONNECTED_TO_CLOUD -> {
                    if (!isNetworkErrorReported) {
                        isNetworkErrorReported = true
                        errorMessage = provisionState?.getMessage()
                        deviceLostSignal.setValue(true)
                    }
                }
                else -> {
                    if (routerError != null) {
                        changeErrorMessage(routerError.getMessage())
                    }
                }
            }
        }
    }

    /**
     * Fires only when the message actually changes, so a repeated status does not fire again.
     */
    private fun changeErrorMessage(message: String?) {
        if (errorMessage != message) {
            errorMessage = message
            errorMessageChanged.call()
        }
    }

    // Strongest signal first, then alphabetical by SSID
    private var networkComparator: (WiFiScanInfo, WiFiScanInfo) -> Int = { network1, network2 ->
        ComparisonChain.start()
            .compare(network2.rssi, network1.rssi)
            .compare(network1.ssid, network2.ssid)
            .result()
    }

    /**
     * The flag keeps a second call from doing anything. Removing handler callbacks drops a pending
     * connectDeviceDelayed block.
     */
    fun stopListening() {
        if (receiverRegistered) {
            receiverRegistered = false
            resetSetupState()
            bluetoothDeviceManager.removeListener(this)
            unregisterLocalReceiver()
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Sets the flag first, so restartConnect and stopListening act from here on.
     */
    fun startListening() {
        receiverRegistered = true
        registerDeviceStatusReceiver()
        bluetoothDeviceManager.addListener(this)
    }

    /**
     * Unlike clear() alone, this also drops the Bluetooth connection and forgets the connected id.
     */
    fun resetSetupState() {
        clear()
        val deviceId = connectedDeviceId
        if (deviceId != null) {
            bluetoothDeviceManager.disconnectDevice(deviceId)
            connectedDeviceId = null
        }
    }

    /**
     * Nothing is tracked when the type is null.
     */
    fun trackConnectionFailure(deviceType: String?, error: String) {
        if (deviceType != null) {
            tracker.trackDeviceError(
                DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(deviceType, error)
            )
        }
    }

    /**
     * The connected device's type wins. Otherwise a found "wifigdogateway" setup reads as "phoenix
     * wgdo", and otherwise deviceType is used. Example: with no connected device, devicesFound set
     * and deviceType "wifigdogateway", the result is "phoenix wgdo".
     */
    val currentDeviceType: String?
        get() {
        val device = findDevice(connectedDeviceId)
        return when {
            device != null -> device.type
            devicesFound && deviceType == "wifigdogateway" -> "phoenix wgdo"
            else -> deviceType
        }
        }

    /**
     * Returns the first device whose address equals the given one, or null.
     */
    fun findDevice(address: String?): CameraDevice? {
        return devices.firstOrNull { it.address == address }
    }

    /**
     * Only the four Bluetooth state cases that fall through reach signal.call() at the end.
     * Connect, disconnect and discovery handle their own work and return early.
     */
    override fun onDeviceStateChanged(macAddress: String?, deviceState: DoorState, deviceName: String?, rssi: ScanResult?) {
        val signal: SingleLiveEvent<*>
        when (deviceState) {
            DoorState.BLUETOOTH_CONNECTED -> {
                connectedDeviceId = macAddress
                return
            }
            DoorState.BLUETOOTH_CONNECT_FAILURE,
            DoorState.BLUETOOTH_DISCONNECTED -> {
                // Callbacks for any device other than the current one are ignored.
                if (macAddress != connectedDeviceId) {
                    return
                }
                connectedDeviceId = null
                val name = findDevice(macAddress)?.name
                // A device that is not in the list, or has no name, fails at once without tracking
                // or retry counting.
                if (name.isNullOrEmpty()) {
                    connectFailedSignal.call()
                    return
                }
                when (GatewayDeviceType.fromTypeString(deviceType)) {
                    GatewayDeviceType.TYPE_C_HUB -> {
                        val error = HubTracker.HubError.BLUETOOTH_DISCONNECTED.getValue()
                        trackConnectionFailure(deviceType, error)
                        ApiRegistry.getTrackerApi().hubSetupTracker.reportError(error)
                    }
                    // Tracks under the fixed "wifigdogateway" type rather than deviceType.
                    GatewayDeviceType.GATEWAY_WGDO -> {
                        val error = WgdoTracker.WgdoError.BLUETOOTH_DISCONNECTED.getValue()
                        trackConnectionFailure("wifigdogateway", error)
                        ApiRegistry.getTrackerApi().wgdoSetupTracker.reportError(error)
                    }
                    GatewayDeviceType.TYPE_VIDEO_KEYPAD -> {
                        val error = VkpTracker.VkpError.BLUETOOTH_DISCONNECTED.getValue()
                        trackConnectionFailure(deviceType, error)
                        ApiRegistry.getTrackerApi().videoKeypadSetupTracker.reportError(error)
                    }
                    else -> {}
                }
                // Example: the first failure makes the count 1 and retries; the second makes it 2,
                // resets it to 0 and fires repeatedFailureSignal.
                connectFailureCount++
                if (connectFailureCount <= 1) {
                    retryConnectSignal.call()
                    return
                }
                connectFailureCount = 0
                repeatedFailureSignal.call()
                return
            }
            DoorState.BLUETOOTH_DEVICE_DISCOVERED -> {
                onBluetoothDeviceFound(macAddress, deviceName, rssi)
                return
            }
            DoorState.BLUETOOTH_LOCATION_NOT_ENABLED -> {
                signal = locationNotEnabledSignal
            }
            DoorState.BLUETOOTH_NOT_SUPPORTED -> {
                signal = bluetoothNotSupportedSignal
            }
            DoorState.BLUETOOTH_OFF -> {
                signal = bluetoothOffSignal
            }
            DoorState.BLUETOOTH_SCAN_TIMEOUT -> {
                // Later timeouts are ignored until clear() resets the flag.
                if (scanTimedOut) {
                    return
                }
                scanTimedOut = true
                signal = scanTimeoutSignal
            }
            else -> return
        }
        signal.call()
    }

    /**
     * The type defaults to "bluetooth device" and changes only when the first manufacturer-data
     * entry has at least two bytes. An id missing from the table gives a null type.
     */
    private fun onBluetoothDeviceFound(address: String?, name: String?, scanResult: ScanResult?) {
        if (address != null) {
            var type: String? = "bluetooth device"
            if (scanResult != null) {
                val manufacturerData = scanResult.scanRecord?.manufacturerSpecificData
                if (manufacturerData != null && manufacturerData.size() > 0) {
                    val bytes = manufacturerData.valueAt(0) as ByteArray
                    if (bytes.size >= 2) {
                        // Product id from the first two bytes of the manufacturer data, low byte first
                        val value = bytes[0].toInt() or (bytes[1].toInt() shl 8)
                        // Example: bytes 34 and 0 give 34 or (0 shl 8) = 34, which maps to "chub".
                        type = deviceTypesByProductId[value]
                    }
                }
            }
            addIfSupportedDevice(CameraDevice(name, address, "", type))
        }
    }

    /**
     * The derived type must match the chosen setup type. "wifigdogateway" accepts both "phoenix
     * wgdo" and "falcon wgdo", and "vkpgateway" also needs its feature flag. The setup-debugging
     * flag accepts any device.
     */
    private fun addIfSupportedDevice(device: CameraDevice) {
        if (deviceType == "chub" && device.type == "chub" ||
            features.isVkpAlpha2Enabled() && deviceType == "vkpgateway" && device.type == "vkpgateway" ||
            deviceType == "wifigdogateway" && (device.type == "phoenix wgdo" || device.type == "falcon wgdo") ||
            deviceType == "wifirjo" && device.type == "phoenix wrjo" ||
            features.isSetupDebuggingEnabled()
        ) {
            addDevice(device)
        }
    }

    /**
     * Duplicates by address are dropped. While a connect is pending, other devices are added
     * silently, and the matching one triggers a connect and stops the scan. Otherwise each new
     * device fires scanTimeoutSignal.
     */
    private fun addDevice(device: CameraDevice) {
        val address = device.address
        if (devices.none { it.address == address }) {
            devices.add(device)
            devicesFound = true
            if (pendingConnect) {
                if (device.address == connectedDeviceId) {
                    pendingConnect = false
                    connectToDevice()
                    stopScan()
                    return
                }
                return
            }
            scanTimeoutSignal.call()
        }
    }

    /**
     * These actions are the ones deviceStatusReceiver handles.
     */
    private fun registerDeviceStatusReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("BLE_ACTION_WIFI_LIST")
            addAction("BLE_ACTION_DEVICE_INFO")
            addAction("DEVICE_SAVE_CONFIG")
            addAction("BLE_DEVICE_STATUS")
            addAction("ABOUT_DEVICE")
        }
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(deviceStatusReceiver, intentFilter)
    }

    private fun unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(deviceStatusReceiver)
    }

    /**
     * Resets per-attempt state and stops scanning. It leaves connectedDeviceId, selectedNetwork,
     * networks and connectFailureCount as they are.
     */
    private fun clear() {
        devices.clear()
        serialNumber = null
        scanTimedOut = false
        devicesFound = false
        errorMessage = ""
        isNetworkErrorReported = false
        pendingConnect = false
        hasDeviceInfo = false
        bluetoothDeviceManager.stopScanning()
    }

    companion object {
        /**
         * Several product ids map to the same type; any id not listed yields a null type.
         */
        private val deviceTypesByProductId = mapOf(
            45 to "vkpgateway",
            34 to "chub",
            57 to "chub",
            35 to "phoenix wgdo",
            43 to "phoenix wgdo",
            44 to "phoenix wgdo",
            49 to "phoenix wgdo",
            46 to "falcon wgdo",
            39 to "phoenix wrjo"
        )
    }
}
