package myq.sdk.common.misc.communication.common.api.devices

import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand
import com.veldetro.network.framework.model.lockservice.CreatePin
import com.veldetro.network.framework.model.lockservice.FirmwareInfo
import com.veldetro.network.framework.model.lockservice.LockList
import com.veldetro.network.framework.model.lockservice.LockMessage
import com.veldetro.network.framework.model.lockservice.Pin
import com.veldetro.network.framework.model.lockservice.PinList
import com.veldetro.network.framework.model.lockservice.TimerToLock
import com.veldetro.network.framework.model.lockservice.UpdatePin
import myq.sdk.data.model.devices.DeviceCodes

/**
 * The lock requests of the selected account. Each request names the lock by its serial number and
 * reports once through its callback: true with the server's text, or false with the error text.
 */
interface DeviceLockApi {

    fun setRemoteEnabled(serialNumber: String, remoteEnabled: Boolean, callback: ActionCallback?)

    fun getLockState(serialNumber: String, remoteAccess: Boolean, code: String, callback: LockNotifyCallback?)

    fun updateLock(params: UpdateLockParams, callback: AuthCallback?)

    fun fetchLockDetails(serialNumber: String, lockType: String, callback: LockStateCallback)

    fun removeLockPin(serialNumber: String, callback: RemoveCallback?)

    fun addLock(params: AddLockParams, callback: RegisterCallback?)

    fun getLockStatus(serialNumber: String, callback: PinCallback?)

    fun setRemoteAccess(serialNumber: String, remoteAccess: Boolean, callback: ActionCallback?)

    fun getLockSettings(serialNumber: String, callback: LockSettingsCallback?)

    fun deleteLockPin(serialNumber: String, pinId: String, force: Boolean, callback: UpdateCallback)

    fun notifyFirmwareUpdateComplete(params: LockFirmwareUpdateCompleteParams, callback: RenameCallback?)

    fun renameLock(serialNumber: String, name: String?, callback: PinCallback?)

    fun deleteLockPins(pinIds: Array<String>, serialNumber: String, callback: PinCreatedCallback?)

    fun getLockFirmwareUpdate(serialNumber: String, callback: ResultCallback?)

    fun createLockPin(params: CreateLockPinParams, callback: LockStatusCallback)

    fun sendEncryptedCommand(serialNumber: String, command: EncryptedCommand, callback: StatusCodeCallback?)

    fun startLockFirmwareUpdate(serialNumber: String, callback: FirmwareCallback)

    fun updateTimerToLock(serialNumber: String, force: Boolean, timer: TimerToLock, callback: ResetCallback)

    fun getLockRemoteState(serialNumber: String, writeNonce: String, callback: LockInfoCallback?)

    fun pairLockHub(params: PairLockHubParams, callback: BindCallback?)

    fun updateLockPin(params: UpdateLockPinParams, callback: LockStatusUpdateCallback)

    fun syncLockPins(serialNumber: String, force: Boolean, callback: TokenCallback)

    data class UpdateLockParams(
        val serialNumber: String,
        val name: String,
        val type: DeviceCodes.LockDirection,
        val requestRemote: Boolean
    )

    data class AddLockParams(val serialNumber: String, val name: String, val firmwareVersion: String)

    data class LockFirmwareUpdateCompleteParams(
        val serialNumber: String,
        val isSuccess: Boolean,
        val failureReason: String
    )

    data class CreateLockPinParams(val serialNumber: String, val requestRemote: Boolean, val pinToCreate: CreatePin)

    data class PairLockHubParams(val gatewayId: String, val serialNumber: String)

    data class UpdateLockPinParams(
        val serialNumber: String,
        val pinId: String,
        val requestRemote: Boolean,
        val pinToUpdate: UpdatePin
    )

    interface ActionCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface LockNotifyCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface AuthCallback {
        fun onResult(success: Boolean, requestId: String?)
    }

    interface LockStateCallback {
        fun onResult(success: Boolean, pin: Pin?, code: Int)
    }

    interface RemoveCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface RegisterCallback {
        fun onResult(success: Boolean, requestId: String?)
    }

    interface PinCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface LockSettingsCallback {
        fun onResult(success: Boolean, location: FirmwareInfo?, responseCode: Int)
    }

    interface UpdateCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface RenameCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface PinCreatedCallback {
        fun onResult(locks: LockList?, message: String?)
    }

    interface ResultCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface LockStatusCallback {
        fun onResult(success: Boolean, pin: Pin?, message: String?)
    }

    interface StatusCodeCallback {
        fun onResult(success: Boolean, statusCode: Int?)
    }

    interface FirmwareCallback {
        fun onResult(success: Boolean, pins: PinList?, message: String?)
    }

    interface ResetCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface LockInfoCallback {
        fun onResult(success: Boolean, message: LockMessage?)
    }

    interface BindCallback {
        fun onResult(success: Boolean, message: String?)
    }

    interface LockStatusUpdateCallback {
        fun onResult(success: Boolean, pin: Pin?, message: String?)
    }

    interface TokenCallback {
        fun onResult(success: Boolean, message: String?)
    }
}
