/*
 * Backs a lock details screen. It passes rename, delivery-setting and firmware-save requests to
 * network and SDK helpers, and sends a Bluetooth get-state request through the encrypted command
 * pipe. Results reach the screen as one-shot live events. A get-state request marks GET_STATE as
 * pending, and when the pipe reports completion for this lock's broadcast id, the device list is
 * refreshed and the lock is looked up and published again. Completions only arrive between
 * registerListener and unregisterSequenceListener, and the last-fetched delivery setting is kept
 * so that a failed update can restore it.
 */
package com.veldetro.myq.features.places.devices.locks

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.bluetooth.BluetoothCommand
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.places.devices.LockSettingsData
import com.veldetro.network.framework.model.deliveryservice.body.UpdateDeliverySettingsBody
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.data.model.LockDeliverySettings
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi

class LockDetailsViewModel(
    private val lockDevice: LockDevice,
    private val networkClient: ApiCommunicator,
    val bluetoothPipe: EncryptedCommandManager,
    private val saveResultHandler: DeviceRenamer,
    private val bluetoothManager: BluetoothDeviceManager,
    private val accountApi: AccountApi,
    private val lockServiceHelper: DeviceLockApi,
    private val deviceApi: DeviceApi
) : ViewModel(), EncryptedCommandManager.CommandListener {
	/**
	 * Pending Bluetooth action, set by refreshLockState; onComplete only acts when it is
	 * GET_STATE.
	 */
	private var actionState: BluetoothCommand? = null
	val lockSettingsData = SingleLiveEvent<LockSettingsData>()
	val refreshEvent = SingleLiveEvent<Void>()
	val deviceLive = SingleLiveEvent<LockDevice>()
	val flagLive = SingleLiveEvent<Boolean>()
	val statusLive = SingleLiveEvent<CommandResult>()
	val commandLive = SingleLiveEvent<BluetoothCommand>()
	val stateLive = SingleLiveEvent<LockDeliverySettings>()
	val doneLive = SingleLiveEvent<Void>()
	/**
	 * Starts as "delivery not allowed" for this lock's serial until fetchLockSettings finds a
	 * matching entry, and is re-posted when an update fails.
	 */
	private var lockState: LockDeliverySettings = LockDeliverySettings(false, lockDevice.serialNumber)

	private fun registerDeviceUpdates() {
		// Once the refresh returns, the lock is looked up again and posted; the value is null when
		// no device matches.
		MyQTools.deviceManager.refreshDevices { _, _ ->
			deviceLive.value = deviceApi.findDeviceBySerial(lockDevice.deviceId) as LockDevice?
		}
	}

	/**
	 * An online lock gets an empty string and an offline one gets the name the Bluetooth manager
	 * resolves from its broadcast id; requestGetState receives the result.
	 */
	private fun getBroadcastId(lockDevice: LockDevice): String {
		return if (lockDevice.isOnline)
			""
		else
			bluetoothManager.getDeviceName(lockDevice.broadcastId)
	}

	fun isUniqueIdWithoutAccount(): Boolean {
		return lockDevice.hasUniqueId && !accountApi.config.isGuest
	}

	fun isAccountOnline(): Boolean {
		return accountApi.isProfileAccountSelected
	}

	fun isAccountReachable(): Boolean {
		return accountApi.isProfileAccountSelected
	}

	fun isAccountReady(): Boolean {
		return accountApi.isProfileAccountSelected
	}

	fun registerListener() {
		bluetoothPipe.addListener(this)
	}

	fun rename(name: String) {
		// An unchanged name is not saved, and no saving message is shown.
		if (name == lockDevice.name) return
		// The saving message is posted before the request, and the outcome arrives later through
		// statusLive.
		lockSettingsData.value = LockSettingsData(R.string.SavingNameLoading, false, BluetoothCommand.UNKNOWN)
		saveResultHandler.rename(lockDevice.deviceId, name, object : DeviceRenamer.RenameCallback {
			override fun onResult(responseStatus: CommandResult) {
				statusLive.value = responseStatus
			}
		})
	}

	fun setPendingAction(state: BluetoothCommand?) {
		actionState = state
	}

	fun isUniqueIdOnline(): Boolean {
		return lockDevice.hasUniqueId && accountApi.isProfileAccountSelected
	}

	fun isAccountLinked(): Boolean {
		return accountApi.isProfileAccountSelected
	}

	fun isAccountActive(): Boolean {
		return accountApi.isProfileAccountSelected
	}

	fun hasScheduleWithoutAccount(): Boolean {
		return lockDevice.hasSchedule && !accountApi.config.isGuest
	}

	fun hasTimerOnline(): Boolean {
		return lockDevice.hasTimer && accountApi.isProfileAccountSelected
	}

	fun unregisterSequenceListener() {
		bluetoothPipe.removeListener(this)
	}

	fun updateDeliverySettings(allowDelivery: Boolean) {
		networkClient.deliveryService.updateLockDeliverySettings(
			lockDevice.serialNumber,
			UpdateDeliverySettingsBody(allowDelivery)
		) { success, _ ->
			if (success == false) {
				stateLive.value = lockState
				doneLive.call()
			}
		}
	}

	override fun onComplete(sequenceId: String, success: Boolean, message: String, retryable: Boolean) {
		Logger.errorObject(this, "onSequenceComplete $sequenceId Success: $success")
		// Completions for other devices are ignored; they are matched by broadcast id.
		if (sequenceId != null && sequenceId == lockDevice.broadcastId) {
			if (actionState === BluetoothCommand.GET_STATE) {
				registerDeviceUpdates()
			}
		}
	}

	fun sendCommand(id: Int) {
		// Cancels the pipe request with this id for this lock.
		bluetoothPipe.cancelRequest(lockDevice.serialNumber, lockDevice.broadcastId, id)
	}

	fun saveLockSettings(callback: DeviceLockApi.ResultCallback?) {
		lockSettingsData.value = LockSettingsData(R.string.Saving, true, BluetoothCommand.UPDATE_LOCK)
		// Shows the saving state first; the firmware-update result goes only to the caller's
		// callback.
		lockServiceHelper.getLockFirmwareUpdate(lockDevice.serialNumber, callback)
	}

	fun fetchLockSettings() {
		networkClient.deliveryService.getDeliverySettings { success, _, response ->
			if (response != null) {
				val options = response.options
				// Entries are used only when the request succeeded, delivery is allowed and
				// options exist. They match this lock by serial without regard to case, so
				// "abc123" matches "ABC123"; each match is posted, and the last one stays in
				// lockState.
				if (success && response.isAllowsDelivery && options != null) {
					for (status in options) {
						if (lockDevice.serialNumber.equals(status.lockName, ignoreCase = true)) {
							lockState = status
							stateLive.value = lockState
						}
					}
				}
			}
		}
	}

	fun refreshLockState() {
		(deviceApi.findDeviceBySerial(lockDevice.deviceId) as LockDevice?)?.also {
			val deviceBroadcast = getBroadcastId(it)
			val isUniqueIdOnline = it.isOnline
			// Set before the request so that onComplete recognises the completion.
			setPendingAction(BluetoothCommand.GET_STATE)
			if (bluetoothPipe.requestGetState(
					it.serialNumber, it.broadcastId, it.deviceId,
					isUniqueIdOnline,
					deviceBroadcast
				)
			) {
				// The request was accepted, so loading is shown; actionState was set just above,
				// which is why the !! holds.
				lockSettingsData.value = LockSettingsData(
					R.string.loading,
					isUniqueIdOnline, actionState!!
				)
			} else if (!isUniqueIdOnline) {
				commandLive.value = actionState
			}
		}
	}
}
