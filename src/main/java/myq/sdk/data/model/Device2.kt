/*
 * Wraps a device record from the network layer in a subclass chosen per device type and answers UI
 * and control questions from its JSON settings. createFromBase picks the subclass by the numeric
 * signal and resolves the type and family enums by name. It copies the base fields only when the
 * type is recognised, then calls refresh. Most flags read overrideJson through getBooleanSetting
 * or getIntSetting with a default, so a device without overrideJson reports defaults throughout;
 * others read the state object or attributes, which putValue creates on first write. Subclasses
 * override the open members to supply their own state key, names, icons and poll timing.
 */
package myq.sdk.data.model

import android.content.Context
import android.text.TextUtils
import com.veldetro.network.framework.model.deviceservice.Device2 as DeviceBase
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.DoorState
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.method.CommandRequest
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.CameraDevice2
import myq.sdk.data.model.devices.CommercialDoorOperatorDevice
import myq.sdk.data.model.devices.DeviceType2
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.FalconCamera
import myq.sdk.data.model.devices.GarageDoor
import myq.sdk.data.model.devices.GarageDoorBasicDevice
import myq.sdk.data.model.devices.GarageDoorDevice
import myq.sdk.data.model.devices.GateDevice
import myq.sdk.data.model.devices.HasDoorState
import myq.sdk.data.model.devices.HawkEyeCamera
import myq.sdk.data.model.devices.LampDevice
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.VkpCameraDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.internal.api.device.datasource.DeviceDataSource2
import myq.sdk.internal.api.device.datasource.DeviceStateHolder
import myq.sdk.internal.api.device.datasource.PollingPolicy
import myq.sdk.res.SdkResources
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own DeviceDataSource2: getStateHolder hands out dataSource, and getDeviceCommands
 * builds a PollingPolicy from this device.
 */
open class Device2 : DeviceBase(), HasDoorState, DeviceDataSource2 {

    private var deviceName: String? = null

    // DeviceDataSource2 reads the holder that callers set as the device's data source.
    var dataSource: DeviceStateHolder = DeviceStateHolder(null)

    override fun getStateHolder(): DeviceStateHolder = dataSource

    /**
     * Placeholder until createFromBase copies the caller's account id, which it does only for a
     * recognised device type.
     */
    var accountId = "myq_account_id"

    /**
     * Resolved in createFromBase by matching the enum name without regard to case; it stays
     * UNKNOWN when nothing matches, and then no base fields are copied.
     */
    open var deviceType2: DeviceType3 = DeviceType3.UNKNOWN
        protected set

    open var status2: DeviceType2 = DeviceType2.UNKNOWN
        protected set

    /**
     * False when state or its fault-code list is null; true only for a non-empty list.
     */
    val hasActiveFaultCodes: Boolean
        get() = state?.activeFaultCodes?.isEmpty() == false

    /**
     * A missing overrideJson or a missing online key both count as online.
     */
    open val isOnline: Boolean
        get() = overrideJson?.optBoolean("online", true) ?: true

    val isReachableViaNetwork: Boolean
        get() = (DeviceProperties.isGdo(this) || DeviceProperties.isWgdo(this) || DeviceProperties.isVgdo(this)) && !isUnattendedCloseAllowed && MyQTools.accountManager.isProfileInitialized()

    override fun getDeviceCommon(): DoorState = DoorState.UNKNOWN

    override fun getDeviceCommands(): PollingPolicy = PollingPolicy.forDevice(this)

    open val initialState: DoorState
        get() = DoorState.NOT_INITIALIZED

    open val isAvailable: Boolean
        get() = true

    open val isStateUnknown: Boolean
        get() = state2 == DoorState.UNKNOWN

    /**
     * createFromBase gives a WGDO that arrives without a gateway its own serial number here, so
     * such a device also has a unique id.
     */
    val hasUniqueId: Boolean
        get() = !TextUtils.isEmpty(gatewayId)

    /**
     * Compares the raw deviceType string exactly, case included, unlike the enum match used for
     * deviceType2.
     */
    val isBluetoothConnection: Boolean
        get() = "bluetooth" == deviceType

    /**
     * Returns the text stored under last_update when online or under last_status when offline, not
     * a key name; it is empty when that key is absent and null only without overrideJson.
     */
    open val serialNumParamName: String?
        get() {
            val param = if (isOnline) "last_update" else "last_status"
            return overrideJson?.optString(param, "")
        }

    open val isLowBatteryMode: Boolean
        get() = getBooleanSetting("dps_low_battery_mode", false)

