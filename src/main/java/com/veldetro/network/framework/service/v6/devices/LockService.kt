/*
 * Turns each lock operation of the implemented LockApi interface into one call on the injected
 * retrofit-side LockApi, queued through enqueueCall inherited from ApiService. Every method passes
 * the ApiVersion's value first, then the account id, then the serial number, flags, ids or a
 * request body where the operation needs them. The built call goes to enqueueCall with the
 * caller's callback, the class matching that callback's type, and a label equal to the method's
 * own name. Apart from api, the class keeps no state, so any order among calls, such as the
 * firmware steps, is up to the caller.
 */
package com.veldetro.network.framework.service.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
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
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.devices.LockApi
import javax.inject.Inject

public class LockService : ApiService(), LockApi {
    /**
     * Written with its full package because the simple name LockApi already refers to the imported
     * interface this class implements; the two are different types. Being lateinit, it throws
     * UninitializedPropertyAccessException if read before injection.
     */
    @Inject
    public lateinit var api: com.veldetro.network.framework.network.retrofit.v6.devices.LockApi

    /**
     * Runs on construction, so api is injected before any method can read it to build a call.
     */
    init {
        FrameworkComponentHolder.getComponent().injectLockService(this)
    }

    /**
     * notifyUser is forwarded as its own argument; this class does not decide whether the user is
     * told.
     */
    public override fun deleteLockPin(
        accountId: String,
        serialNumber: String,
        pinId: String,
        notifyUser: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.deleteLockPin(apiVersion.value, accountId, serialNumber, pinId, notifyUser),
            callback,
            Void::class.java,
            "deleteLockPin"
        )
    }

    /**
     * Sends the caller-built completion body unchanged; nothing here checks that
     * prepareLockFirmware or getLockFirmwareLocation was called first.
     */
    public override fun lockFirmwareUpdateComplete(
        accountId: String,
        serialNumber: String,
        body: LockFirmwareUpdateCompleteV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.completeLockFirmware(apiVersion.value, accountId, serialNumber, body),
            callback,
            Void::class.java,
            "lockFirmwareUpdateComplete"
        )
    }

    /**
     * Unlike the other methods, this one takes an array of serial numbers plus a lockType and
     * expects a LockList, so several locks go into one call. The array is passed as given, with no
     * check for empty or duplicate entries.
     */
    public override fun lookupLocks(
        accountId: String,
        serialNumbers: Array<String>,
        lockType: String,
        callback: RequestCallback<LockList>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.lookupLocks(apiVersion.value, accountId, serialNumbers, lockType),
            callback,
            LockList::class.java,
            "lookupLocks"
        )
    }

    /**
     * isSecureDevice is forwarded as is; the callback is typed Void, so no pin list comes back
     * from this call, while getLockPinsList fetches one.
     */
    public override fun syncLockPins(
        accountId: String,
        serialNumber: String,
        isSecureDevice: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.syncLockPins(apiVersion.value, accountId, serialNumber, isSecureDevice),
            callback,
            Void::class.java,
            "syncLockPins"
        )
    }

    public override fun addLock(
        accountId: String,
        body: AddLockV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.createLock(apiVersion.value, accountId, body),
            callback,
            Void::class.java,
            "addLock"
        )
    }

    /**
     * writeNonce goes to the api next to the serial number, and the callback expects a
     * LockMessage.
     */
    public override fun getMessage(
        accountId: String,
        serialNumber: String,
        writeNonce: String,
        callback: RequestCallback<LockMessage>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.getLockMessages(apiVersion.value, accountId, serialNumber, writeNonce),
            callback,
            LockMessage::class.java,
            "getMessage"
        )
    }

    public override fun createLockPin(
        accountId: String,
        serialNumber: String,
        body: CreateLockPinV6RequestDto,
        isSecureDevice: Boolean,
        callback: RequestCallback<Pin>,
        apiVersion: ApiVersion
    ) {
        // Arguments follow the api method's order, with isSecureDevice ahead of body, which
        // differs from this method's own parameter order.
        enqueueCall(
            api.createLockPin(
                apiVersion.value,
                accountId,
                serialNumber,
                isSecureDevice,
                body
            ),
            callback,
            Pin::class.java,
            "createLockPin"
        )
    }

    /**
     * Sends only the ids with no body, unlike removeLock, which also carries a
     * RemoveLockV6RequestDto.
     */
    public override fun disconnectLockFromHub(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.disconnectLock(apiVersion.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "disconnectLockFromHub"
        )
    }

    public override fun getLockPin(
        accountId: String,
        serialNumber: String,
        pinId: String,
        callback: RequestCallback<Pin>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.getLockPin(apiVersion.value, accountId, serialNumber, pinId),
            callback,
            Pin::class.java,
            "getLockPin"
        )
    }

    public override fun getLockPinsList(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<PinList>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.getLockPins(apiVersion.value, accountId, serialNumber),
            callback,
            PinList::class.java,
            "getLockPinsList"
        )
    }

    /**
     * Sends hubLinked and softwareRevision through api.updateLockState; the callback is typed
     * Void, so no state value is handed back through it.
     */
    public override fun getState(
        accountId: String,
        serialNumber: String,
        hubLinked: Boolean,
        softwareRevision: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.updateLockState(apiVersion.value, accountId, serialNumber, hubLinked, softwareRevision),
            callback,
            Void::class.java,
            "getState"
        )
    }

    /**
     * Takes no body; the callback expects a FirmwareInfo for this serial number.
     */
    public override fun getLockFirmwareLocation(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<FirmwareInfo>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.getLockFirmware(apiVersion.value, accountId, serialNumber),
            callback,
            FirmwareInfo::class.java,
            "getLockFirmwareLocation"
        )
    }

    public override fun pairLockHub(
        accountId: String,
        serialNumber: String,
        body: PairLockHubV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.pairLock(apiVersion.value, accountId, serialNumber, body),
            callback,
            Void::class.java,
            "pairLockHub"
        )
    }

    /**
     * deviceLock and deviceUnlock differ only in calling lockLock or unlockLock; both forward
     * isSecureDevice and expect no typed reply.
     */
    public override fun deviceLock(
        accountId: String,
        serialNumber: String,
        isSecureDevice: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.lockLock(apiVersion.value, accountId, serialNumber, isSecureDevice),
            callback,
            Void::class.java,
            "deviceLock"
        )
    }

    /**
     * The PostLockMessageV6RequestDto is sent unchanged; the reply type is Void, while getMessage
     * is the call that returns a LockMessage.
     */
    public override fun postMessage(
        accountId: String,
        serialNumber: String,
        body: PostLockMessageV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.postLockMessage(apiVersion.value, accountId, serialNumber, body),
            callback,
            Void::class.java,
            "postMessage"
        )
    }

    public override fun prepareLockFirmware(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.prepareLockFirmware(apiVersion.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "prepareLockFirmware"
        )
    }

    public override fun removeLock(
        accountId: String,
        serialNumber: String,
        body: RemoveLockV6RequestDto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.deleteLock(apiVersion.value, accountId, serialNumber, body),
            callback,
            Void::class.java,
            "removeLock"
        )
    }

    public override fun deviceUnlock(
        accountId: String,
        serialNumber: String,
        isSecureDevice: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            api.unlockLock(apiVersion.value, accountId, serialNumber, isSecureDevice),
            callback,
            Void::class.java,
            "deviceUnlock"
        )
    }

    public override fun updateLock(
        accountId: String,
        serialNumber: String,
        body: UpdateLockV6RequestDto,
        hubLinked: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // hubLinked is passed ahead of body here, reversing this method's parameter order to match
        // the api call.
        enqueueCall(
            api.updateLock(apiVersion.value, accountId, serialNumber, hubLinked, body),
            callback,
            Void::class.java,
            "updateLock"
        )
    }

    public override fun updateLockPin(
        accountId: String,
        serialNumber: String,
        body: UpdateLockPinV6RequestDto,
        pinId: String,
        isSecureDevice: Boolean,
        callback: RequestCallback<Pin>,
        apiVersion: ApiVersion
    ) {
        // The api takes pinId, then isSecureDevice, then body, while this method receives body
        // first; the callback expects the resulting Pin.
        enqueueCall(
            api.updateLockPin(
                apiVersion.value,
                accountId,
                serialNumber,
                pinId,
                isSecureDevice,
                body
            ),
            callback,
            Pin::class.java,
            "updateLockPin"
        )
    }

    /**
     * Forwards hubLinked alongside the caller's timer to api.updateAutoRelock; the timer is passed
     * as built, with no range check on its value here.
     */
    public override fun updateTimerToLock(
        accountId: String,
        serialNumber: String,
        hubLinked: Boolean,
        timerToLock: TimerToLock,
        callback: RequestCallback<TimerToLock>,
        apiVersion: ApiVersion
    ) {
        // The reply is read as TimerToLock, the same type as the timer sent in the request.
        enqueueCall(
            api.updateAutoRelock(apiVersion.value, accountId, serialNumber, hubLinked, timerToLock),
            callback,
            TimerToLock::class.java,
            "updateTimerToLock"
        )
    }
}
