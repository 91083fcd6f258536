/*
 * Drives the camera-setup screens by scanning Bluetooth for cameras, connecting to one, sending it
 * Wi-Fi credentials, polling the account's camera list until the new camera appears, then naming
 * it or linking it to a gateway. Every outcome reaches the UI as a one-shot SingleLiveEvent, and
 * several events end a flow: successEvent ends the gateway-linking paths and connectFailedEvent
 * ends the polling paths. selectedHubEtc picks the branch taken in device lookup, naming and
 * analytics, and pollCount is a retry budget shared by syncTendCameras and fetchCameraDevice.
 * registerListener must run before Bluetooth callbacks can arrive, and startScan must run before
 * discoveries are matched. connectCamera must run before sendCredentials, and takeSelectedHub must
 * run before the session-based calls. Most members after takeSelectedHub are aliases that forward
 * to the methods above.
 */
package com.veldetro.myq.features.setup.cameras

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.peripherals.DeviceType
import com.veldetro.bluetooth.peripherals.model.ScanResults
import com.veldetro.bluetooth.peripherals.model.WifiNetwork
import com.veldetro.bluetooth.utils.BluetoothUtils
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.adapter.WifiNetworkAdapter
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.model.CameraDevice
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.veldetro.network.framework.model.tendservices.AddedCamera
import com.veldetro.network.framework.model.tendservices.AssociatedGDO
import com.veldetro.network.framework.model.tendservices.TendDevicesList
import com.veldetro.network.framework.model.tendservices.TendErrors
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.network.framework.model.tendservices.TendSettings
import com.veldetro.network.framework.model.tendservices.TendSettingsGDO
import com.google.common.collect.ComparisonChain
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.MyQSdk
import myq.sdk.common.DoorState as BluetoothState
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.data.model.Device2
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker as DeviceAnalytics
import myq.sdk.internal.api.tracker.other.CameraTracker
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.util.Collections
import java.util.Locale

