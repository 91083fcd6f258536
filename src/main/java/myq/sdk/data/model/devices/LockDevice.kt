/*
 * Lock device model that takes its lock state from server attributes when connectable and from the
 * Bluetooth device manager otherwise. refresh copies the current attributes into read-only fields,
 * and state2 feeds the status, icon, default name and toggle logic. setUpServices asks the lock
 * service helper to move to the opposite of the current state and reports the outcome to the
 * listener through reportStateResult. The error helpers share one order of checks: remote error
 * first, then Bluetooth failure states, then low battery.
 */
package myq.sdk.data.model.devices

import android.content.Context
import com.veldetro.network.framework.model.deviceservice.DeviceAttributes
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.communication.method.CommandRequest
import myq.sdk.data.model.Device2.DeviceListener
import myq.sdk.res.SR

class LockDevice : BluetoothDevice2() {

    /**
     * Only refresh() fills these fields. Each keeps its previous value when state is null, and
     * string fields fall back to empty when the attribute is null.
     */
    private var buttonType: String = ""
    var broadcastId: String = ""
        private set

    var hasRemoteControl = false
        private set

    var label2: String = ""
        private set
    var deviceKey2: String = ""
        private set

    var commandStatus: String = ""
        private set

    var queryStateName: String = ""
        private set

    var deviceType4: String = ""
        private set

    private var remoteLockable = false

    var manufacturer: String = ""
        private set

    var ownerId: String = ""
        private set

    var printedSerialNumber: String = ""
        private set

    var hasSchedule = false
        private set

    var hasSensor = false
        private set

    /**
     * Stays null until refresh has copied an attribute into it.
     */
    var batteryLevel: Int? = null
        private set

    var hasTimer = false
        private set

    companion object

    /**
     * Falls back to the SUCCESS text when state, its commandExecution or its status is null.
     */
    private fun fetchCommandStatus(): String {

        return state?.commandExecution?.status ?: CommandStatus.SUCCESS.toString()
    }

    /**
     * LOCKED and UNLOCKED map to fixed text and other states use their own toString. The result is
     * only used for the debug log.
     */
    private fun stateName(state: DoorState): String {
        return when (state) {
            DoorState.LOCKED -> {
                "LOCKED"
            }
            DoorState.UNLOCKED -> {
                "UNLOCKED"
            }
            else -> {
                "$state"
            }
        }

    }

    /**
     * A failed send always reports false. A sent command reports true when connectable; otherwise
     * the lock is actuated locally over Bluetooth and its result is reported. The message
     * passed on is always empty.
     */
    private fun reportStateResult(
        isCommandSend: Boolean,
        state: DoorState,
        connectable: Boolean,
        deviceListener: DeviceListener?
    ) {
        // When connectable, || short-circuits, so actuateDevice is not called and true is
        // reported. Only a non-connectable lock is actuated over Bluetooth, and that result is
        // reported instead.
        if (isCommandSend) {
            val isStateChangeAllowed =
                connectable || MyQTools.bluetoothDeviceManager.actuateDevice(
                    this,
                    state
                )
            deviceListener?.onStateChanged(isStateChangeAllowed, "")
        } else {
            deviceListener?.onStateChanged(false, "")
        }
    }

    /**
     * Uses state2, so it follows the same choice between server and Bluetooth as the rest of the
     * class.
     */
    private fun isStableState(): Boolean {
        val state = state2
        return state == DoorState.LOCKED || state == DoorState.UNLOCKED
    }

    /**
     * Command name of the current execution, or "unknown" when state or its execution is absent.
     */
    private val queryState: String
        get() {
            return state?.commandExecution?.command ?: QueryState.UNKNOWN.toString()
        }

    override val isOnline: Boolean
        get() = if (hasUniqueId) {
            super.isOnline
        } else { // devices without a unique id are always reported online
            true
        }

