/*
 * Runs learn mode for the gateway whose id is the shared state pair's first value.
 * checkGatewayStatus sends a request and starts a failure poller on success. The poller's
 * callbacks become one-shot events for the view: onUpdate publishes devices and onTimeout
 * publishes add-failed. A failed request publishes its description instead. The chosen device id
 * is written to the state's second value. The poller is stopped both in cancelLearningMode and in
 * onCleared.
 */
package com.veldetro.myq.features.places.devices.learning_device

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.poller.DeviceUpdatePoller
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.data.model.Device2
import myq.sdk.data.model.TextPair

class LearningDeviceViewModel(
    deviceManager: DeviceManager = MyQTools.deviceManager,
    pollers: PollerFactory = MyQTools.pollers,
    private val state: TextPair = MyQTools.state,
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
) : ViewModel(), DeviceUpdatePoller.DeviceUpdateListener {
    /**
     * This view model is passed as the poller's listener, so its onUpdate and onTimeout receive
     * the poller's results.
     */
    private val poller = pollers.createFailurePoller(deviceManager, this)

    //region Live Data Setup
    private val _devices = SingleLiveEvent<List<Device2>>()
    val devices: LiveData<List<Device2>>
        get() = _devices

    /**
     * This event carries no value; call() fires it.
     */
    private val _deviceAddFailed = SingleLiveEvent<Void>()
    val deviceAddFailed: LiveData<Void>
        get() = _deviceAddFailed

    private val _errorMessage = SingleLiveEvent<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    override fun onTimeout() {
        _deviceAddFailed.call()
    }

    override fun onUpdate(newDevices: List<Device2>) {
        _devices.value = newDevices
    }
    //endregion

    fun cancelLearningMode() {
        poller.stop()
        // The reset callback is empty, so the result of the reset is ignored.
        networkClient.getV6DeviceApi()
            .resetGateway(state.first) {}
    }

    override fun onCleared() {
        poller.stop()
        super.onCleared()
    }

    fun setSelectedDeviceId(deviceId: String) {
        state.setSecond(deviceId)
    }

    fun checkGatewayStatus() {
        // Polling starts only when the result reports no error; otherwise its description goes to
        // errorMessage.
        networkClient.getV6DeviceApi().deleteGateway(state.first) { result ->
            if (result.isEmptyError()) poller.start()
            else _errorMessage.value = result.getDescription()
        }
    }
}