    /**
     * Branches are tried top to bottom and the first matching type wins, so a class extending one
     * listed earlier gets that earlier icon; unlisted types fall back to the garage door icon.
     */
    val typeResId: Int
        get() = when (this) {
            is GateDevice -> SdkResources.SdkDrawables.gateTypeResId
            is CommercialDoorOperatorDevice -> SdkResources.SdkDrawables.commercialDoorTypeResId
            is GarageDoorDevice, is GarageDoor -> SdkResources.SdkDrawables.garageDoorTypeResId
            is LampDevice -> SdkResources.SdkDrawables.lampTypeResId
            is LockDevice -> SdkResources.SdkDrawables.lockTypeResId
            is CameraDevice2 -> SdkResources.SdkDrawables.cameraTypeResId
            is HawkEyeCamera, is FalconCamera -> SdkResources.SdkDrawables.hawkEyeOrFalconTypeResId
            is VkpCameraDevice -> SdkResources.SdkDrawables.vkpCameraTypeResId
            is CameraDevice -> SdkResources.SdkDrawables.cameraBasicTypeResId
            else -> SdkResources.SdkDrawables.garageDoorTypeResId
        }

    open val isUpdatePendingOrTimedOut: Boolean
        get() {
            // Read once into a local so the open getter runs a single time for both comparisons.
            val setupStartedName = setupStartedName
            // Example: with mandatory_update_required true and a status matching PENDING this is
            // true; with the flag false it is false whatever the status.
            return isMandatoryUpdateRequired && (setupStartedName == RequestState.TIMEOUT || setupStartedName == RequestState.PENDING)
        }

    open val isUpdateRequested: Boolean
        get() {
            val setupStartedName = setupStartedName
            return isMandatoryUpdateRequired && setupStartedName == RequestState.REQUESTED
        }

    /**
     * Also true for any device whose state has a camera, through isRegistered, even when its type
     * is none of the three openers.
     */
    val isDoorDevice: Boolean
        get() = deviceType2.isType(DeviceType3.GDO, DeviceType3.WGDO, DeviceType3.VGDO) || isRegistered

    val isGarageDoor: Boolean
        get() = deviceType2.isType(DeviceType3.GDO, DeviceType3.WGDO, DeviceType3.VGDO)

    /**
     * A missing state or hasCamera value reads as false.
     */
    val isRegistered: Boolean
        get() = state?.hasCamera ?: false

    // The state is read from the setting named by the subtype, falling back to the fallback state.
    open val state2: DoorState
        get() {
            return DoorState.fromIntValue(getIntSetting(subtypeName, fallbackState.intValue))
        }

    val lastUpdated: Long
        get() = serialNumber2

    val isGdoLockConnected: Boolean
        get() = getBooleanSetting("gdo_lock_connected", false)

    open val fallbackState: DoorState
        get() = DoorState.NOT_INITIALIZED

    open val isMonitorOnlyMode: kotlin.Boolean
        get() = getBooleanSetting("monitor_only_mode", false)

    val hasWorkLightError: kotlin.Boolean
        get() = getBooleanSetting("attached_work_light_error_present", false)

    open val defaultNameRes: Int
        get() = SdkResources.SdkStrings.defaultNameRes

    val brandName: String?
        get() = state?.brandName

    val modelNumber: String?
        get() = state?.modelNumber

    val isSchedulingAllowed: kotlin.Boolean
        get() = getBooleanSetting("is_scheduling_allowed", true)

    /**
     * True only when no mandatory update is flagged, the firmware string equals "1.70" exactly,
     * and the device manager lists no child devices under this serial number; a null firmware
     * version gives false.
     */
    open val needsFirmwareUpdate: kotlin.Boolean
        get() = !isMandatoryUpdateRequired && firmwareVersion == "1.70" && MyQTools.deviceManager.getChildDevices(serialNumber).isEmpty()

    val isUnattendedCloseAllowed: kotlin.Boolean
        get() = getBooleanSetting("is_unattended_close_allowed", true)

    open val isDoorSensor: kotlin.Boolean
        get() = false

    override fun getId(): String = label

    /**
     * The numeric device type id (the base's signal field), the one createFromBase picks the
     * subclass by: 2 garage door, 3 lamp, 5 gate, 7 virtual GDO, 9 CDO, 17 Wi-Fi GDO, 18 lock, ...
     */
    val typeId: Int
        get() = signal

    // The cloud addresses a device by its label, which the device list fills from serial_number.
    val deviceId: String
        get() = label