    /**
     * The target is initialState, the opposite of the current state. Locking goes through
     * setRemoteAccess and unlocking through setRemoteEnabled. Both callbacks call isConnectable()
     * again when the result arrives instead of reusing the value from send time. errorMessage is
     * not passed on.
     */
    override fun setUpServices(deviceListener: DeviceListener?, deviceServices: CommandRequest) {
        // Captured once, so the callbacks report the state that was requested even if state2
        // changes before they run.
        val mDesiredState = initialState
        when (mDesiredState) {
            DoorState.LOCKED -> {
                MyQTools.lockServiceHelper.setRemoteAccess(
                    deviceId,
                    isConnectable(),
                    object : DeviceLockApi.ActionCallback {
                        override fun onResult(isCommandSend: Boolean, errorMessage: String?) {
                            reportStateResult(
                                isCommandSend,
                                mDesiredState,
                                isConnectable(),
                                deviceListener
                            )
                        }
                    })
            }
            DoorState.UNLOCKED -> {
                MyQTools.lockServiceHelper.setRemoteEnabled(
                    deviceId,
                    isConnectable(),
                    object : DeviceLockApi.ActionCallback {
                        override fun onResult(isCommandSend: Boolean, errorMessage: String?) {
                            reportStateResult(
                                isCommandSend,
                                mDesiredState,
                                isConnectable(),
                                deviceListener
                            )
                        }
                    })
            }
            else -> {
                reportStateResult(false, mDesiredState, isConnectable(), deviceListener)
            }
        }
        // Logged right after the request is issued and before any callback result, so the first
        // value is state2 at send time.
        Logger.debugMessage("mInitialState " + stateName(state2) + "mDesiredState=" + stateName(mDesiredState))
    }

    /**
     * Unknown only when state2 is neither LOCKED nor UNLOCKED and isBluetoothActiveState rejects
     * it.
     */
    override val isStateUnknown: Boolean
        get() = !isStableState() && !isBluetoothActiveState(state2)

    /**
     * Gives the state a toggle moves to: LOCKED becomes UNLOCKED, and every other state, including
     * UNKNOWN or a Bluetooth error, becomes LOCKED.
     */
    override val initialState: DoorState
        get() = if (state2 == DoorState.LOCKED) {
            DoorState.UNLOCKED
        } else {
            DoorState.LOCKED
        }

    /**
     * The parent refresh runs first so that state holds the latest data. The method returns early,
     * leaving all fields unchanged, when there are no attributes.
     */
    override fun refresh() {
        super.refresh()
        val attributes: DeviceAttributes = state ?: return
        buttonType = attributes.buttonType ?: ""
        deviceKey2 = attributes.accessKey ?: ""
        setDeviceName(attributes.firmwareVersion)
        label2 = attributes.lockedDirection ?: ""
        commandStatus = fetchCommandStatus()
        queryStateName = queryState
        remoteLockable = attributes.isLockLowBattery
        deviceType4 = attributes.batteryPercentage ?: ""
        hasRemoteControl = attributes.isFirmwareAvailable
        manufacturer = attributes.lockType ?: ""
        ownerId = attributes.lockModel ?: ""
        printedSerialNumber = attributes.printedSerialNumber ?: ""
        broadcastId = attributes.broadcastId ?: ""
        hasSchedule = attributes.allowPinCode
        hasSensor = attributes.autoRelockEnabled
        batteryLevel = attributes.autoRelockTime
        hasTimer = attributes.allowAutoRelock
    }

    /**
     * A pending command takes priority. Otherwise the result comes from getBluetoothStatusRes for
     * the given state.
     */
    override fun getPollInterval(deviceState: DoorState, time: Long, flag: Boolean): Int {
        return if (hasPendingCommand) {
            SR.string.Pending
        } else getBluetoothStatusRes(deviceState)
    }

    /**
     * Follows initialState: the Lock string when state2 is not LOCKED, and Unlock when it is.
     */
    override val defaultNameRes: Int
        get() = if (initialState === DoorState.LOCKED) {
            SR.string.Lock
        } else SR.string.Unlock

