/*
 * Turns each LockDeviceApi operation into one asynchronous call on the injected LockApi, and turns
 * the reply into an ApiResult for the caller. Public methods pass their arguments through
 * unchanged, except that lookupLocks converts its list to an array and sendLockCommand wraps
 * lockVersion in a request DTO. Each call gets a new private RequestCallback built around the
 * caller's lambda. Every wrapper handles two paths: onError for a thrown failure, and onSuccess
 * for a received response, where isSuccessful chooses between Success and Failure. No state is
 * shared between calls, and most wrappers accept a null lambda and then drop the result.
 */
package myq.sdk.common.misc.communication.method.v6.devices

import com.veldetro.network.framework.RequestCallback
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
import com.veldetro.network.framework.model.v6.devices.lock.RemoveLockV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockPinV6RequestDto
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockV6RequestDto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.devices.LockApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.method.v6.api.devices.LockDeviceApi
import myq.sdk.external.api.model.ApiResult

/**
 * Calls available lock api which communication with the API server and invoke callback.
 */
class LockApiClient constructor(private val remoteService: LockApi) : LockDeviceApi {
    /**
     * Sends deviceLock with the notificationOn flag for this serial number. LockLockCallback
     * reports the response message on success, or the error body when the reply is rejected.
     */
    override fun setLockSetting(
        accountId: String,
        serialNumber: String,
        notificationOn: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.deviceLock(accountId, serialNumber, notificationOn, LockLockCallback(callback))
    }

    /**
     * Forwards body to postMessage. The result carries integers, not text: the status code of any
     * received reply, or 0 when the request threw before a reply arrived.
     */
    override fun setLockTimes(
        accountId: String,
        serialNumber: String,
        body: PostLockMessageV6RequestDto,
        callback: ((ApiResult<Int, Int>) -> Unit)?
    ) {
        remoteService.postMessage(accountId, serialNumber, body, PostMessageCallback(callback))
    }

    /**
     * Unlike the other methods, no serial number is passed here. The only lock data sent to
     * addLock is requestInfo, and AddLockCallback reports the outcome as strings.
     */
    override fun configureLock(
        accountId: String,
        requestInfo: AddLockV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.addLock(accountId, requestInfo, AddLockCallback(callback))
    }

    /**
     * Sends body to pairLockHub for the given serial number. PairLockHubCallback reports the
     * response message or the error body.
     */
    override fun updateLockSettings(
        accountId: String,
        serialNumber: String,
        body: PairLockHubV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.pairLockHub(accountId, serialNumber, body, PairLockHubCallback(callback))
    }

    /**
     * The argument order differs between the two layers. This method takes pinId and pinEnabled
     * before body, but the service's updateLockPin takes body first and then pinId and pinEnabled.
     * Keep that order when editing, because two String arguments swapped by mistake would still
     * compile.
     */
    override fun updateLockPin(
        accountId: String,
        serialNumber: String,
        pinId: String,
        pinEnabled: Boolean,
        body: UpdateLockPinV6RequestDto,
        callback: ((ApiResult<LockDeviceApi.UpdateLockPinError, LockDeviceApi.UpdateLockPinSuccess>) -> Unit)?
    ) {
        remoteService.updateLockPin(accountId, serialNumber, body, pinId, pinEnabled, UpdatePinCallback(callback))
    }