    // Set while the cached copy waits for a fresh one; a merge that takes the device clears it.
    var isStale: Boolean = false

    // The settings key holding the state code; subclasses name their own.
    open val subtypeName: String
        get() = getDoorStateKey()

    /**
     * Null when state is missing, which makes needsFirmwareUpdate false.
     */
    val firmwareVersion: String?
        get() = state?.firmwareVersion

    val isCamera: kotlin.Boolean
        get() = deviceType2.isType(DeviceType3.CAMERA_HAWKEYE, DeviceType3.CAMERA_FALCON)

    /**
     * Blocked when any one of the five conditions holds; with no overrideJson the first four
     * setting-based checks all pass, so only isStateUnknown can block it.
     */
    val isControlBlocked: kotlin.Boolean
        get() = !isUnattendedCloseAllowed || isMonitorOnlyMode || !isAvailable || hasWorkLightError || isStateUnknown

    open val isMandatoryUpdateRequired: Boolean
        get() = getBooleanSetting("mandatory_update_required", false)

    open val setupStartedName: RequestState
        get() {
            // optString gives an empty string for a missing key; a status matching no RequestState
            // type yields NOT_REQUIRED.
            return overrideJson?.optString("mandatory_update_status").let { status ->
                RequestState.values().firstOrNull { it.type == status } ?: RequestState.NOT_REQUIRED
            }
        }

    /**
     * Parses the text from serialNumParamName as an ISO timestamp and returns 0 when overrideJson
     * is missing or that text is empty; formatLastSeen then gives an empty string for such a
     * device.
     */
    val serialNumber2: Long
        get() {
            overrideJson?.let {
                serialNumParamName?.let { param ->
                    if (param.isNotEmpty()) {
                        return MyQUtils.parseIsoTimestamp(param)
                    }
                }
            }
            return 0
        }

    val isHawkeye: kotlin.Boolean
        get() = deviceType2 == DeviceType3.CAMERA_HAWKEYE

    val isFalcon: kotlin.Boolean
        get() = deviceType2 == DeviceType3.CAMERA_FALCON

    val isCameraVkp: kotlin.Boolean
        get() = deviceType2 == DeviceType3.CAMERA_VKP

    val isBluetoothCamera: Boolean
        get() = deviceType2 == DeviceType3.CAMERA_BLUETOOTH

    open val hasPendingCommand: kotlin.Boolean
        get() = false

    /**
     * The default ignores all three arguments and returns the same resource id; subclasses may
     * override it.
     */
    open fun getPollInterval(deviceState: DoorState, lastUpdatedMillis: Long, developerMode: Boolean): Int =
            SdkResources.SdkStrings.pollIntervalRes

    /**
     * The device's own name, or its type where it has none.
     */
    open fun getDisplayName(context: Context): String = getDisplayTitle(context).ifEmpty { getDescription(context) }

    // The device's type (Garage Door, Hub, ...); each device class names its own.
    open fun getDescription(context: Context): String = ""

    /**
     * A null name gives an empty string, which getDisplayName then replaces with getDescription.
     */
    open fun getDisplayTitle(context: Context?): String = name ?: ""

    open fun getTypeResIdForMode(mode: Boolean): Int = typeResId

    /**
     * The default ignores the state and developer flag and shows only how long ago
     * lastUpdatedMillis was.
     */
    open fun getStatusText(deviceState: DoorState, lastUpdatedMillis: Long, developerMode: Boolean, context: Context): String =
        formatLastSeen(lastUpdatedMillis, context)

    open fun setUpServices(listener: DeviceListener?, deviceServices: CommandRequest) {}

    open fun refresh() {}

    /**
     * The Value stored under [key] by [putValue]/[putTimestamped], or [defaultValue] when the key
     * or its Value is missing.
     */
    fun getValue(key: String, defaultValue: String?): String? {
        // Missing attributes, a missing key or a non-object entry all return defaultValue.
        val entry = attributes?.optJSONObject(key) ?: return defaultValue
        // A JSON null Value also falls back to defaultValue; otherwise getString returns the
        // stored value, coerced to text if needed.
        return if (entry.has("Value") && !entry.isNull("Value")) entry.getString("Value") else defaultValue
    }

    fun putTimestamped(key: String, value: String?) {
        // Stamps the entry with the current epoch time in milliseconds, written as text.
        putValue(key, value, System.currentTimeMillis().toString())
    }

