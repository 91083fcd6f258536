/*
 * Controls a garage device through DeviceControlApi. Open maps to turnOnDevice, close to
 * turnOffDevice and the settings update to renameDevice. Each method fires one asynchronous
 * request addressed by account id, sent as gateway id, and device id. Its anonymous
 * RequestCallback routes the outcome into deliverResponse or deliverError. Both end in the
 * caller's onResult with a Communication.ApiResult built from either the response or the
 * throwable. The class holds no state besides the injected service.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.devices.DeviceControlApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

internal class GarageCommands(remoteService: DeviceControlApi) {
    private val service = remoteService

    /**
     * Private to this class, so it is a separate copy of the helper with the same name in
     * DeviceCommands; changing one does not change the other.
     */
    private fun <T> deliverResponse(networkResponse: GenericNetworkResponse<T>, callback: Communication.ResultCallback) {
        callback.onResult(Communication.ApiResult(networkResponse))
    }

    /**
     * The throwable is wrapped rather than rethrown, so the caller's single onResult also receives
     * failures.
     */
    private fun deliverError(throwable: Throwable, callback: Communication.ResultCallback) {
        callback.onResult(Communication.ApiResult(throwable))
    }

    fun openGarage(device: Device2, callback: Communication.ResultCallback) {
        // Opening is sent as turning the device on; the request carries only the two ids and no
        // body.
        service.turnOnDevice(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    /**
     * Sends only the rename body. The endpoint name matches DeviceCommands.renameDevice,
     * but this call goes to DeviceControlApi.
     */
    fun updateGarageSettings(accountId: String, deviceId: String, body: UpdateNameBody, callback: Communication.ResultCallback) {
        service.renameDevice(gatewayId = accountId, deviceId = deviceId, updateNameBody = body, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    fun closeGarage(device: Device2, callback: Communication.ResultCallback) {
        // Closing uses the opposite call, turnOffDevice, with the same id pair as openGarage.
        service.turnOffDevice(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    fun rebootGarage(device: Device2, callback: Communication.ResultCallback) {
        service.turnOnDevice(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }
}