    /**
     * When connectable, starts from the parent's state2 and replaces it only when lockState parses
     * to LOCKED or UNLOCKED. Any other value keeps the parent's state. When not connectable, the
     * Bluetooth manager's state for broadcastId is used outright.
     */
    override val state2: DoorState
        get() {
        var state: DoorState = super.state2
        if (isConnectable()) {
            if (this.state != null) {
                val rawState: DoorState = DoorState.fromStringValue(this.state?.lockState)
                when (rawState) {
                    DoorState.LOCKED, DoorState.UNLOCKED -> state = rawState
                    else -> {}
                }
            }
        } else {
            // broadcastId stays empty until refresh has run with attributes.
            state = MyQTools.bluetoothDeviceManager.getDeviceState(broadcastId)
        }
        return state
    }

    override fun getDescription(context: Context): String {
        return context.getString(SR.string.Lock)
    }

    override val fallbackState: DoorState
        get() = DoorState.UNKNOWN

    /**
     * Only the two stable states are mapped here; every other state uses the parent's mapping.
     */
    override fun getBluetoothStatusRes(deviceState: DoorState): Int {
        return when (deviceState) {
            DoorState.LOCKED -> SR.string.Locked
            DoorState.UNLOCKED -> SR.string.Unlocked
            else -> super.getBluetoothStatusRes(deviceState)
        }
    }

    /**
     * UNKNOWN gets its own icon, while other non-lock states defer to the parent's icon.
     */
    override fun getTypeResIdForMode(flag: Boolean): Int {
        val doorstate: DoorState = state2
        return when (doorstate) {
            DoorState.LOCKED -> SR.drawable.ic_lock_locked
            DoorState.UNLOCKED -> SR.drawable.ic_lock_unlocked
            DoorState.UNKNOWN -> SR.drawable.ic_lock_unknown
            else -> super.getTypeResIdForMode(flag)
        }
    }

    /**
     * Unlike state2, it takes the parsed lockState as it is, with no fallback to the parent's
     * value when the lock is connectable.
     */
    override fun getDeviceCommon(): DoorState {
        val state: DoorState
        if (isConnectable()) {
            state = DoorState.fromStringValue(this.state?.lockState)
        } else {
            state = MyQTools.bluetoothDeviceManager.getDeviceState(broadcastId)
        }
        return state
    }

    override val subtypeName: String
        get() = "lockstate"

    override fun getStatusText(
        deviceState: DoorState,
        time: Long,
        flag: Boolean,
        context: Context
    ): String {
        return ""
    }

    /**
     * Follows remoteLockable, which refresh copies from isLockLowBattery.
     */
    override val isLowBatteryMode: Boolean
        get() = remoteLockable

    /**
     * Compares the tag with the localized hub connection error text. Any other value, including
     * null, gives 0.
     */
    fun getErrorCodeForTag(context: Context, tag: String?): Int {
        val error = context.getString(SR.string.HubConnectionError)
        return if (error == tag) {
            SR.integer.HubConnectionErrorCode
        } else 0
    }

    /**
     * With a remote error, a stable state yields the hub connection text and any other state the
     * offline text. Otherwise Bluetooth failure states and UNKNOWN map to their messages. Any
     * remaining state gives the low battery text, or an empty string. id only serves to look up
     * the text.
     */
    fun getStatusMessage(
        context: Context,
        state: DoorState
    ): String {
        var id = 0
        var text = ""
        if (isRemoteError) {
            id = if (isStableState()) SR.string.HubConnectionError else SR.string.Offline
            text = context.getString(id)
        } else {
            when (state) {
                DoorState.UNKNOWN, DoorState.BLUETOOTH_SCAN_TIMEOUT, DoorState.BLUETOOTH_CONNECT_FAILURE,
                DoorState.BLUETOOTH_DISCONNECTED -> {
                    id = SR.string.BluetoothOutOfRange
                    text = context.getString(id)
                }
                DoorState.BLUETOOTH_NOT_SUPPORTED -> {
                    id = SR.string.BluetoothNotSupported
                    text = context.getString(id)
                }
                DoorState.BLUETOOTH_LOCATION_NOT_ENABLED -> {
                    id = SR.string.LocationOff
                    text = context.getString(id)
                }
                DoorState.BLUETOOTH_OFF -> {
                    id = SR.string.BluetoothOff
                    text = context.getString(id)
                }
                else -> {
                    text = if (isLowBatteryMode) {
                        id = SR.string.LowBattery
                        context.getString(id)
                    } else {
                        ""
                    }
                }
            }
        }
        return text
    }

