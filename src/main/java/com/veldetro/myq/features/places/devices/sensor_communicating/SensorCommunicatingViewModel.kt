/*
 * Bridges a sensor pairing poller to a screen. The poller is built for the device id in
 * state.second, with this view model as its listener. Its success and error callbacks become ready
 * and error events that observers read through the public LiveData. Callers start and stop polling
 * themselves. On success, the stored setup attempt count for that device is also cleared.
 */
package com.veldetro.myq.features.places.devices.sensor_communicating

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.common.misc.poller.SensorPairingPoller
import myq.sdk.data.model.TextPair

class SensorCommunicatingViewModel(
        networkClient: ApiCommunicator = MyQTools.networkClient,
        state: TextPair = MyQTools.state,
        pollers: PollerFactory = MyQTools.pollers,
        preferenceHelper: UserPreferences = MyQTools.preferenceHelper) : ViewModel(), SensorPairingPoller.SensorListener {

    /**
     * Kept so that onPaired clears the attempt count for the same device id the poller was created
     * with.
     */
    private val deviceState: TextPair = state
    private val poller: SensorPairingPoller = pollers.createSensorPairingPoller(state.second, networkClient, this)
    private val preferences = preferenceHelper

    private val readyEvent: SingleLiveEvent<Void> = SingleLiveEvent()
    private val errorEvent: SingleLiveEvent<Void> = SingleLiveEvent()

    val readyEvents: LiveData<Void>
        get() = readyEvent

    val errorEvents: LiveData<Void>
        get() = errorEvent

    override fun onPaired() {
        readyEvent.call()
        preferences.clearSetupAttemptCount(deviceState.second)
    }

    override fun onError(cause: SensorPairingPoller.ErrorCause) {
        errorEvent.call()
        Logger.errorMessage(cause.message)
    }

    fun stopPolling() {
        poller.stop()
    }

    fun startPolling() {
        poller.start()
    }
}
