/*
 * Changes a lock's locked direction over the encrypted Bluetooth pipe shared through MyQTools.
 * setLockedDirection marks UPDATE_LOCK as pending, posts a saving state, reads the lock again to
 * get its name and sends the request. If the name is empty or the pipe refuses the request, the
 * action goes straight to actionLive. When the pipe reports completion for this lock's broadcast
 * id, success starts a device refresh that republishes the lock, and failure posts the action. Any
 * lookup that finds a lock replaces the held one, so later calls use the fresh copy. Completions
 * arrive only after registerListener.
 */
package com.veldetro.myq.features.places.devices.locks

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.bluetooth.BluetoothCommand
import com.veldetro.utility.helpers.Logger
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.places.devices.LockSettingsData
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceCodes
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.DeviceApi

class LockDirectionViewModel(
    private var lockDevice: LockDevice?,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi
) : ViewModel(), EncryptedCommandManager.CommandListener {
	/**
	 * Pending action; only UPDATE_LOCK is acted on in onComplete.
	 */
	private var actionState: BluetoothCommand? = null
	val saveStateLive = SingleLiveEvent<LockSettingsData>()
	val refreshEvent = SingleLiveEvent<Void>()
	val deviceLive = SingleLiveEvent<LockDevice>()
	val flagLive = SingleLiveEvent<Boolean>()
	val actionLive = SingleLiveEvent<BluetoothCommand>()

	// Looks the device up again; when it qualifies, caches it and returns its name.
	private fun deviceName(deviceId: String): String {
		// An empty result means no device was found or it is not a lock device.
		// setLockedDirection treats that as a failure.
		var nameHolder = ""
		val device = Device2.findById(deviceId)
		if (device != null && DeviceProperties.isLockDevice(device)) {
			val lock = device as LockDevice
			lockDevice = lock
			nameHolder = lock.name.orEmpty()
		}
		return nameHolder
	}

	private fun registerDeviceRefresh(action: BluetoothCommand?) {
		MyQTools.deviceManager.refreshDevices { response, _ ->
			if (response.isEmptyError) {
				lockDevice?.apply {
					lockDevice = Device2.findById(deviceId) as LockDevice
					refreshEvent.call()
					deviceLive.value = lockDevice
				}
			} else if (action === BluetoothCommand.UPDATE_LOCK) {
				actionLive.value = action
			}
		}
	}

	fun unregisterListener() {
		MyQTools.encryptedPipeManager.removeListener(this)
	}

	override fun onComplete(sequenceId: String, success: Boolean, message: String, retryable: Boolean) {
		Logger.errorObject(this, "onSequenceComplete $sequenceId Success: $success")
		lockDevice?.also { lock ->
			if (sequenceId != null && sequenceId == lock.broadcastId) {
				// Completions for other pending actions are ignored.
				if (actionState === BluetoothCommand.UPDATE_LOCK) {
					if (success) {
						registerDeviceRefresh(actionState)
					} else {
						actionLive.value = actionState
					}
				}
			}
		}
	}

	fun sendCommand(id: Int) {
		lockDevice?.also {
			MyQTools.encryptedPipeManager.cancelRequest(it.serialNumber, it.broadcastId, id)
		}
	}

	fun saveLockSettings(callback: DeviceLockApi.ResultCallback) {
		lockDevice?.also {
			saveStateLive.value = LockSettingsData(R.string.Saving, true, BluetoothCommand.UPDATE_LOCK)
			MyQTools.lockServiceHelper.getLockFirmwareUpdate(it.serialNumber, callback)
		}
	}

	fun registerListener() {
		MyQTools.encryptedPipeManager.addListener(this)
	}

	fun setLockedDirection(lockedDirection: DeviceCodes.LockDirection) {
		actionState = BluetoothCommand.UPDATE_LOCK
		// The saving state is posted even when no lock is held.
		saveStateLive.value = LockSettingsData(R.string.Saving, false, actionState!!)
		lockDevice?.also {
			// deviceName also replaces the held lock as a side effect.
			val lockedName = deviceName(it.deviceId)
			if (TextUtils.isEmpty(lockedName)
					|| !MyQTools.encryptedPipeManager
					.requestUpdateLockedDirection(it.serialNumber, it.broadcastId, lockedName, lockedDirection, false)
			) {
				actionLive.value = actionState
			}
		}
	}

	/**
	 * Returns label2 of the looked-up lock. The name of COUNTER_CLOCKWISE_UNKNOWN is returned when
	 * label2 is null or the id does not resolve to a lock; a found lock also replaces the held
	 * one.
	 */
	fun getLabelDirection(deviceId: String?): String {
		val device = Device2.findById(deviceId)
		if (device != null && DeviceProperties.isLockDevice(device)) {
			val lock = device as LockDevice
			lockDevice = lock
			return lock.label2 ?: DeviceCodes.LockDirection.COUNTER_CLOCKWISE_UNKNOWN.toString()
		}
		return DeviceCodes.LockDirection.COUNTER_CLOCKWISE_UNKNOWN.toString()
	}
}