    /**
     * Each call replaces the whole entry for key. Example: putValue("a", "1", "5") stores
     * {"Value":"1","UpdatedTime":"5"} under "a", and getValue("a", null) then returns "1".
     */
    fun putValue(key: String, value: String?, timestamp: String?) {
        // attributes is created on first write, so later reads through getValue find it.
        if (attributes == null) {
            attributes = JSONObject()
        }
        try {
            attributes?.put(key, JSONObject().apply {
                // JSONObject.put with a null value stores no Value, so getValue then returns its
                // default for this key.
                put("Value", value)
                put("UpdatedTime", timestamp)
            })
        } catch (e: JSONException) {
            Logger.errorObject(this, "JSON failed $e")
        }
    }

    /**
     * lastUpdatedMillis is a past epoch time. With now minus 90000 the age is 90 s and the text is
     * formatDuration(90), one minute. Zero, negative, future or sub-second inputs give an empty
     * string.
     */
    fun formatLastSeen(lastUpdatedMillis: Long, context: Context): String =
            StringBuilder().also { s ->
                if (lastUpdatedMillis > 0) {
                    // Integer division truncates, so an age under one second becomes 0 and nothing
                    // is appended.
                    val lastSeen = (System.currentTimeMillis() - lastUpdatedMillis) / 1000
                    if (lastSeen > 0) s.append(formatDuration(lastSeen, context))
                }
            }.toString()

    /**
     * Shows only the largest whole unit, truncated. Example: 5399 s gives minutes 89, hours 1 and
     * days 0, so the hours branch prints 1 with the singular hour unit; 172800 s prints 2 with the
     * plural day unit.
     */
    open fun formatDuration(timeSeconds: Long, context: Context): String {
        // All three units come from the same total, not as remainders, which is why only the
        // largest non-zero one is shown.
        val minutes = timeSeconds / 60
        val hours = timeSeconds / 3600
        val days = timeSeconds / 86400
        val formatRes = SdkResources.SdkStrings.countFormat

        return StringBuilder().also { str ->
            if (days > 0) {
                if (days == 1L) {
                    str.append(context.getString(formatRes, days.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.dayUnitSingular))
                } else {
                    str.append(context.getString(formatRes, days.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.dayUnitPlural))
                }
            } else if (hours > 0) {
                if (hours == 1L) {
                    str.append(context.getString(formatRes, hours.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.hourUnitSingular))
                } else {
                    str.append(context.getString(formatRes, hours.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.hourUnitPlural))
                }
            } else if (minutes > 0) {
                if (minutes == 1L) {
                    str.append(context.getString(formatRes, minutes.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.minuteUnitSingular))
                } else {
                    str.append(context.getString(formatRes, minutes.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.minuteUnitPlural))
                }
            } else {
                // 0 seconds lands here and uses the plural unit, since only exactly 1 takes the
                // singular.
                if (timeSeconds == 1L) {
                    str.append(context.getString(formatRes, timeSeconds.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.secondUnitSingular))
                } else {
                    str.append(context.getString(formatRes, timeSeconds.toInt()))
                            .append(" ")
                            .append(context.getString(SdkResources.SdkStrings.secondUnitPlural))
                }
            }
        }.toString()
    }

    /**
     * A missing overrideJson or a missing key gives defVal, so every flag built on this has a
     * value before any settings arrive.
     */
    fun getBooleanSetting(key: String, defVal: Boolean): Boolean = overrideJson?.optBoolean(key, defVal) ?: defVal

    // Flags the cloud sets on devices the lists leave out (DeviceTypes.canShowDevice)
    fun isHidden(): Boolean = getBooleanSetting("is_hidden", false)

    fun isVirtual(): Boolean = getBooleanSetting("is_virtual", false)

    fun isDisabled(): Boolean = getBooleanSetting("is_disabled", false)

    /**
     * Same fallback rule as getBooleanSetting; state2 relies on it to turn the stored code into a
     * DoorState.
     */
    fun getIntSetting(key: String, defVal: Int): Int = overrideJson?.optInt(key, defVal) ?: defVal

    protected fun setDeviceName(newDeviceName: String?) {
        deviceName = newDeviceName
    }

    /**
     * Writes into overrideJson, so isMonitorOnlyMode and isControlBlocked see the new value at
     * once. It does nothing when overrideJson is null, and any failure from put is rethrown as an
     * IllegalStateException.
     */
    fun setMonitorOnlyMode(monitorOnly: kotlin.Boolean) {
        try {
            overrideJson?.put("monitor_only_mode", monitorOnly)
        } catch (e: Exception) {
            throw IllegalStateException("monitor mode failed")
        }
    }

