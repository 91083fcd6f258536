package com.veldetro.network.framework.service.api.v6.devices

import com.veldetro.network.ApiVersion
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

/**
 * Here the version is always the last parameter and is ApiVersion.v6_0 when left out.
 */
interface LockApi {
    fun addLock(
        gatewayId: String,
        addLockV6RequestDto: AddLockV6RequestDto,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun deviceLock(
        gatewayId: String,
        lockId: String,
        force: Boolean,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun deviceUnlock(
        gatewayId: String,
        lockId: String,
        force: Boolean,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun updateLock(
        gatewayId: String,
        lockId: String,
        updateLockV6RequestDto: UpdateLockV6RequestDto,
        force: Boolean,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun updateLockPin(
        gatewayId: String,
        lockId: String,
        updateLockPinV6RequestDto: UpdateLockPinV6RequestDto,
        pinId: String,
        force: Boolean,
        requestCallback: RequestCallback<Pin>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun deleteLockPin(
        gatewayId: String,
        lockId: String,
        pinId: String,
        force: Boolean,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun removeLock(
        gatewayId: String,
        lockId: String,
        removeLockV6RequestDto: RemoveLockV6RequestDto,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun lookupLocks(
        gatewayId: String,
        lockIds: Array<String>,
        query: String,
        requestCallback: RequestCallback<LockList>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun getLockPinsList(
        gatewayId: String,
        lockId: String,
        requestCallback: RequestCallback<PinList>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun createLockPin(
        gatewayId: String,
        lockId: String,
        createLockPinV6RequestDto: CreateLockPinV6RequestDto,
        force: Boolean,
        requestCallback: RequestCallback<Pin>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun getLockPin(
        gatewayId: String,
        lockId: String,
        pinId: String,
        requestCallback: RequestCallback<Pin>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun syncLockPins(
        gatewayId: String,
        lockId: String,
        force: Boolean,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun prepareLockFirmware(
        gatewayId: String,
        lockId: String,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun lockFirmwareUpdateComplete(
        gatewayId: String,
        lockId: String,
        lockFirmwareUpdateCompleteV6RequestDto: LockFirmwareUpdateCompleteV6RequestDto,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun getLockFirmwareLocation(
        gatewayId: String,
        lockId: String,
        requestCallback: RequestCallback<FirmwareInfo>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun getMessage(
        gatewayId: String,
        lockId: String,
        messageId: String,
        requestCallback: RequestCallback<LockMessage>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun getState(
        gatewayId: String,
        lockId: String,
        force: Boolean,
        requestId: String,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun pairLockHub(
        gatewayId: String,
        lockId: String,
        pairLockHubV6RequestDto: PairLockHubV6RequestDto,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun disconnectLockFromHub(
        gatewayId: String,
        lockId: String,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun updateTimerToLock(
        gatewayId: String,
        lockId: String,
        force: Boolean,
        autoRelockTimer: TimerToLock,
        requestCallback: RequestCallback<TimerToLock>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun postMessage(
        gatewayId: String,
        lockId: String,
        postLockMessageV6RequestDto: PostLockMessageV6RequestDto,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