    /**
     * Success arrives as LockFirmwareLocationRequestComplete, holding the parsed FirmwareInfo and
     * the reply's status code. Failure carries only a status code.
     */
    override fun getLockFirmwareLocation(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<LockDeviceApi.LockFirmwareLocationRequestError, LockDeviceApi.LockFirmwareLocationRequestComplete>) -> Unit)?
    ) {
        remoteService.getLockFirmwareLocation(accountId, serialNumber, FirmwareLocationCallback(callback))
    }

    /**
     * Fetches a single pin by pinId through getLockPin. Both outcomes carry the status code, and 0
     * stands in for it when the request threw.
     */
    override fun getLockPinCode(
        accountId: String,
        serialNumber: String,
        pinId: String,
        callback: ((ApiResult<LockDeviceApi.GetLockPinError, LockDeviceApi.GetLockPinSuccess>) -> Unit)?
    ) {
        remoteService.getLockPin(accountId, serialNumber, pinId, PinStatusCallback(callback))
    }

    /**
     * As with updateLockPin, the service takes body before pinEnabled. ConfigureLockCallback wraps
     * the Pin it gets back, or null when there is none, in CreateLockPinSuccess.
     */
    override fun createLockPin(
        accountId: String,
        serialNumber: String,
        pinEnabled: Boolean,
        body: CreateLockPinV6RequestDto,
        callback: ((ApiResult<LockDeviceApi.CreateLockPinError, LockDeviceApi.CreateLockPinSuccess>) -> Unit)?
    ) {
        remoteService.createLockPin(accountId, serialNumber, body, pinEnabled, ConfigureLockCallback(callback))
    }

    /**
     * Unlike most methods here, success delivers the bare PinList rather than a wrapper type.
     * LockInfoCallback reports an accepted reply without a list as a failure.
     */
    override fun getLockPins(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<LockDeviceApi.GetLockPinsListError, PinList>) -> Unit)?
    ) {
        remoteService.getLockPinsList(accountId, serialNumber, LockInfoCallback(callback))
    }

    /**
     * Sends body to lockFirmwareUpdateComplete for this serial number. FirmwareUpdateCallback
     * reports the outcome as strings.
     */
    override fun setLockPinAccess(
        accountId: String,
        serialNumber: String,
        body: LockFirmwareUpdateCompleteV6RequestDto,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.lockFirmwareUpdateComplete(accountId, serialNumber, body, FirmwareUpdateCallback(callback))
    }


    /**
     * The service takes an array, so toTypedArray copies the list into a new one. An empty list
     * produces an empty array, and the request is still sent.
     */
    override fun lookupLocks(
        accountId: String,
        serialNumbers: List<String>,
        lockType: String,
        callback: ((ApiResult<String, LockDeviceApi.LocksLookupComplete>) -> Unit)?
    ) {
        remoteService.lookupLocks(
            accountId,
            serialNumbers.toTypedArray(),
            lockType,
            LookupLocksCallback(callback)
        )
    }

    /**
     * The callback is non-nullable here, so AutoLockCallback always has someone to report to. The
     * autoLockEnabled flag is passed to syncLockPins.
     */
    override fun setLockAutoLock(
        accountId: String,
        serialNumber: String,
        autoLockEnabled: Boolean,
        callback: (ApiResult<String, Unit>) -> Unit
    ) {
        remoteService.syncLockPins(
            accountId,
            serialNumber,
            autoLockEnabled,
            AutoLockCallback(callback)
        )
    }

    /**
     * Sends both the flag and the TimerToLock to updateTimerToLock. The caller's success value is
     * Unit, so any timer in the reply is not passed back.
     */
    override fun updateLockSchedule(
        accountId: String,
        serialNumber: String,
        autoLockEnabled: Boolean,
        timerToLock: TimerToLock,
        callback: (ApiResult<String, Unit>) -> Unit
    ) {
        remoteService.updateTimerToLock(
            accountId,
            serialNumber,
            autoLockEnabled,
            timerToLock,
            LockTimerCallback(callback)
        )
    }

    /**
     * Calls prepareLockFirmware with only the account and serial number. PrepareFirmwareCallback
     * reports the outcome as strings.
     */
    override fun getLockFirmware(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.prepareLockFirmware(accountId, serialNumber, PrepareFirmwareCallback(callback))
    }


    /**
     * lockVersion may be null. It goes as-is into a new RemoveLockV6RequestDto, which is the body
     * sent to removeLock.
     */
    override fun sendLockCommand(
        accountId: String,
        serialNumber: String,
        lockVersion: String?,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.removeLock(
            accountId,
            serialNumber,
            RemoveLockV6RequestDto(lockVersion),
            RemoveLockCallback(callback)
        )
    }


    /**
     * selfRegister is forwarded together with body to updateLock. The result comes back through
     * UpdateLockCallback as a message or an error body.
     */
    override fun setLockLocation(
        accountId: String,
        serialNumber: String,
        body: UpdateLockV6RequestDto,
        selfRegister: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.updateLock(accountId, serialNumber, body, selfRegister, UpdateLockCallback(callback))
    }

    /**
     * writeNonce is forwarded to getMessage. The success value is the parsed LockMessage, and
     * GetMessageCallback turns a reply without one into a failure.
     */
    override fun getLockDetails(
        accountId: String,
        serialNumber: String,
        writeNonce: String,
        callback: ((ApiResult<String, LockMessage>) -> Unit)?
    ) {
        remoteService.getMessage(accountId, serialNumber, writeNonce, GetMessageCallback(callback))
    }


    /**
     * Sends deviceUnlock with resetRequested for this serial number. UnlockLockCallback reports
     * the message or the error body.
     */
    override fun resetLock(
        accountId: String,
        serialNumber: String,
        resetRequested: Boolean,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.deviceUnlock(accountId, serialNumber, resetRequested, UnlockLockCallback(callback))
    }

    /**
     * Calls deleteLockPin for pinId with the enforceAuth flag. The reply type is Void, so a
     * successful call gives the caller only Unit.
     */
    override fun setLockOptions(
        accountId: String,
        serialNumber: String,
        pinId: String,
        enforceAuth: Boolean,
        callback: ((ApiResult<String, Unit>) -> Unit)?
    ) {
        remoteService.deleteLockPin(accountId, serialNumber, pinId, enforceAuth, VerifyPinCallback(callback))
    }

    /**
     * lockState and lockSoftwareRevision are forwarded to getState. The reply has no typed body,
     * so the caller only ever receives a string.
     */
    override fun setLockSecurity(
        accountId: String,
        serialNumber: String,
        lockState: Boolean,
        lockSoftwareRevision: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.getState(
            accountId,
            serialNumber,
            lockState,
            lockSoftwareRevision,
            GetStateCallback(callback)
        )
    }

    /**
     * Calls disconnectLockFromHub with only the account and serial number. DisconnectLockCallback
     * reports the outcome.
     */
    override fun removeLockPin(
        accountId: String,
        serialNumber: String,
        callback: ((ApiResult<String, String>) -> Unit)?
    ) {
        remoteService.disconnectLockFromHub(accountId, serialNumber, DisconnectLockCallback(callback))
    }

    /**
     * Wraps the deleteLockPin reply. Unlike the logging wrappers, it writes nothing to Logger, so
     * with a null callback both outcomes vanish silently.
     */
    private class VerifyPinCallback(private val callback: ((ApiResult<String, Unit>) -> Unit)?) :
        RequestCallback<Void>() {
        /**
         * A thrown failure becomes Failure with the throwable's message, or "" when it has none. A
         * message-less exception therefore looks the same to the caller as a rejected reply with
         * no error body.
         */
        override fun onError(throwable: Throwable) {
            callback?.invoke(
                ApiResult.Failure(throwable.message ?: "")
            )
        }

        /**
         * let runs only for a non-null callback, so the result object is not even built when
         * nobody listens.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(Unit)
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Takes a non-null lambda, so both paths always invoke it, and there is no Logger call.
     */
    private class AutoLockCallback(private val callback: (ApiResult<String, Unit>) -> Unit) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback.invoke(
                ApiResult.Failure(throwable.message ?: "")
            )
        }

        /**
         * The body is Void, so success carries only Unit. A rejected reply passes its error body,
         * or "" when there is none.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback.invoke(ApiResult.Success(Unit))
            } else {
                callback.invoke(ApiResult.Failure(networkResponse.errorBody ?: ""))
            }
        }
    }

    /**
     * Typed on TimerToLock to match what updateTimerToLock parses. Like AutoLockCallback, it holds
     * a non-null lambda and does not log.
     */
    private class LockTimerCallback(private val callback: (ApiResult<String, Unit>) -> Unit) :
        RequestCallback<TimerToLock>() {
        /**
         * A thrown failure has no reply, so the throwable's message, or "", is the only detail
         * passed on.
         */
        override fun onError(throwable: Throwable) {
            callback.invoke(
                ApiResult.Failure(throwable.message ?: "")
            )
        }

        /**
         * The TimerToLock returned by the server is discarded. The caller only learns that the
         * update was accepted, as Unit, or receives the error body.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<TimerToLock>) {
            if (networkResponse.isSuccessful) {
                callback.invoke(ApiResult.Success(Unit))
            } else {
                callback.invoke(ApiResult.Failure(networkResponse.errorBody ?: ""))
            }
        }
    }

    /**
     * Unlike the string wrappers, this one reports status codes in both ApiResult branches.
     */
    private class PostMessageCallback(private val callback: ((ApiResult<Int, Int>) -> Unit)?) :
        RequestCallback<Void>() {
        /**
         * Logging happens before the callback check, so the failure is recorded even when no
         * lambda was given. A thrown failure has no reply status, so 0 is sent in its place.
         */
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to postMessage failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(0)
                )
            }
        }

        /**
         * Both branches pass statusCode, so callers tell the outcomes apart by the branch and the
         * code. For example, a rejected reply with status 400 becomes Failure(400).
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.statusCode)
                } else {
                    ApiResult.Failure(networkResponse.statusCode)
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the deviceUnlock reply. It logs thrown failures and then forwards their message, or
     * "".
     */
    private class UnlockLockCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to unlockLock failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        /**
         * Success carries the response message, or "" when absent. A rejected reply carries the
         * error body, or "".
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the deviceLock reply and follows the same message-or-error-body mapping as
     * UnlockLockCallback.
     */
    private class LockLockCallback(private val callback: ((ApiResult<String, String>) -> Unit)?) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to lockLock failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the getState reply. Logging and thrown-failure handling are the same as in the other
     * string wrappers.
     */
    private class GetStateCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to getState failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        /**
         * Both branches read networkResponse.message. A rejected reply therefore yields Failure
         * with the message, or "", and its error body is not passed on.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.message ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the disconnectLockFromHub reply. A thrown failure is logged before the callback check.
     */
    private class DisconnectLockCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to disconnectLockFromHub failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the removeLock reply sent by sendLockCommand. It uses the message-or-error-body
     * mapping.
     */
    private class RemoveLockCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to removeLock failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the updateLock reply sent by setLockLocation. It uses the same mapping as the other
     * Void string wrappers.
     */
    private class UpdateLockCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to updateLock failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the pairLockHub reply sent by updateLockSettings.
     */
    private class PairLockHubCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to pairLockHub failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the addLock reply sent by configureLock. Thrown failures are logged with the call name
     * and then forwarded as text.
     */
    private class AddLockCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to addLock failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.message ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the updateLockPin reply and does not log. A thrown failure becomes UpdateLockPinError
     * with a null pin and the throwable's message, or "".
     */
    private class UpdatePinCallback(
        private val callback: ((ApiResult<LockDeviceApi.UpdateLockPinError, LockDeviceApi.UpdateLockPinSuccess>) -> Unit)?
    ) :
        RequestCallback<Pin>() {
        override fun onError(throwable: Throwable) {
            callback?.let {
                it.invoke(
                    ApiResult.Failure(
                        LockDeviceApi.UpdateLockPinError(
                            null,
                            throwable.message ?: ""
                        )
                    )
                )
            }
        }

        /**
         * The model is not null-checked, so UpdateLockPinSuccess can hold null. A rejected reply
         * still forwards whatever Pin was parsed from it, alongside the error body or "".
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Pin>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(
                        LockDeviceApi.UpdateLockPinSuccess(
                            networkResponse.model
                        )
                    )
                } else {
                    ApiResult.Failure(
                        LockDeviceApi.UpdateLockPinError(
                            networkResponse.model,
                            networkResponse.errorBody ?: ""
                        )
                    )
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the getLockFirmwareLocation reply and reports status codes instead of text.
     */
    private class FirmwareLocationCallback(
        private val callback: ((ApiResult<LockDeviceApi.LockFirmwareLocationRequestError, LockDeviceApi.LockFirmwareLocationRequestComplete>) -> Unit)?
    ) :
        RequestCallback<FirmwareInfo>() {
        /**
         * There is no reply to take a status code from, so the error is built with 0 after the
         * failure is logged.
         */
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to getLockFirmwareLocation failed${throwable.message}"
            )

            callback?.let {
                it.invoke(
                    ApiResult.Failure(
                        LockDeviceApi.LockFirmwareLocationRequestError(
                            0
                        )
                    )
                )
            }
        }

        /**
         * Both branches carry statusCode. Success also passes the FirmwareInfo model without a
         * null check.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<FirmwareInfo>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(
                        LockDeviceApi.LockFirmwareLocationRequestComplete(
                            networkResponse.model,
                            networkResponse.statusCode
                        )
                    )
                } else {
                    ApiResult.Failure(
                        LockDeviceApi.LockFirmwareLocationRequestError(
                            networkResponse.statusCode
                        )
                    )
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the getLockPin reply and does not log. A thrown failure becomes GetLockPinError with a
     * null pin and status 0.
     */
    private class PinStatusCallback(
        private val callback: ((ApiResult<LockDeviceApi.GetLockPinError, LockDeviceApi.GetLockPinSuccess>) -> Unit)?
    ) :
        RequestCallback<Pin>() {
        override fun onError(throwable: Throwable) {
            callback?.let {
                it.invoke(
                    ApiResult.Failure(
                        LockDeviceApi.GetLockPinError(
                            null,
                            0
                        )
                    )
                )
            }
        }

        /**
         * A rejected reply keeps any Pin parsed from it, together with its status code. For
         * example, a 404 reply becomes GetLockPinError(model, 404).
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Pin>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(
                        LockDeviceApi.GetLockPinSuccess(
                            networkResponse.model,
                            networkResponse.statusCode
                        )
                    )
                } else {
                    ApiResult.Failure(
                        LockDeviceApi.GetLockPinError(
                            networkResponse.model,
                            networkResponse.statusCode
                        )
                    )
                }
                it.invoke(result)

            }
        }
    }

    /**
     * Wraps the lookupLocks reply and logs thrown failures before forwarding their message, or "".
     */
    private class LookupLocksCallback(
        private val callback: ((ApiResult<String, LockDeviceApi.LocksLookupComplete>) -> Unit)?
    ) :
        RequestCallback<LockList>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to lookupLocks failed${throwable.message}"
            )
            callback?.let {
                it.invoke(ApiResult.Failure(throwable.message ?: ""))
            }
        }

        /**
         * A rejected reply is reported as Failure with its error body, or an empty string when
         * there is none. On success the parsed LockList is passed on as it came, together with the
         * response message or an empty string when there is none.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<LockList>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(
                        LockDeviceApi.LocksLookupComplete(
                            networkResponse.model,
                            networkResponse.message ?: ""
                        )
                    )
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the getLockPinsList reply and does not log. A thrown failure becomes
     * GetLockPinsListError with a null list and the throwable's message, or "".
     */
    private class LockInfoCallback(
        private val callback: ((ApiResult<LockDeviceApi.GetLockPinsListError, PinList>) -> Unit)?
    ) : RequestCallback<PinList>() {
        override fun onError(throwable: Throwable) {
            callback?.let {
                it.invoke(
                    ApiResult.Failure(
                        LockDeviceApi.GetLockPinsListError(
                            null,
                            throwable.message ?: ""
                        )
                    )
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<PinList>) {
            callback?.let {
                // A successful response without a body is a failure too.
                val model = networkResponse.model
                val result = if (networkResponse.isSuccessful && model != null) {
                    ApiResult.Success(model)
                } else {
                    // This branch is reached in two cases: a rejected reply, where any parsed list
                    // is kept, or an accepted reply without a list, where the model passed is
                    // null. Both use the error body, or "".
                    ApiResult.Failure(
                        LockDeviceApi.GetLockPinsListError(
                            networkResponse.model,
                            networkResponse.errorBody ?: ""
                        )
                    )
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the lockFirmwareUpdateComplete reply. Thrown failures are logged, then forwarded as
     * text to a non-null callback.
     */
    private class FirmwareUpdateCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {

        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to lockFirmwareUpdateComplete failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.errorBody ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the createLockPin reply and does not log. A thrown failure becomes CreateLockPinError
     * with a null pin and the throwable's message, or "".
     */
    private class ConfigureLockCallback(
        private val callback: ((ApiResult<LockDeviceApi.CreateLockPinError, LockDeviceApi.CreateLockPinSuccess>) -> Unit)?
    ) :
        RequestCallback<Pin>() {
        override fun onError(throwable: Throwable) {
            callback?.let {
                it.invoke(
                    ApiResult.Failure(
                        LockDeviceApi.CreateLockPinError(
                            null,
                            throwable.message ?: ""
                        )
                    )
                )
            }
        }

        /**
         * Success wraps the model without a null check. A rejected reply keeps any parsed Pin
         * beside its error body, or "".
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Pin>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(
                        LockDeviceApi.CreateLockPinSuccess(
                            networkResponse.model
                        )
                    )
                } else {
                    ApiResult.Failure(
                        LockDeviceApi.CreateLockPinError(
                            networkResponse.model,
                            networkResponse.errorBody ?: ""
                        )
                    )
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the prepareLockFirmware reply. A thrown failure is logged and then passed on as its
     * message, or "".
     */
    private class PrepareFirmwareCallback(
        private val callback: ((ApiResult<String, String>) -> Unit)?
    ) :
        RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to prepareLockFirmware failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback?.let {
                val result = if (networkResponse.isSuccessful) {
                    ApiResult.Success(networkResponse.errorBody ?: "")
                } else {
                    ApiResult.Failure(networkResponse.errorBody ?: "")
                }
                it.invoke(result)
            }
        }
    }

    /**
     * Wraps the getMessage reply and logs thrown failures before forwarding their message, or "".
     */
    private class GetMessageCallback(
        private val callback: ((ApiResult<String, LockMessage>) -> Unit)?
    ) :
        RequestCallback<LockMessage>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(
                this,
                "Call to getMessage failed${throwable.message}"
            )
            callback?.let {
                it.invoke(
                    ApiResult.Failure(throwable.message ?: "")
                )
            }
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<LockMessage>) {
            callback?.let {
                // A successful response without a body is a failure too.
                val model = networkResponse.model
                val result = if (networkResponse.isSuccessful && model != null) {
                    ApiResult.Success(model)
                } else {
                    // The failure text is the response message, not the error body. This applies
                    // both to a rejected reply and to an accepted reply that had no LockMessage.
                    ApiResult.Failure(networkResponse.message ?: "")
                }
                it.invoke(result)
            }
        }
    }
}
