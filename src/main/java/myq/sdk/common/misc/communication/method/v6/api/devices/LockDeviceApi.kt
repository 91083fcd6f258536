package myq.sdk.common.misc.communication.method.v6.api.devices

import com.veldetro.network.framework.model.lockservice.AutoRelockTimer
import com.veldetro.network.framework.model.lockservice.FirmwareInfo
import com.veldetro.network.framework.model.lockservice.LockList
import com.veldetro.network.framework.model.lockservice.LockMessage
import com.veldetro.network.framework.model.lockservice.Pin
import com.veldetro.network.framework.model.lockservice.PinList
import com.veldetro.network.framework.model.v6.devices.lock.AddLockV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.CreateLockPinV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.LockFirmwareUpdateCompleteV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.PairLockHubV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.PostLockMessageV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockPinV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockV6RequestDto
import myq.sdk.external.api.model.ApiResult

/**
 * Every method answers through its callback. The first ApiResult type argument carries the
 * error-side payload and the second the success-side payload, as the paired Error and Success
 * classes below show.
 */
interface LockDeviceApi {

    fun updateLockSchedule(
        deviceSn: String,
        typeUrl: String,
        isWeekDayDefined: Boolean,
        autoRelockTimer: AutoRelockTimer,
        callback: (result: ApiResult<String, Unit>) -> Unit
    )

    fun createLockPin(
        deviceSn: String,
        typeUrl: String,
        includeId: Boolean,
        pin: CreateLockPinV6RequestDto,
        callback: (result: ApiResult<CreateLockPinError, CreateLockPinSuccess>) -> Unit
    )

    fun getLockFirmwareLocation(
        deviceSn: String,
        typeUrl: String,
        callback: (result: ApiResult<LockFirmwareLocationRequestError, LockFirmwareLocationRequestComplete>) -> Unit
    )

    fun setLockOptions(
        deviceSn: String,
        typeUrl: String,
        isEmpty: Boolean,
        callback: (result: ApiResult<String, Unit>) -> Unit
    )

    fun addLock(
        deviceSn: String,
        lock: AddLockV6RequestDto,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun setLockSecurity(
        deviceSn: String,
        typeUrl: String,
        enabled: Boolean,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    /**
     * Both the error and success sides report an Int here, not a String or a DTO.
     */
    fun postLockMessage(
        deviceSn: String,
        typeUrl: String,
        pair: PostLockMessageV6RequestDto,
        callback: (result: ApiResult<Int, Int>) -> Unit
    )

    fun boltCalibratStart(
        deviceSn: String,
        typeUrl: String,
        isLockBolted: Boolean,
        attestation: String,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun setLockPinAccess(
        deviceSn: String,
        typeUrl: String,
        access: LockFirmwareUpdateCompleteV6RequestDto,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun getLockDetails(
        deviceSn: String,
        typeUrl: String,
        lockId: String,
        callback: (result: ApiResult<String, LockMessage>) -> Unit
    )

    fun getLockFirmware(
        deviceSn: String,
        typeUrl: String,
        lockId: String,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    /**
     * Unlike the other calls, this takes no device serial or type URL; it looks up locks by a list
     * of customer ids and a user name.
     */
    fun lookupLocks(
        tag: String,
        customerId: List<String>,
        userName: String,
        callback: (result: ApiResult<String, LocksLookupComplete>) -> Unit
    )

    fun setLockAutoLock(
        deviceSn: String,
        typeUrl: String,
        serialNumber: String,
        enabled: Boolean,
        callback: (result: ApiResult<String, Unit>) -> Unit
    )

    fun changeLockPinCode(
        deviceSn: String,
        typeUrl: String,
        oldPinId: String,
        includePinNumber: Boolean,
        pinId: UpdateLockPinV6RequestDto,
        callback: (result: ApiResult<UpdateLockPinError, UpdateLockPinSuccess>) -> Unit
    )

    fun setLockTimes(
        deviceSn: String,
        typeUrl: String,
        isEmpty: Boolean,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun removeLockPin(
        deviceSn: String,
        typeUrl: String,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun sendLockCommand(
        deviceSn: String,
        startSequence: String,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    /**
     * Unlike the other calls, this is addressed by account id and device id rather than by serial
     * and type URL.
     */
    fun getLockPinCode(
        accountId: String,
        deviceId: String,
        pinId: String,
        callback: (result: ApiResult<GetLockPinError, GetLockPinSuccess>) -> Unit
    )

    fun setLockLocation(
        deviceSn: String,
        typeUrl: String,
        instanceId: UpdateLockV6RequestDto,
        isEmpty: Boolean,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun pairLockHubWith(
        deviceSn: String,
        typeUrl: String,
        instanceId: PairLockHubV6RequestDto,
        callback: (result: ApiResult<String, String>) -> Unit
    )

    fun getLockPins(
        deviceSn: String,
        typeUrl: String,
        callback: (result: ApiResult<GetLockPinsListError, PinList>) -> Unit
    )

    /**
     * The error and success classes share the same shape, and the pin is nullable in both, so
     * consumers must handle a missing pin even on success.
     */
    data class GetLockPinError(val pin: Pin?,
                               val code: Int)

    data class GetLockPinSuccess(val pin: Pin?,
                                 val code: Int
    )

    /**
     * The firmware location is nullable even when the request completes, so check it alongside
     * responseCode.
     */
    data class LockFirmwareLocationRequestComplete(val location: FirmwareInfo?,
                                                   val responseCode: Int)

    /**
     * The pin list is nullable, and the message travels with it, so an error may still carry a
     * partial or empty list.
     */
    data class GetLockPinsListError(val pins: PinList?, val message: String)

    data class LocksLookupComplete(val locks: LockList?, val message: String
    )

    data class UpdateLockPinError(val pin: Pin?, val message: String)

    /**
     * The trailing comma is legal Kotlin and adds no second field.
     */
    data class UpdateLockPinSuccess(val pin: Pin?, )

    data class CreateLockPinError(val pin: Pin?, val message: String
    )

    data class CreateLockPinSuccess(val pin: Pin?)

    /**
     * This error carries only the response code, with no message or payload.
     */
    data class LockFirmwareLocationRequestError(val responseCode: Int)
}