    /**
     * Follows the same order as getStatusMessage but returns tag strings. The remote-error branch
     * chooses by isOnline rather than isStableState. For example, a device with a unique id that
     * is not connectable but is online gives "lock_hub_connection_error_failed".
     */
    fun getErrorTag(state: DoorState): String {
        return if (isRemoteError) {
            if (isOnline) "lock_hub_connection_error_failed" else "lock_hub_offline_error_tag"
        } else {
            when (state) {
                DoorState.UNKNOWN, DoorState.BLUETOOTH_SCAN_TIMEOUT, DoorState.BLUETOOTH_CONNECT_FAILURE,
                DoorState.BLUETOOTH_DISCONNECTED -> "bluetooth_out_of_range_error_tag"
                DoorState.BLUETOOTH_NOT_SUPPORTED -> "bluetooth_not_supported_tag"
                DoorState.BLUETOOTH_LOCATION_NOT_ENABLED -> "location_off_error_tag"
                DoorState.BLUETOOTH_OFF -> "bluetooth_off_error_tag"
                else -> if (isLowBatteryMode) {
                    "lock_low_battery_error_tag"
                } else ""
            }
        }
    }

    /**
     * Reads the Bluetooth manager directly, whatever the connectability. It can therefore differ
     * from isStateUnknown, which uses state2.
     */
    fun isStateNotRecognized(): Boolean {
        val state = MyQTools.bluetoothDeviceManager.getDeviceState(broadcastId)
        return if (state == DoorState.LOCKED || state == DoorState.UNLOCKED) {
            false
        } else !isBluetoothActiveState(state)
    }

    /**
     * True for any remote error, for UNKNOWN and for every listed Bluetooth failure state;
     * otherwise it follows isLowBatteryMode.
     */
    fun isStateDisplayable(state: DoorState): Boolean {
        return if (isRemoteError) {
            true
        } else when (state) {
            DoorState.UNKNOWN, DoorState.BLUETOOTH_NOT_SUPPORTED, DoorState.BLUETOOTH_LOCATION_NOT_ENABLED,
            DoorState.BLUETOOTH_OFF, DoorState.BLUETOOTH_SCAN_TIMEOUT,
            DoorState.BLUETOOTH_CONNECT_FAILURE,
            DoorState.BLUETOOTH_DISCONNECTED -> {
                true
            }
            else -> {
                isLowBatteryMode
            }
        }
    }

    /**
     * Needs a unique id as well as a lost connection, so devices without an id never report a
     * remote error.
     */
    val isRemoteError: Boolean
        get() = hasUniqueId && !isConnectable()

    /**
     * toString returns the lowercase value, which queryState uses as its fallback text.
     */
    enum class QueryState(val value: String) {
        UNKNOWN("unknown"), GET_STATE("getstate");

        override fun toString(): String {
            return value
        }

    }

    /**
     * toString returns the raw value, which fetchCommandStatus uses as its fallback.
     */
    enum class CommandStatus(val value: String) {
        UNKNOWN("UNKNOWN"), PENDING("PENDING"), ERROR("ERROR"), SUCCESS("SUCCESS");

        override fun toString(): String {
            return value
        }
    }
}
