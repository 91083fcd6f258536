/*
 * Pairs a lock to a hub and turns the outcome into one-shot success, failure or finalizing
 * signals. startPairing disconnects Bluetooth from the lock and, when online, asks the lock
 * service to pair it with the gateway. On success a lock poller waits for the device to come
 * online. That poller fires finalizing and starts a connectivity poller, whose first report counts
 * as paired. Every path ends in notifyPairedState, which stops both pollers before signalling.
 */
package com.veldetro.myq.features.setup.bhub

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.common.misc.poller.ConnectionModePoller
import myq.sdk.common.misc.poller.DeviceOnlinePoller
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.data.model.devices.BluetoothDevice2
import myq.sdk.external.api.DeviceApi

class BhubLockPairingViewModel(
    private var broadcastId: String,
    private var lockSerialNumber: String,
    private val selectedGatewayId: String,
    private val bluetoothDeviceManager: BluetoothDeviceManager = MyQTools.bluetoothDeviceManager,
    private val networkHelper: NetworkHelper = NetworkHelper.getInstance(),
    private val lockServiceHelper: DeviceLockApi = MyQTools.lockServiceHelper,
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    pollers: PollerFactory = PollerFactory,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {

    /**
     * Reads the global gateway id in MyQTools.state rather than selectedGatewayId.
     */
    fun isPhoenixWgdo() = MyQUtils.isOtherGatewayDevice(MyQTools.state.first)

    private val successEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val failureEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val finalizingEvent: SingleLiveEvent<Void> = SingleLiveEvent()

    val successSignal: LiveData<Boolean>
        get() = successEvent
    val failureSignal: LiveData<Boolean>
        get() = failureEvent
    val finalizingSignal: LiveData<Void>
        get() = finalizingEvent

    /**
     * Built during construction, so the broadcastId passed in is fixed into the poller. It has the
     * same 5000L first value as pollIntervalConfig but keeps the default response timeout.
     */
    private val connectivityPoller = pollers.createTimerPoller(
        quickPollConfig,
        deviceManager,
        broadcastId,
        object : ConnectionModePoller.ConnectionModeListener {
            override fun onConnectionMode(connectivity: BluetoothDevice2.BluetoothConnectability) {
                // Any reported connectability counts as paired; the value itself is ignored.
                notifyPairedState(true)
            }
        }
    )

    private val pairingPoller = pollers.createLockTimerPoller(
        pollIntervalConfig,
        deviceManager,
        broadcastId,
        object : DeviceOnlinePoller.DeviceOnlineListener {
            override fun onSuccess() {
                // finalizingEvent is signalled before the connectivity poller starts, so the
                // finalizing message appears while the connection mode is still being checked.
                finalizingEvent.call()
                connectivityPoller.start()
            }

            override fun onTimeout() {
                notifyPairedState(false)
            }
        }
    )

    private fun notifyPairedState(isPaired: Boolean) {
        // Both pollers are stopped first, so neither keeps running once a result has been
        // signalled.
        stopPolling()

        // A device that already has a unique id counts as success even on a failed path; for
        // example, a timeout with hasUniqueId true still emits successEvent.
        val device = deviceApi.findDeviceByUrl(broadcastId)
        (if (device?.hasUniqueId == true || isPaired) successEvent else failureEvent).call()
    }

    fun stopPolling() {
        pairingPoller.stop()
        connectivityPoller.stop()
    }

    fun startPairing() {
        // The Bluetooth link to the lock is dropped first; pairing then goes through the lock
        // service.
        bluetoothDeviceManager.disconnectDevice(broadcastId)

        // When offline, the lock service is never called and failure is signalled at once.
        if (networkHelper.isConnected) {
            lockServiceHelper.pairLockHub(
                DeviceLockApi.PairLockHubParams(
                    selectedGatewayId, lockSerialNumber
                ),
                object : DeviceLockApi.BindCallback {
                    override fun onResult(isSuccess: Boolean, errorMsg: String?) {
                        if (isSuccess) pairingPoller.start() else notifyPairedState(false)
                    }
                }
            )
        } else {
            notifyPairedState(false)
        }
    }

    companion object {
        /**
         * The 60000L response timeout is what lets onTimeout fire and end pairing with a failure
         * check.
         */
        private val pollIntervalConfig: TimeoutConfig = TimeoutConfig(5000L, responseTimeoutMs = 60000L)
        private val quickPollConfig: TimeoutConfig = TimeoutConfig(5000L)
    }
}
