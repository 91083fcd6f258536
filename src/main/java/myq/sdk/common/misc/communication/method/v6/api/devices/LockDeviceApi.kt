/*
 * Declares the v6 lock operations as an asynchronous contract. Each method takes the account id,
 * usually the lock's serial number and any request data, and reports the outcome once through a
 * callback that receives an ApiResult. The two type arguments of ApiResult pair a failure payload
 * with a success payload. The nested data classes supply those payloads where a plain String, Int
 * or Unit is not enough. Most callbacks are nullable, so a caller can fire a request without
 * listening for its result.
 */
package myq.sdk.common.misc.communication.method.v6.api.devices

import com.veldetro.network.framework.model.lockservice.TimerToLock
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

interface LockDeviceApi {

    fun setLockSetting(
        accountId: String,
        serialNumber: String,
        notificationOn: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * Both sides of this result are Int, so failure and success are told apart by the ApiResult
     * itself rather than by payload type.
     */
    fun setLockTimes(
        accountId: String,
        serialNumber: String,
        body: PostLockMessageV6RequestDto,
        callback: ((ApiResult<Int, Int>) -> Unit)?
    )

    fun configureLock(
        accountId: String,
        requestInfo: AddLockV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    fun updateLockSettings(
        accountId: String,
        serialNumber: String,
        body: PairLockHubV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * pinEnabled is passed separately from the request body. The result types UpdateLockPinError
     * and UpdateLockPinSuccess may both carry a null Pin.
     */
    fun updateLockPin(
        accountId: String,
        serialNumber: String,
        pinId: String,
        pinEnabled: Boolean,
        body: UpdateLockPinV6RequestDto,
        callback: ((ApiResult<UpdateLockPinError, UpdateLockPinSuccess>) -> Unit)?
    )

    fun getLockFirmwareLocation(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<LockFirmwareLocationRequestError, LockFirmwareLocationRequestComplete>) -> Unit)?
    )

    fun getLockPinCode(
        accountId: String,
        serialNumber: String,
        pinId: String,
        callback: ((ApiResult<GetLockPinError, GetLockPinSuccess>) -> Unit)?
    )

    fun createLockPin(
        accountId: String,
        serialNumber: String,
        pinEnabled: Boolean,
        body: CreateLockPinV6RequestDto,
        callback: ((ApiResult<CreateLockPinError, CreateLockPinSuccess>) -> Unit)?
    )

    fun getLockPins(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<GetLockPinsListError, PinList>) -> Unit)?
    )

    fun setLockPinAccess(
        accountId: String,
        serialNumber: String,
        body: LockFirmwareUpdateCompleteV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * Takes a list of serial numbers instead of a single one and returns a LocksLookupComplete,
     * whose lock list is nullable.
     */
    fun lookupLocks(
        accountId: String,
        serialNumbers: List<String>,
        lockType: String,
        callback: ((ApiResult<String, LocksLookupComplete>) -> Unit)?
    )

    /**
     * This method and updateLockSchedule take a non-null callback, so callers have to supply a
     * handler. Success carries no value (Unit) and failure carries a String.
     */
    fun setLockAutoLock(
        accountId: String,
        serialNumber: String,
        autoLockEnabled: Boolean,
        callback: (ApiResult<String, Unit>) -> Unit
    )

    fun updateLockSchedule(
        accountId: String,
        serialNumber: String,
        autoLockEnabled: Boolean,
        timerToLock: TimerToLock,
        callback: (ApiResult<String, Unit>) -> Unit
    )

    fun getLockFirmware(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * lockVersion is nullable, so implementations receive null when the caller has no version to
     * pass.
     */
    fun sendLockCommand(
        accountId: String,
        serialNumber: String,
        lockVersion: String?,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    fun setLockLocation(
        accountId: String,
        serialNumber: String,
        body: UpdateLockV6RequestDto,
        selfRegister: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * writeNonce is supplied on each call alongside the serial number, and success delivers the
     * LockMessage model.
     */
    fun getLockDetails(
        accountId: String,
        serialNumber: String,
        writeNonce: String,
        callback: ((ApiResult<String, LockMessage>) -> Unit)?
    )

    fun resetLock(
        accountId: String,
        serialNumber: String,
        resetRequested: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    fun setLockOptions(
        accountId: String,
        serialNumber: String,
        pinId: String,
        enforceAuth: Boolean,
        callback: ((ApiResult<String, Unit>) -> Unit)?
    )

    fun setLockSecurity(
        accountId: String,
        serialNumber: String,
        lockState: Boolean,
        lockSoftwareRevision: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    fun removeLockPin(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    )

    /**
     * The error and success classes for fetching one PIN have the same shape, a nullable Pin plus
     * an Int code. The side of the ApiResult, not the fields, tells which outcome occurred.
     */
    data class GetLockPinError(val pin: Pin?,
                               val code: Int)

    data class GetLockPinSuccess(val pin: Pin?,
                                 val code: Int
    )

    /**
     * Both firmware-location results carry an Int responseCode. Only the success side also holds
     * FirmwareInfo, which may still be null.
     */
    data class LockFirmwareLocationRequestComplete(val location: FirmwareInfo?,
                                                   val responseCode: Int)

    /**
     * These list-style results pair a nullable payload with a String message, so a missing list
     * shows up as null rather than an empty list.
     */
    data class GetLockPinsListError(val pins: PinList?, val message: String)

    data class LocksLookupComplete(val locks: LockList?, val message: String
    )

    data class UpdateLockPinError(val pin: Pin?, val message: String)

    /**
     * The success class for a PIN update holds only the Pin, with no message or code, and
     * CreateLockPinSuccess below has the same shape.
     */
    data class UpdateLockPinSuccess(val pin: Pin?, )

    data class CreateLockPinError(val pin: Pin?, val message: String
    )

    data class CreateLockPinSuccess(val pin: Pin?)

    data class LockFirmwareLocationRequestError(val responseCode: Int)
}
