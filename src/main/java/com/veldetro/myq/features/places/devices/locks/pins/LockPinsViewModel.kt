/*
 * Syncs a lock's pins over the encrypted command pipe and exposes the pins, the loading state and
 * error text as LiveData. refreshPins turns loading on and asks the pipe manager for a sync.
 * Through startListening this view model is registered as a listener, so it receives onComplete,
 * which then fetches the pin list from the lock service helper. That helper's callback publishes
 * either the pins or a trimmed, shortened error. Every startListening call needs a matching
 * stopListening.
 */
package com.veldetro.myq.features.places.devices.locks.pins

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.lockservice.Pin
import com.veldetro.network.framework.model.lockservice.PinList
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi

/**
 * view model implementation to handle of pin managed events
 */
class LockPinsViewModel(
    private val lockId: String,
    private val serialNumber: String,
    private val broadcastId: String,
    private val lockServiceHelper: DeviceLockApi = MyQTools.lockServiceHelper,
    private val encryptedPipeManager: EncryptedCommandManager = MyQTools.encryptedPipeManager
) : ViewModel(), EncryptedCommandManager.CommandListener {

    /**
     * The mutable events stay private, and only read-only LiveData views of them are exposed
     * below.
     */
    private val pinsLiveData = SingleLiveEvent<List<Pin>>()
    private val loadingLiveData = SingleLiveEvent<Boolean>()
    private val errorLiveData = SingleLiveEvent<String>()

    val pins: LiveData<List<Pin>>
        get() = pinsLiveData

    val loading: LiveData<Boolean>
        get() = loadingLiveData

    val errorMessage: LiveData<String>
        get() = errorLiveData

    /**
     * Any completion triggers a fetch, whatever its arguments; only the helper callback's success
     * flag and message decide what is published.
     */
    override fun onComplete(requestId: String, success: Boolean, message: String, truncateText: Boolean) {
        lockServiceHelper.startLockFirmwareUpdate(serialNumber, object : DeviceLockApi.FirmwareCallback {
            override fun onResult(success: Boolean, data: PinList?, errorMessage: String?) {
                loadingLiveData.value = false

                if (success) {
                    // Null data publishes null, which the fragment's observer skips.
                    pinsLiveData.value = data?.pins
                } else {
                    // A null message becomes empty; otherwise it is trimmed and then cut by
                    // truncateText.
                    val msg = errorMessage?.trim() ?: ""
                    errorLiveData.value = truncateText(msg)
                }
            }
        })
    }

    /**
     * Keeps at most the first 100 characters: a 100-character text is unchanged, while a
     * 150-character text is cut to 100.
     */
    private fun truncateText(text: String): String {
        return if (text.length > 100) {
            text.substring(0, 100)
        } else text
    }

    /**
     * cancels the pending encrypted request with the given reason
     */
    fun deletePin(reason: Int) {
        encryptedPipeManager.cancelRequest(serialNumber, broadcastId, reason)
    }

    fun refreshPins(showError: Boolean) {
        loadingLiveData.value = true

        // A false return clears loading and posts an error at once, without waiting for
        // onComplete.
        if (!encryptedPipeManager.requestSyncLockPins(serialNumber, broadcastId, showError)) {
            loadingLiveData.value = false
            errorLiveData.value = ""
        }
    }

    fun startListening() {
        encryptedPipeManager.addListener(this)
    }

    fun stopListening() {
        encryptedPipeManager.removeListener(this)
    }
}
