/*
 * Holds the timer-to-lock choices being edited and saves them to the lock. The fragment calls
 * setTimerEnabled and setDuration, which update the enabled and duration LiveData and mark the
 * form changed. save either calls startSave at once or, when isConnectable is false, emits
 * lockState so the fragment connects over Bluetooth and then calls startSave. startSave flags
 * progress and sends the setting through the EncryptedCommandManager. Its onComplete callback ends
 * in success, in failure, or in a network status fetch that decides between the two. One-shot
 * outcomes use SingleLiveEvent, and progress and results are posted with postValue, which LiveData
 * accepts from any thread.
 */
package com.veldetro.myq.features.places.devices.locks.timer_to_lock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.lockservice.TimerToLock as AutoRelockTimer
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AccountApi

class TimerToLockViewModel(private val lock: LockDevice,
                           private val networkClient: ApiCommunicator,
                           private val accountApi: AccountApi,
                           private val encryptedPipeManager: EncryptedCommandManager)
    : ViewModel(), EncryptedCommandManager.CommandListener {

    //
    // Private variables
    //

    private val successSignal = SingleLiveEvent<Void?>()

    private val failureSignal = SingleLiveEvent<Void?>()

    /**
     * Goes true when a save starts, and each notify method sets it back to false before emitting
     * its outcome.
     */
    private val inProgress = SingleLiveEvent<Boolean>()

    private val lockUpdates = SingleLiveEvent<LockDevice>()

    private val changedState = MutableLiveData<Boolean>()

    private val enabledInput = MutableLiveData<Boolean>()

    private val durationInput = MutableLiveData<TimerDuration>()

    //
    // Internal variables
    //

    internal val successEvents: LiveData<Void?> = successSignal

    internal val failureEvents: LiveData<Void?> = failureSignal

    internal val inProgressState: LiveData<Boolean> = inProgress

    internal val lockState: LiveData<LockDevice> = lockUpdates

    internal val changedEvents: LiveData<Boolean> = changedState

    internal val enabledState: LiveData<Boolean> = enabledInput

    internal val durationState: LiveData<TimerDuration> = durationInput

    //
    // Private variables
    //

    private var timerEnabled: Boolean = lock.hasSensor

    //
    // Public variables
    //

    var selectedDuration: TimerDuration = defaultDuration()
        /**
         * Only setDuration changes the selection after construction; the fragment reads it to open
         * the picker at the current value.
         */
        private set

    //
    // Private  methods
    //

    private fun checkLockState(lock: LockDevice) {
        if (lock.hasSensor != timerEnabled || lock.batteryLevel != selectedDuration.duration) {
            notifyFailure()
        } else {
            notifySuccess()
        }
    }

    private fun defaultDuration(): TimerDuration {
        return if (timerEnabled) {
            TimerDuration.findByDuration(lock.batteryLevel)
        } else {
            TimerDuration.DURATION_90
        }
    }

    private fun notifyFailure() {
        inProgress.postValue(false)
        failureSignal.postValue(null)
    }

    private fun notifySuccess() {
        inProgress.postValue(false)
        successSignal.postValue(null)
    }

    private fun requestLockStatus() {
        // Used when the command was sent but not confirmed: the lock is fetched from the network,
        // and its state decides between success and failure.
        networkClient.fetchDevice(accountApi.accountId, lock.serialNumber) { result, device ->
            onCommandResult(result, device)
        }
    }

    private fun onCommandResult(result: Communication.ApiResult, device: Device2?) {
        // Success needs both an empty error and a LockDevice; a null device, or one of another
        // type, counts as failure.
        if (result.isEmptyError && device is LockDevice) {
            checkLockState(device)
        } else {
            notifyFailure()
        }
    }

    private fun sendEnableCommand() {
        // The duration goes to the lock as text, and the final outcome arrives later through
        // onComplete.
        val autoRelockTimer = AutoRelockTimer(timerEnabled, selectedDuration.duration.toString())
        val success = encryptedPipeManager.requestUpdateTimerToLock(lock.serialNumber,
            lock.broadcastId,
            autoRelockTimer,
            lock.isConnectable())
        // A false return means the request did not start, so the failure is reported here instead
        // of waiting for onComplete.
        if (!success) {
            notifyFailure()
        }
    }

    //
    // Public methods
    //

    fun save() {
        // Hub-connected locks send straight away. Bluetooth locks go through lockState, where the
        // fragment connects first and then calls startSave.
        if (lock.isConnectable()) {
            startSave()
        } else {
            lockUpdates.value = lock
        }
    }

    fun registerListener() {
        encryptedPipeManager.addListener(this)
    }

    fun startSave() {
        inProgress.postValue(true)
        sendEnableCommand()
    }

    fun setDuration(duration: TimerDuration) {
        selectedDuration = duration
        // Any change marks the form changed, which enables Save; nothing sets it back to false
        // after init.
        changedState.value = true
        durationInput.value = duration
    }

    fun setTimerEnabled(enabled: Boolean) {
        timerEnabled = enabled
        changedState.value = true
        enabledInput.value = enabled
    }

    //
    // CommandListener
    //

    override fun onComplete(serialNumber: String, didSend: Boolean, message: String, didComplete: Boolean) {
        // Sent and confirmed is success; sent but unconfirmed asks the network for the lock's
        // state; not sent is failure.
        if (didSend && didComplete) {
            notifySuccess()
        } else if (didSend) {
            requestLockStatus()
        } else {
            notifyFailure()
        }
    }

    fun cancelPendingCommand() {
        val reason = FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value()
        encryptedPipeManager.cancelRequest(lock.serialNumber, lock.broadcastId, reason)
        // Detaching keeps later onComplete calls from reaching this view model; the fragment
        // attaches it again through registerListener.
        encryptedPipeManager.removeListener(this)
    }

    /**
     * Runs after the property initializers above it, since Kotlin runs them in textual order, so
     * timerEnabled and selectedDuration already hold their starting values; Save starts disabled.
     */
    init {
        enabledInput.value = timerEnabled
        durationInput.value = selectedDuration
        changedState.value = false
    }
}
