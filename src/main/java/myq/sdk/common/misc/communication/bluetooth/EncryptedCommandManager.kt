/*
 * Drives encrypted lock commands for each device through a LockServiceRequester and the Bluetooth
 * library, and keeps per-device processing and retry flags until a transaction ends. Public
 * request methods hand work to the pipe. Its onCommandResult callback starts a transaction by
 * queuing an EncryptedPipeCommandTask on the executor. Local broadcasts from the Bluetooth side,
 * received only between start and stop, are passed to the pipe to post state or send the command.
 * The pipe's state and command callbacks then either queue follow-up tasks or end the transaction.
 * Every path that reports a result goes through notifyListeners, which informs each listener,
 * resets both flags and cancels the command with the library.
 */
package myq.sdk.common.misc.communication.bluetooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedAction
import com.veldetro.bluetooth.peripherals.lock.lockitron.encryption.EncryptedCommand
import com.veldetro.network.framework.model.lockservice.TimerToLock
import com.veldetro.network.framework.model.lockservice.CreatePin
import com.veldetro.network.framework.model.lockservice.UpdatePin
import com.veldetro.utility.helpers.Logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.devices.DeviceCodes

/**
 * Primary bindings for commands that need to be sent across the encrypted pipe.
 */
class EncryptedCommandManager(
    private val applicationContext: Context,
    private val bluetoothDeviceManager: BluetoothDeviceManager,
    lockServiceHelper: DeviceLockApi,
    networkClient: ApiCommunicator
) :LockServiceRequester.CommandListener {

    /**
     * Guards registerReceiver and unregisterReceiver, so the receiver is added to and removed from
     * LocalBroadcastManager at most once per start/stop cycle.
     */
    private var receiverRegistered: Boolean = false

    /**
     * Built with this manager as its CommandListener, so the pipe's results come back through
     * onCommandResult, onEncryptedStateResult and onEncryptedCommandResult.
     */
    private val encryptedPipe: LockServiceRequester = LockServiceRequester(this,
        applicationContext,
        lockServiceHelper,
        networkClient,
        NetworkHelper.getInstance())

    /**
     * Adding, removing and notifying all lock on this list itself.
     */
    private val listeners: MutableList<CommandListener> = mutableListOf()
    /**
     * Per-device flag, keyed by device id. It is set when onCommandResult starts a transaction and
     * cleared when the transaction ends, and a missing key counts as false. It is guarded by its
     * own monitor.
     */
    private val processingStates: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Per-device flag that allows one delayed getMessage retry after an empty response, and a
     * missing key counts as false. It is set true when a transaction starts, when a message is
     * dispatched, after a user-cancel failure and after any reported result. It is cleared only
     * just before a delayed retry is sent.
     */
    private val retryStates: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Fixed pool with one thread per available processor and an unbounded queue, so tasks wait in
     * the queue when all threads are busy. Because core size equals max size, the one-second
     * keep-alive does not shrink the pool.
     */
    private val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1L, TIME_UNIT, LinkedBlockingQueue())

    /**
     * Receives the final outcome of a device's transaction. The response is the pipe's message, or
     * empty when the result came from notifyResult. The retry flag is passed through from
     * onCommandResult, or is false otherwise.
     */
    interface CommandListener {
        fun onComplete(deviceId: String, success: Boolean, response: String, retry: Boolean)
    }

    /**
     * Maps Bluetooth library broadcasts to pipe calls, and ignores intents that lack an action or
     * the encryptedCommandData extra. A READY_TO_SEND_MW or COMPLETE broadcast that the pipe
     * accepts returns early. If the pipe refuses, or a FAILED broadcast carries any reason other
     * than user cancel, the device gets a failed result.
     */
    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            val command = intent.getParcelableExtra<EncryptedCommand>("encryptedCommandData")

            if (action != null && command != null) {
                val state = EncryptedAction.fromAction(action)

                when (state) {
                    EncryptedAction.ENCRYPTED_COMMAND_READY_TO_SEND_MW -> {
                        Logger.debugObject(this,"mEncryptedStateReceiver: state = $state writeNonce: ${command.writeNonce}" )
                        val result = encryptedPipe.requestEncryptedState(command.serialNumber, command.id, command)
                        // A true result means the pipe accepted the request; false falls through
                        // to the failure report below.
                        if (result) return
                    }
                    EncryptedAction.ENCRYPTED_COMMAND_COMPLETE -> {
                        Logger.debugObject(this, "mEncryptedStateReceiver: state = $state command: $command")
                        val result = encryptedPipe.sendEncryptedCommand(command.serialNumber, command.id, command)
                        if (result) return
                    }
                    EncryptedAction.ENCRYPTED_COMMAND_FAILED -> {
                        Logger.debugObject(this, "mEncryptedStateReceiver: state = $state reason: ${command.retries}")
                        // The retries field carries the failure reason here. A user-cancel failure
                        // only clears processing and re-arms retry, and no listener is called.
                        if (command.retries == FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value()) {
                            setProcessing(command.id, false)
                            // set this device to retry
                            setRetry(command.id, true)
                            return
                        }
                    }
                    else -> return
                }
                // If we get here do something about failure. This is not user cancel
                notifyResult(command.id, false)
            }
        }
    }

    private fun isRetryPending(deviceId: String): Boolean {
        synchronized(retryStates) {
            return retryStates[deviceId] ?: false
        }
    }

    private fun unregisterReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(stateReceiver)
            receiverRegistered = false
        }
    }

    fun removeListener(listener: CommandListener?) {
        Logger.debugObject(this, "unregisterListener")
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Handles the outcome of sending a command through the pipe. A non-empty requestId means a
     * message came back: it is run as a new task and retry is re-armed. An empty requestId with
     * retry pending schedules one more state request after RETRY_DELAY_MS, and with no retry
     * pending the transaction ends in success. Example: a start sets retry[A]=true, the first
     * empty response clears it and re-requests after 1000 ms, and a second empty response then
     * finds false and reports success.
     */
    override fun onEncryptedCommandResult(command: EncryptedCommand, success: Boolean) {
        Logger.debugObject(this, "onGetMessageComplete: command=$command success=$success")
        if (success) {
            if (!TextUtils.isEmpty(command.requestId)) {
                // process the received message on the executor.
                execute(EncryptedPipeCommandTask(command, applicationContext, bluetoothDeviceManager))
                setRetry(command.id, true)
            }
            else {
                // The getMessage returned no message for this device.
                Logger.debugObject(this,"Got empty response from getMessage: success=true")
                if (isRetryPending(command.id)) {
                    // Retry the getMessage after a short delay.
                    val timer = Timer()
                    // A fresh Timer is used for each retry, and run cancels it first so its thread
                    // ends after this single task. Retry is cleared before the request so that the
                    // next empty response ends the transaction. A refused request is reported as a
                    // failure.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            setRetry(command.id, false)
                            Logger.debugObject(this,"Retry getMessage: success=true")
                            val result = encryptedPipe.requestEncryptedState(command.serialNumber, command.id, command)
                            if (!result) notifyResult(command.id, false)
                        }
                    }, RETRY_DELAY_MS)
                }
                else {
                    // report message complete.
                    notifyResult(command.id, true)
                }
            }
        }
        else {
            notifyResult(command.id, false)
        }
    }

    /**
     * A successful post is followed by a task that carries an empty command (null payload) for the
     * same device and serial number. A failed post ends the transaction with failure.
     */
    override fun onEncryptedStateResult(command: EncryptedCommand, success: Boolean) {
        Logger.debugObject(this, "onPostMessageComplete: command=${command.getCommandCode()} success=$success")
        if (success) {
            // follow up with an empty command for the same lock.
            val cmd = EncryptedCommand(command.serialNumber, command.id, null)
            execute(EncryptedPipeCommandTask(cmd, applicationContext, bluetoothDeviceManager))
        }
        else {
            notifyResult(command.id, false)
        }
    }

    private fun isProcessing(deviceId: String): Boolean {
        synchronized(processingStates) {
            return processingStates[deviceId] ?: false
        }
    }

    /**
     * Listeners are called while the list lock is held. Still under that lock, processing is reset
     * to false, retry to true, and the library is asked to cancel the device's encrypted command
     * as user-cancelled. The lock order is listeners, then processingStates or retryStates.
     */
    private fun notifyListeners(deviceId: String, success: Boolean, response: String, retry: Boolean) {
        Logger.debugObject(this,"notifyListeners: deviceId=$deviceId success: $success")
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onComplete(deviceId, success, response, retry)
            }
            // The transaction is finished: reset its state and cancel it with the library.
            setProcessing(deviceId, false)
            setRetry(deviceId, true)
            bluetoothDeviceManager.cancelEncryptedCommand(deviceId, FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
        }
    }

    private fun notifyResult(deviceId: String, success:Boolean) {
        notifyListeners(deviceId, success, "", false)
    }

    /**
     * Result of a pipe request. With retry set, the success goes straight to listeners. Otherwise
     * a success starts a transaction only if none is in progress for broadcastId: processing and
     * retry are set and a task with an empty command is queued, and a repeated success while
     * processing is ignored. Failures reach listeners with the message and retry flag unchanged.
     */
    override fun onCommandResult(serialNumber: String, broadcastId: String, success: Boolean, message: String, retry: Boolean) {
        Logger.debugObject(this, "onEncryptedPipeRequestComplete: deviceId=$broadcastId")
        if (success) {
            if (retry) {
                notifyListeners(broadcastId, true, message, true)
            }
            else {
                if (isProcessing(broadcastId)) {
                    // do nothing since we are already in process.
                    Logger.debugObject(this, "Already in process, nothing to do: deviceId=$broadcastId")
                }
                else {
                    setProcessing(broadcastId, true)
                    setRetry(broadcastId, true)
                    val cmd = EncryptedCommand(serialNumber, broadcastId, null)
                    execute(EncryptedPipeCommandTask(cmd, applicationContext, bluetoothDeviceManager))
                }
            }
        }
        else {
            notifyListeners(broadcastId, false, message, retry)
        }
    }

    private fun setProcessing(deviceId: String, in_process: Boolean) {
        Logger.debugObject(this,"setProcessing: deviceId=$deviceId status: $in_process")
        synchronized(processingStates) {
            processingStates[deviceId] = in_process
        }
    }

    private fun setRetry(deviceId: String, retry: Boolean) {
        Logger.debugObject(this,"setRetry: deviceId=$deviceId status: $retry")
        synchronized(retryStates) {
            retryStates[deviceId] = retry
        }
    }

    /**
     * Passes the reason straight to the library and returns its result. No flags change and no
     * listener is notified.
     */
    fun cancelRequest(serialNumber: String, broadcastId: String, reason: Int): Boolean {
        Logger.debugObject(this,"cancelRequest: $broadcastId")
        return bluetoothDeviceManager.cancelEncryptedCommand(broadcastId, reason)
    }

    private fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        /**
         * Number of processors available when the companion is initialised.
         */
        private val POOL_SIZE = Runtime.getRuntime().availableProcessors()
        private val TIME_UNIT : TimeUnit = TimeUnit.SECONDS
        /**
         * Wait before the single delayed getMessage retry that follows an empty response.
         */
        private const val RETRY_DELAY_MS : Long = 1000L
    }

    fun stop() {
        unregisterReceiver()
    }

    fun start() {
        registerReceiver()
    }

    /**
     * Registers for the three encrypted-command actions only. The flag makes repeated start calls
     * no-ops until stop runs.
     */
    private fun registerReceiver() {
        if (!receiverRegistered) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(EncryptedAction.ENCRYPTED_COMMAND_READY_TO_SEND_MW.action)
            intentFilter.addAction(EncryptedAction.ENCRYPTED_COMMAND_COMPLETE.action)
            intentFilter.addAction(EncryptedAction.ENCRYPTED_COMMAND_FAILED.action)
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(stateReceiver, intentFilter)
            receiverRegistered = true
        }
    }

    /**
     * This and the other request methods only log and return the pipe's boolean result, and no
     * per-device flag is touched here.
     */
    fun requestAddLock(serialNumber: String, broadcastId: String, name: String, firmwareVersion: String, retry: Boolean): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestAddLock: $broadcastId name=$name")
        return encryptedPipe.addLock(serialNumber, broadcastId, name, firmwareVersion, retry)
    }

    fun requestCreateLockPin(serialNumber: String, broadcastId: String, pinToCreate: CreatePin, retry: Boolean, listenService: LockServiceRequester.PinResultCallback?): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestCreateLockPin: $broadcastId")
        return encryptedPipe.createLockPin(serialNumber, broadcastId, pinToCreate, retry, listenService)
    }

    fun requestUpdateLockPin(serialNumber: String, broadcastId: String, pinId:String, pinToUpdate: UpdatePin, retry: Boolean, listenService: LockServiceRequester.PinResultCallback?): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestUpdateLockPin: $broadcastId")
        return encryptedPipe.updateLockPin(serialNumber, broadcastId, pinId, pinToUpdate, retry, listenService)
    }

    fun requestDeleteLockPin(serialNumber: String, broadcastId: String, pinId:String, retry: Boolean): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestDeleteLockPin: $broadcastId")
        return encryptedPipe.deleteLockPin(serialNumber, broadcastId, pinId, retry)
    }

    fun requestGetState(serialNumber: String, broadcastId: String, deviceId: String, retry: Boolean, lockSoftwareRevision: String): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestGetState: $broadcastId")
        return encryptedPipe.getState(serialNumber, broadcastId, deviceId, retry, lockSoftwareRevision)
    }

    fun requestUpdateLockedDirection(serialNumber: String, broadcastId: String, name: String, lockedDirection: DeviceCodes.LockDirection, retry: Boolean): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestUpdateLockedDirection: $broadcastId  name=$name")
        return encryptedPipe.updateLock(serialNumber, broadcastId, name, lockedDirection, retry)
    }

    fun requestUpdateTimerToLock(serialNumber: String, broadcastId: String, timerToLock: TimerToLock, retry: Boolean): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestUpdateTimerToLock: $broadcastId")
        return encryptedPipe.updateTimerToLock(serialNumber, broadcastId, timerToLock, retry)
    }

    fun requestSyncLockPins(serialNumber: String, broadcastId: String, retry: Boolean): Boolean {
        Logger.debugObject(this, "makeEncryptedPipeRequestSyncLockPins: $broadcastId")
        return encryptedPipe.syncLockPins(serialNumber, broadcastId, retry)
    }

    /**
     * Duplicates are skipped, so a listener added twice is still called once per result.
     */
    fun addListener(listener: CommandListener) {
        Logger.debugObject(this, "registerListener")
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }
}