class SetupCameraViewModel @JvmOverloads constructor(application: Application,
                    private val deviceApi: DeviceApi = MyQSdk.getDeviceApi()) :
        AndroidViewModel(application), BluetoothDeviceManager.DeviceStateListener {

    /**
     * Counts retry() calls: the first emits firstStepEvent, the second emits secondStepEvent, and
     * the third and later ones raise errorEvent. No shown code resets it.
     */
    private var retryCount: Int = 0
    /**
     * Counts setTimeout() calls: the first two ask for another discovery, and from the third on an
     * error is reported.
     */
    private var discoverCount: Int = 0
    /**
     * Hub mode compared against the companion constants (0 BLE, 2 Hawkeye, 3 Tend). It decides how
     * getDevice finds the camera, how names are built and which analytics label is sent.
     */
    private var selectedHubEtc: Int = 0
    /**
     * Makes sure a scan timeout raises scanTimeoutEvent once per startScan call, even if the
     * manager reports the timeout repeatedly.
     */
    private var scanTimeoutHandled: Boolean = false
    /**
     * Cameras returned by a successful sync, searched by getDevice for the entry whose gateway
     * serial equals gdoSerialNumber.
     */
    private var tendCameras: ArrayList<AddedCamera>? = null
    /**
     * Gateway serial, set through setDeviceId. It is used to match the synced camera, to look up
     * the gateway name for naming and to link the camera in connectTendCamera.
     */
    var gdoSerialNumber: String? = null
    var unregistered: Boolean = false
    /**
     * Set only by startScan. Matching a discovery before any startScan throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cameraTypeToScan: String
    private val deviceRenamer = DeviceRenamer()

    /**
     * Set only when fetchCameraDevice gets a successful response and finds a device. deviceId and
     * saveGeneratedName read it and fall back to "" or do nothing while it is null.
     */
    private var currentTendCamera: Device2? = null
    /**
     * Set by connectCamera. Calling sendCredentials before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentDeviceId: String
    /**
     * Set by onTendDeviceList when a listed device's id, formatted as a MAC, equals scannedCamera.
     * It is never cleared, so an earlier match survives a later list that has none.
     */
    private var tendDeviceId: String? = null
    private var selectedNetworkSSID: WiFiScanInfo? = null

    /**
     * Session from takeSelectedHub. While it is null, the auth headers are built from a null
     * session id.
     */
    private var selectedHub: TendSession? = null

    /**
     * MAC of the camera being set up, set by connectCamera or setScannedCamera and cleared by
     * disconnectCamera.
     */
    private var scannedCamera: String? = null
    /**
     * Retry budget shared by the sync and fetch loops, capped at RETRY_COUNT (20). It is reset to
     * 0 only when a loop gives up. A sync that succeeds leaves its count in place, so
     * fetchCameraDevice gets only what is left of the budget.
     */
    private var pollCount: Int = 0
    private var progress: Int = 0
    /**
     * Counts Bluetooth connect failures. The third and later ones raise errorEvent. Nothing in the
     * shown code resets it, including a successful connection.
     */
    private var connectRetryCount: Int = 0

    val foundDeviceEvent = SingleLiveEvent<CameraDevice>()
    val scanTimeoutEvent = SingleLiveEvent<Void>()
    val bluetoothOffEvent = SingleLiveEvent<String>()
    val bluetoothStateEvent = SingleLiveEvent<Boolean>()
    val connectedStateEvent = SingleLiveEvent<Boolean>()
    val connectedEvent = SingleLiveEvent<Void>()
    val reconnectEvent = SingleLiveEvent<Void>()
    val noResultsEvent = SingleLiveEvent<Void>()

    val locationDisabledEvent = SingleLiveEvent<Void>()
    val finishEvent = SingleLiveEvent<Void>()
    val bluetoothUnsupportedEvent = SingleLiveEvent<Void>()
    val connectFailedEvent = SingleLiveEvent<Void>()
    /**
     * Kept private and exposed through getDeviceIdEvent(). Emits the camera's gatewayId when a
     * non-Tend camera is fetched.
     */
    private val deviceIdEvent = SingleLiveEvent<String?>()
    /**
     * Exposed through getCameraNameEvent(). Emits the camera serial after saveGeneratedName
     * renames a non-Hawkeye camera.
     */
    private val cameraNameEvent = SingleLiveEvent<String?>()
    val savedEvent = SingleLiveEvent<Boolean>()

    val registrationEvent = SingleLiveEvent<Boolean>()

    /**
     * Read-only view of connectFailedEvent, so observers of either see the same emissions.
     */
    val connectFailedLiveData :LiveData<Void>
        get() = connectFailedEvent

    val savedLiveData :LiveData<Boolean>
        get() = savedEvent

    val networkState = SingleLiveEvent<Boolean>()

    val progressEvent = SingleLiveEvent<Int>()

    val errorEvent = SingleLiveEvent<Void>()
    val skipEvent = SingleLiveEvent<Void>()
    val cancelEvent = SingleLiveEvent<Void>()

    val networkListEvent = SingleLiveEvent<List<WiFiScanInfo>>()

    val firstStepEvent = SingleLiveEvent<Void>()
    val secondStepEvent = SingleLiveEvent<Void>()
    val successEvent = SingleLiveEvent<Void>()
    val failureEvent = SingleLiveEvent<Void>()

    val gatewayNameEvent = SingleLiveEvent<String?>()

    val retryDiscoverEvent = SingleLiveEvent<Void>()

    /**
     * Alias of retryDiscoverEvent, so it emits whenever setTimeout allows another discovery.
     */
    val discoverRetryEvent: SingleLiveEvent<Void>
        get() = retryDiscoverEvent

    val readyToAssociateEvent = SingleLiveEvent<Void>()

    // Orders by reversed position in the strength list, then by SSID ignoring case
    private var networkComparator: (WiFiScanInfo, WiFiScanInfo) -> Int = { network1, network2 ->
        val strengths = WifiNetworkAdapter.strengthLabels
        ComparisonChain.start()
                .compare(strengths.indexOf(network2.strength), strengths.indexOf(network1.strength))
                .compare(network1.ssid.lowercase(Locale.getDefault()), network2.ssid.lowercase(Locale.getDefault()))
                .result()
    }

    /**
     * In Tend mode, looks up the serial of the first synced camera attached to gdoSerialNumber,
     * and looks up an empty serial when none matches. In other modes, takes the first camera from
     * deviceApi, which is null when the list is empty.
     */
    private fun getDevice(): Device2? {
        val device: Device2? = when (selectedHubEtc) {
            TEND_SELECT_HUB -> Device2.findBySerial(tendCameras?.firstOrNull { it.gatewaySerialNumber == gdoSerialNumber }?.cameraSerialNumber ?: "")
            else -> deviceApi.cameras.firstOrNull()
        }
        return device
    }

    /**
     * Only an updated list is searched. The first device whose formatted id equals scannedCamera
     * wins, e.g. id "aabbccddeeff" becomes "AA:BB:CC:DD:EE:FF". The flow can go on to
     * readyToAssociateEvent only when both the Tend id and the gateway serial are known. Every
     * other outcome emits failureEvent followed by successEvent, which ends the flow.
     */
    private fun onTendDeviceList(updated: Boolean, result: TendDevicesList) {
        if(updated) {
            for (device in result.devices.orEmpty()) {
                val macAddress = device.id
                if (macAddress?.let { formatMacAddress(it) } == scannedCamera) {
                    tendDeviceId = device.id
                    break
                }
            }
            if(tendDeviceId != null && gdoSerialNumber != null) {
                readyToAssociateEvent.call()
            } else {
                failureEvent.call()
                successEvent.call()
            }
        } else {
            failureEvent.call()
            successEvent.call()
        }
    }

    /**
     * Authenticates with the session stored by takeSelectedHub, and passes the result to
     * onTendDeviceList.
     */
    fun loadTendDevices() {
        val deviceMethods = MyQTools.networkClient.eventsLegacyApi
        deviceMethods.getDevicesList(DeviceMethods.createAuthHeaders(selectedHub?.sessionId)) { success, result ->
            onTendDeviceList(success, result)
        }
    }

    /**
     * Installs a remote callback that reselects the device on each response. On success, it
     * selects the device in the device manager and in the tracker, then names a Tend camera or
     * emits the gatewayId for other modes. On failure or a null device, it reinstalls itself while
     * pollCount is under 20. Past that limit it emits connectFailedEvent and resets the count.
     */
    private fun fetchCameraDevice() {
        deviceApi.setRemoteCallback { response, _ ->
            val device = getDevice()
            if (!response.isFailure && device != null) {
                currentTendCamera = device
                val sdk = MyQSdk.api
                MyQTools.deviceManager.setSelectedDeviceId(currentTendCamera?.deviceId)
                currentTendCamera?.let { sdk.kochavaTracker.setDeviceProfile(it) }
                if (isTendCamera()) {
                    val gateway = deviceApi.findDeviceBySerial(gdoSerialNumber ?: "")
                    var cameraName = getApplication<Application>().resources.getString(R.string.camera)
                    // With no gateway or no gateway name, the camera keeps the plain camera string
                    // as its name. Otherwise the name becomes, for example, "Garage Camera".
                    gateway?.name?.let { cameraName = String.format("%s %s", it, cameraName) }
                    currentTendCamera?.let { saveName(it.serialNumber, cameraName) }
                } else {
                    deviceIdEvent.value = currentTendCamera?.gatewayId
                }
            } else if (pollCount < RETRY_COUNT) {
                pollCount += 1
                fetchCameraDevice()
            } else {
                connectFailedEvent.call()
                pollCount = 0
            }
        }
    }

    fun setScannedCamera(code: String?) {
        scannedCamera = code
    }

    fun setSelectedNetworkSSID(network: WiFiScanInfo?) {
        selectedNetworkSSID = network
    }

    /**
     * Null or empty results emit noResultsEvent instead of a list.
     */
    fun onScanResults(results: ScanResults?) {
        val scanResult: List<WifiNetwork>? = results?.scanResults

        if (scanResult != null && scanResult.isNotEmpty()) {

            // Store unique SSIDs, keeping the strongest entry for each
            val ssidHash: MutableMap<String, WiFiScanInfo > = HashMap()

            // Networks with a null or empty SSID are dropped. The strength label comes from
            // integer division, e.g. raw strength 65 gives level 3.
            scanResult.forEachIndexed{ _, result ->
                val ssid = result.ssid

                if (!ssid.isNullOrEmpty()) {
                    val wifiScanInfo = WiFiScanInfo()
                    wifiScanInfo.ssid = ssid
                    wifiScanInfo.strength = WifiNetworkAdapter.labelForLevel(result.strength / 20)
                    wifiScanInfo.security = result.security
                    wifiScanInfo.visible = false
                    wifiScanInfo.rssi = result.strength
                    // Keeps the entry with the highest raw strength for each SSID. On equal
                    // strength the first one seen stays. The !! runs only when the key exists.
                    if (!ssidHash.containsKey(ssid) || (result.strength > ssidHash[ssid]?.rssi!!)) {
                        ssidHash[ssid] = wifiScanInfo
                    }
                }
            }

            var returnList: MutableList<WiFiScanInfo> = ArrayList<WiFiScanInfo>(ssidHash.values)

            // Sorts with networkComparator so labels later in strengthLabels come first. A label
            // missing from that list gets index -1 and sorts after all listed ones. Ties are
            // ordered by SSID.
            Collections.sort(returnList) { e1, e2 -> networkComparator(e1, e2) }

            networkListEvent.value = returnList

        } else {
            noResultsEvent.call()
        }
    }

    /**
     * Maps the security string, matched case-sensitively: any "WEP" gives WEP, otherwise any "WPA"
     * gives the combined WPA/WPA2 value, otherwise NONE. For example, "WPA2-PSK" maps to the WPA
     * value. The password is read from wifiData, and the target is the device stored by
     * connectCamera.
     */
    fun sendCredentials(wifiData: WiFiScanInfo, data1: String?, data2: String?) {

        val securityProtocol = when {
            !wifiData.security.contains("WEP") -> if (wifiData.security.contains("WPA")) "WPAPSK/WPA2PSK/WPAPSK-WPA2PSK" else "NONE"
            else -> "WEP"
        }

        MyQTools.bluetoothDeviceManager.setWifiCredentials(mCurrentDeviceId,
                wifiData.ssid, wifiData.password, securityProtocol, data1, data2)
    }

    fun unRegister() {
        MyQTools.bluetoothDeviceManager.removeListener(this)
    }

    /**
     * Start scan for camera devices whose name starts with the given type
     * @param cameraType device name prefix
     * @return true if a scan has been initiated, false otherwise
     */
    fun startScan(cameraType: String): Boolean {
        // Stored even when BLE is unsupported. The scan always looks for TEND_CAMERA devices, and
        // cameraType only filters the results in matchDeviceType.
        cameraTypeToScan = cameraType
        if (BluetoothUtils.isBleSupported(getApplication())) {
            // Stops any running scan first so only one is active. The timeout flag is reset so the
            // next timeout is reported again.
            MyQTools.bluetoothDeviceManager.stopScanning()
            MyQTools.bluetoothDeviceManager.scanForDevices(DeviceType.TEND_CAMERA)
            scanTimeoutHandled = false
            return true
        }
        return false
    }

    /**
     * Registers the camera location and passes the call's success flag to registrationEvent.
     */
    fun save(deviceId: String, deviceName: String) {
        MyQTools.networkClient
                .cameraLegacyApi
                .setTendCameraLocation(deviceId, deviceName, object : Function2<Boolean, Void?, Unit> {
                    override fun invoke(success: Boolean, result: Void?) {
                        registrationEvent.value = success
                    }
                })
    }

    fun getTendDeviceId() = tendDeviceId

    fun setSelectedHubEtc(value: Int) {
        selectedHubEtc = value
    }

    /**
     * Only modes 0 and 2 have labels. Tend mode 3 yields "3 - is not supported camera".
     */
    fun getHubTypeForAnalytics(): String {
        return when (selectedHubEtc) {
            BLE_SELECT_HUB -> "sgc_camera"
            HAWKEYE_SELECT_HUB -> "gdo_camera"
            else -> "$selectedHubEtc - is not supported camera"
        }

    }

    fun getCameraState(cameraMacAddress: String): BluetoothState {
        return MyQTools.bluetoothDeviceManager.getDeviceState(cameraMacAddress)
    }

    fun stopScanDevices() {
        MyQTools.bluetoothDeviceManager.stopScanning()
    }

    /**
     * Switching to Tend mode before syncing makes getDevice search the synced list. The delayed
     * sync also turns on the retry path.
     */
    fun startTendSetup() {
        selectedHubEtc = TEND_SELECT_HUB
        syncTendCameras(true)
    }

    /**
     * Runs in viewModelScope, so a pending delay is cancelled with the view model. Retries happen
     * only on the delayed path: each one waits 2 seconds, with up to 20 retries. When cameras are
     * added, the list is stored and the fetch starts. A failed request emits connectFailedEvent
     * without resetting pollCount.
     */
    fun syncTendCameras(isWithDelay: Boolean = false) {
        viewModelScope.launch {
            if (isWithDelay) {
                delay(2000) // sync with 2 seconds delay
            }

            MyQTools.networkClient.cameraLegacyApi.syncDeviceList { isSuccess, syncCameraStatus ->
                if (isSuccess) {
                    if (syncCameraStatus?.camerasToAdd != null && syncCameraStatus.camerasToAdd > 0) {
                        tendCameras = syncCameraStatus.addedCameraList
                        fetchCameraDevice()
                    } else if (isWithDelay && pollCount < RETRY_COUNT) {
                        pollCount += 1
                        syncTendCameras(true)
                    } else {
                        connectFailedEvent.call()
                        pollCount = 0
                    }
                } else {
                    connectFailedEvent.call()
                }
            }
        }
    }

    fun getCameraNameEvent() = cameraNameEvent

    fun getSelectedHub(): TendSession? {
        return selectedHub
    }

    fun getSelectedNetworkSSID(): WiFiScanInfo? {
        return selectedNetworkSSID
    }

    /**
     * Empty string until fetchCameraDevice has found the camera.
     */
    val deviceId: String
        get() = currentTendCamera?.serialNumber ?: ""

    /**
     * Unknown modes are reported as "tendcamera", the same label as mode 3.
     */
    fun reportError(error: String) {
        val hubType = when (selectedHubEtc) {
            BLE_SELECT_HUB -> "bluetooth-camera"
            HAWKEYE_SELECT_HUB -> "hawkeye-camera"
            TEND_SELECT_HUB -> "tendcamera"
            else -> "tendcamera"
        }
        val deviceErrorDto = DeviceAnalytics.DeviceErrorAnalyticsDto(hubType, error)
        MyQSdk.getDeviceAnalyticsTracker().trackDeviceError(deviceErrorDto)
    }

    /**
     * A failed rename emits connectFailedEvent instead of savedEvent false.
     */
    fun saveName(deviceId: String, deviceName: String) {
        deviceRenamer.rename(deviceId, deviceName, object : DeviceRenamer.RenameCallback {
            override fun onResult(responseStatus: CommandResult) {
                if (responseStatus.isSuccess) {
                    savedEvent.value = true
                } else {
                    connectFailedEvent.call()
                }
            }
        })
    }

    /**
     * Subscription cameras get the gateway name as a prefix. A missing gateway leaves a leading
     * space, e.g. " Camera". The name is made unique among non-gateway devices. The callback does
     * not check the result and emits the gatewayId for Hawkeye and the serial otherwise. Nothing
     * happens while no camera has been fetched.
     */
    fun saveGeneratedName(defaultName: String) {
        val deviceName: String = if (isHawkeyeCamera() || isTendCamera()) {
            val gateway = deviceApi.findDeviceBySerial(gdoSerialNumber ?: "")
            String.format("%s %s", gateway?.name ?: "", defaultName)
        } else {
            defaultName
        }
        currentTendCamera?.let { device ->
            val renamed = MyQTools.deviceManager.makeUniqueNameInGroup(device.serialNumber, deviceName, DeviceManager.DeviceGroup.NON_GATEWAY)
            deviceRenamer.rename(device.serialNumber, renamed, object : DeviceRenamer.RenameCallback {
                override fun onResult(responseStatus: CommandResult) {
                    if (isHawkeyeCamera()) {
                        gatewayNameEvent.value = device.gatewayId
                    } else {
                        cameraNameEvent.value = device.serialNumber
                    }
                }
            })
        }
    }

    fun getDeviceIdEvent() = deviceIdEvent

    /**
     * States not listed here are ignored.
     */
    override fun onDeviceStateChanged(deviceType: String?, state: BluetoothState, address: String?, deviceData: ScanResult?) {

        when (state) {
            BluetoothState.BLUETOOTH_DEVICE_DISCOVERED -> onBluetoothDeviceFound(deviceType, address)
            BluetoothState.BLUETOOTH_SCAN_TIMEOUT -> {
                if (!scanTimeoutHandled) {
                    scanTimeoutHandled = true
                    scanTimeoutEvent.call()
                }
            }
            BluetoothState.BLUETOOTH_OFF -> bluetoothOffEvent.call()
            BluetoothState.BLUETOOTH_LOCATION_NOT_ENABLED -> locationDisabledEvent.call()
            BluetoothState.BLUETOOTH_NOT_SUPPORTED -> bluetoothUnsupportedEvent.call()
            BluetoothState.BLUETOOTH_CONNECTED -> {
                connectedEvent.call()
            }
            BluetoothState.BLUETOOTH_CONNECT_FAILURE -> onConnectFailure()
            else -> {
            }
        }
    }

    /**
     * The first two failures emit reconnectEvent. The third and later ones report the error to
     * both trackers and raise errorEvent.
     */
    private fun onConnectFailure() {
        connectRetryCount += 1
        if (connectRetryCount > 2) {
            val errorContent = CameraTracker.CameraError.WE_APOLOGIZE_CANNOT_CONNECT.value
            reportError(errorContent)
            MyQSdk.api.appTracker.trackCameraVideoAccess(errorContent, getHubTypeForAnalytics(), gdoSerialNumber)
            setError()
        } else {
            reconnectEvent.call()
        }
    }

    /**
     * Drops discoveries with a null type or a name that does not start with the scanned camera
     * type.
     */
    private fun onBluetoothDeviceFound(deviceType: String?, address: String?) {
        if (deviceType != null && matchDeviceType(deviceType)) {
            foundDeviceEvent.value = CameraDevice(address, deviceType)
        }
    }

    private fun matchDeviceType(deviceType: String) : Boolean {
        return deviceType.startsWith(cameraTypeToScan)
    }

    fun registerListener() {
        MyQTools.bluetoothDeviceManager.addListener(this)
    }

    /**
     * Stores the device id for sendCredentials and the MAC for disconnecting and for list
     * matching. No keys are passed to the connection.
     */
    fun connectCamera(cameraMacAddress: String, cameraDeviceId: String) {
        mCurrentDeviceId = cameraDeviceId
        scannedCamera = cameraMacAddress

        MyQTools.bluetoothDeviceManager.connectWithKeys(DeviceType.TEND_CAMERA, cameraDeviceId, cameraMacAddress, null)
    }

    /**
     * Does nothing when no camera is stored. Otherwise it disconnects and forgets the MAC.
     */
    fun disconnectCamera() {
        scannedCamera?.let {
            MyQTools.bluetoothDeviceManager.disconnectDevice(it)
            setScannedCamera(null)
        }
    }

    /**
     * Copies the fields into locals so the null checks smart-cast them. Every branch ends with
     * successEvent, and failureEvent comes before it whenever linking fails or cannot start.
     */
    fun connectTendCamera() {
        val tendDeviceId = tendDeviceId
        val gdoSerialNumber = gdoSerialNumber
        if(tendDeviceId != null && gdoSerialNumber != null) {
            val hub = TendSettingsGDO(AssociatedGDO(gdoSerialNumber))
            MyQTools.networkClient.eventsLegacyApi.updateDeviceGdo(tendDeviceId, hub,
                    DeviceMethods.createAuthHeaders(selectedHub?.sessionId),
                    object : DeviceMethods.DeviceUpdateCallback {

                        override fun onResult(success: Boolean, result: TendSettings?) {
                            // A false result flag raises failureEvent before the flow ends.
                            if (!success) {
                                failureEvent.call()
                            }
                            successEvent.call()
                        }

                        override fun onError(error : TendErrors?) {
                            failureEvent.call()
                            successEvent.call()
                        }
                    })
        } else {
            failureEvent.call()
            successEvent.call()
        }
    }

    /**
     * The counter starts at 0, so the first call emits 1.
     */
    fun setProgress() {
        progress++
        progressEvent.value = progress
    }

    fun retry() {
        retryCount += 1
        when {
            retryCount < 2 -> firstStepEvent.call()
            retryCount == 2 -> secondStepEvent.call()
            else -> setError()
        }
    }

    /**
     * retryDiscover and onDiscoverFailure both lead here, so calls through either alias count
     * toward the same limit.
     */
    fun setTimeout() {
        discoverCount += 1
        if (discoverCount > 2) {
            val errorContent = CameraTracker.CameraError.WE_APOLOGIZE_CANNOT_DISCOVER.value
            reportError(errorContent)
            MyQSdk.api.appTracker.trackCameraVideoAccess(errorContent, getHubTypeForAnalytics(), gdoSerialNumber)
            setError()
        } else {
            retryDiscoverEvent.call()
        }
    }

    fun setError() {
        errorEvent.call()
    }

    fun finish() {
        finishEvent.call()
    }

    fun skip() {
        skipEvent.call()
    }

    fun cancel() {
        cancelEvent.call()
    }

    /**
     * The request runs synchronously. An empty session id keeps the previous selectedHub but still
     * emits false to networkState.
     */
    fun takeSelectedHub() {
        val response = MyQTools.networkClient
                .cameraLegacyApi
                .createTendLocationRequest()
        if (response.sessionId.isNotEmpty()) {
            selectedHub = response
        }
        networkState.value = response.sessionId.isNotEmpty()
    }

    /**
     * Emitted only by triggerTimeout.
     */
    val timeoutEvent = SingleLiveEvent<Void>()
    /**
     * These aliases return the same event objects, so an emission on one reaches observers of
     * both.
     */
    val syncErrorEvent: SingleLiveEvent<Void>
        get() = connectFailedEvent
    val hasNetworkState: SingleLiveEvent<Boolean>
        get() = networkState
    val notFoundEvent: SingleLiveEvent<Void>
        get() = failureEvent
    val retryEvent: SingleLiveEvent<Void>
        get() = reconnectEvent
    val registrationResultEvent: SingleLiveEvent<Boolean>
        get() = registrationEvent
    val selectedNetwork: WiFiScanInfo?
        get() = selectedNetworkSSID
    /**
     * Stored by setReady and read through isReady, with no other use here.
     */
    private var ready = false
    val isReady: Boolean
        get() = ready

    fun setReady(value: Boolean) {
        ready = value
    }

    /**
     * One-line forwards. setCameraType takes the same 0/2/3 values as selectedHubEtc, and
     * connectToCamera starts the delayed, retrying sync.
     */
    fun setCameraType(cameraType: Int) = setSelectedHubEtc(cameraType)
    fun setDeviceId(deviceId: String?) {
        gdoSerialNumber = deviceId
    }

    fun setSelectedNetwork(network: WiFiScanInfo?) = setSelectedNetworkSSID(network)
    fun loadSelectedHub() = takeSelectedHub()
    fun describeCameraType() = getHubTypeForAnalytics()
    fun saveCameraName(defaultName: String) = saveGeneratedName(defaultName)
    fun sendWifiCredentials(wifiData: WiFiScanInfo, data1: String?, data2: String?) = sendCredentials(wifiData, data1, data2)
    fun connectToCamera() = syncTendCameras(true)
    fun retryDiscover() = setTimeout()
    fun onDiscoverFailure() = setTimeout()
    fun triggerError() = setError()
    fun triggerTimeout() = timeoutEvent.call()
    fun triggerReconnect() = reconnectEvent.call()
    fun stopScan() = stopScanDevices()
    fun addOtherDevice() = finish()
    fun advanceStep() = retry()
    fun registerDevice(deviceId: String, location: String) = save(deviceId, location)
    fun saveDevice(deviceId: String, deviceName: String) = saveName(deviceId, deviceName)
    fun incrementProgress() = setProgress()
    fun unregisterListener() = unRegister()

    /**
     * isSubscriptionCamera is true for modes 2 and 3.
     */
    fun isTendCamera() = selectedHubEtc == TEND_SELECT_HUB
    fun isHawkeyeCamera() = selectedHubEtc == HAWKEYE_SELECT_HUB
    fun isSubscriptionCamera() = isHawkeyeCamera() || isTendCamera()

    /**
     * Mode 1 has no constant, so it falls to the else branch of every mode check. RETRY_COUNT caps
     * pollCount.
     */
    companion object {
        private const val BLE_SELECT_HUB = 0
        private const val RETRY_COUNT = 20
        private const val TEND_SELECT_HUB = 3
        private const val HAWKEYE_SELECT_HUB = 2
    }
}

/** Formats a MAC address as upper-case hex pairs joined by colons, e.g. "aabbccddeeff" -> "AA:BB:CC:DD:EE:FF". */
private fun formatMacAddress(address: String): String =
    address.replace(":", "").uppercase(Locale.US).chunked(2).joinToString(":")
