/*
 * Holds the Tealium trace debug state for the settings fragment. It validates a trace ID, forwards
 * join, leave and test-event actions to TealiumSettings, and publishes results through three
 * LiveData streams. The connected flag is re-read from the setting after each join or leave rather
 * than assumed.
 */
package com.veldetro.myq.features.login.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import myq.sdk.common.misc.features.login.ui.settings.TealiumSettings

internal class TealiumTraceViewModel(private val setting: TealiumSettings) : ViewModel() {
    private val errorLiveData = MutableLiveData<String?>()
    private val statusLiveData = MutableLiveData<String?>()
    private val connectedLiveData = MutableLiveData<Boolean>()

    /**
     * Seeds connected from the setting so the first observer sees the real joined state.
     */
    init {
        refreshState()
    }

    private fun refreshState() {
        connectedLiveData.value = setting.isTraceJoined
    }

    private fun clearError() {
        errorLiveData.value = null
    }

    private fun validateTraceId(traceId: String): Boolean {
        // Cleared first so a valid ID removes an error left by an earlier blank attempt.
        clearError()
        // Whitespace-only input such as "  " counts as blank and is rejected without touching the
        // setting.
        if (traceId.isBlank()) {
            errorLiveData.value = "Trace ID is empty"
            return false
        }
        return true
    }

    fun getTraceId() = setting.traceId

    fun joinTrace(traceId: String) {
        if (validateTraceId(traceId)) {
            setting.setTraceId(traceId)
            statusLiveData.value = "Joined to trace $traceId"
            refreshState()
        }
    }

    fun leaveTrace() {
        setting.endTrace()
        // The ID is read after endTrace, so the message shows what the setting reports at that
        // point.
        statusLiveData.value = "Disconnected from trace: ${getTraceId()}"
        refreshState()
    }

    fun sendTestEvent() {
        setting.sendTestEvent()
        statusLiveData.value = "Event sent"
    }

    /**
     * Exposed as read-only LiveData; only this class writes the values.
     */
    val status: LiveData<String?>
        get() = statusLiveData
    val error: LiveData<String?>
        get() = errorLiveData
    val connected: LiveData<Boolean>
        get() = connectedLiveData
}