    override fun toString(): String {
        // Uses the application context; an empty title falls back to the deviceType2 name.
        val title = getDisplayTitle(MyQTools.application)
        return if (title.isEmpty()) deviceType2.toString() else title
    }

    /**
     * Passed to setUpServices, whose default ignores it: one call reports a state change with its
     * text, the other a command outcome.
     */
    interface DeviceListener {
        fun onStateChanged(isSet: kotlin.Boolean, stateText: String)
        fun onCommandResult(result: Communication.ApiResult?)
    }

    companion object {
        @JvmStatic
        fun createFromBase(deviceBase: DeviceBase, accountId: kotlin.String): Device2 {
            val newDevice: Device2
            // Each listed signal value maps to one subclass, and 1 and 15 both give
            // EthernetGateway. Any other value is logged and gets a plain Device2.
            newDevice = when (deviceBase.signal) {
                1, 15 -> EthernetGateway()
                2 -> GarageDoor()
                3 -> LampDevice()
                5 -> GateDevice()
                7 -> GarageDoorDevice()
                9 -> CommercialDoorOperatorDevice()
                17 -> GarageDoorBasicDevice()
                18 -> LockDevice()
                19 -> CameraDevice2()
                20 -> CameraDevice()
                21 -> HawkEyeCamera()
                22 -> FalconCamera()
                23 -> VkpCameraDevice()
                else -> {
                    Logger.errorMessage("Unexpected deviceType")
                    Device2()
                }
            }

            newDevice.deviceType2 = deviceBase.deviceType.let { deviceType ->
                DeviceType3.values().find { expectedType ->
                    expectedType.toString().equals(deviceType, ignoreCase = true)
                }
            } ?: DeviceType3.UNKNOWN

            // A null family is compared as an empty string; no match leaves UNKNOWN.
            newDevice.status2 = deviceBase.deviceFamily.let { deviceFamily ->
                DeviceType2.values().find { expectedType ->
                    expectedType.toString().equals(deviceFamily ?: "", ignoreCase = true)
                }
            } ?: DeviceType2.UNKNOWN

            // For an UNKNOWN type none of the base fields are copied, so the returned device keeps
            // its default label, name, settings and state, and accountId stays the placeholder.
            if (newDevice.deviceType2 != DeviceType3.UNKNOWN) {
                newDevice.accountId = accountId
                newDevice.signal = deviceBase.signal
                newDevice.deviceType = deviceBase.deviceType
                newDevice.label = deviceBase.label
                newDevice.serialNumber = deviceBase.serialNumber
                newDevice.devicePlatform = deviceBase.devicePlatform
                newDevice.name = deviceBase.name
                newDevice.pending = deviceBase.pending
                // A Wi-Fi opener listed without a hub is its own gateway.
                newDevice.gatewayId = deviceBase.gatewayId?.ifEmpty { null }
                    ?: deviceBase.serialNumber.takeIf { newDevice.deviceType2 == DeviceType3.WGDO }
                newDevice.overrideJson = deviceBase.overrideJson
                newDevice.state = deviceBase.state
                newDevice.createdDate = deviceBase.createdDate
                // refresh runs after settings, state and gatewayId are set but before extraInfo,
                // so an override of refresh still sees the default extraInfo.
                newDevice.refresh()
                newDevice.extraInfo = deviceBase.extraInfo
            }

            return newDevice
        }

        fun findByName(deviceName: String): Device2? = MyQTools.deviceManager.findDeviceByName(deviceName)

        fun findByBroadcastId(broadcastId: String): Device2? = MyQTools.deviceManager.findDeviceByName(broadcastId)

        @JvmStatic
        fun findById(deviceId: String?): Device2? = findInManager(MyQTools.deviceManager, deviceId)

        /**
         * Lets callers search a given manager; findById passes the shared one from MyQTools.
         */
        fun findInManager(deviceManager: DeviceManager, deviceId: String?): Device2? = deviceManager.findDevice(deviceId)

        /**
         * Looks the serial number up through the manager's findDeviceByUuid.
         */
        fun findBySerial(serialNumber: String): Device2? = MyQTools.deviceManager.findDeviceByUuid(serialNumber)

        /**
         * Every type except CAMERA_TEND counts as supported, UNKNOWN included.
         */
        @JvmStatic
        fun isSupportedType(deviceType: DeviceType3): kotlin.Boolean = deviceType != DeviceType3.CAMERA_TEND
    }
}
