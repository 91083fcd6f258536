/*
 * Wraps a GatewayApi client so callers can add, look up, rename and query gateways and run the
 * sensor learn flow, turning asynchronous RequestCallback outcomes into calls on the caller's
 * callback. Account ids come either from the selected account in MyQTools.accountManager or from a
 * stored Device2 found by id. The sensor methods also read the shared MyQTools.state pair, so that
 * pair must be set before they run. Most methods report through a callback. stopSensorLearning
 * only logs, and fetchDeviceId suspends instead of taking a callback.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.deviceservice.Device2 as DeviceDto
import com.veldetro.network.framework.model.v6.devices.PreownedDeviceAccountV6Dto
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus
import com.veldetro.network.framework.model.vgdoservice.SensorLearnStatus
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.gateway.GatewayApi
import com.veldetro.utility.helpers.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.Communication.ResultCallback
import myq.sdk.data.model.devices.EthernetGateway
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state of its own: every request goes through gatewayRemoteService, and several
 * replies are handed to the base-class helpers dispatchError and dispatchResponse.
 */
class GatewayMethod(private val gatewayRemoteService: GatewayApi): BaseCommunicationMethod() {

    /**
     * Uses the accountId of current account and the serial number passed into this method
     */
    override fun fetchBySerialNumber(serialNumber: String, callback: BaseCommunicationMethod.DeviceResultCallback) {

        // Read once before the request, so the same id tags the result and builds the gateway in
        // both callback branches, even if the selected account changes before the reply arrives.
        val accountId = MyQTools.accountManager.getSelectedAccountId()

        val params = JSONObject()

        // A JSONException is only logged, and the request below still goes out with whatever
        // params holds.
        try {
            params.put("serial_number", serialNumber)
        } catch (e: JSONException) {
            Logger.errorObject(this, e.toString())
        }

        gatewayRemoteService.addGateway(accountId, params.toString(), object: RequestCallback<DeviceDto>() {

            override fun onError(throwable: Throwable) {

                val result = ApiResult(throwable)
                // Tagging with accountId lets the receiver tell which account the failed request
                // belonged to.
                result.setTag(accountId)
                callback.onResult(result, null)

            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<DeviceDto>) {

                val result = ApiResult(networkResponse)
                result.setTag(accountId)

                val isSuccessful = networkResponse.isSuccessful
                val gatewayDeviceService: DeviceDto? = networkResponse.model
                var gateway: EthernetGateway? = null

                // The gateway is built only from a successful response that has a body. Otherwise
                // the callback still gets the result, but with a null gateway. createFromBase gets
                // the same accountId read above.
                if (isSuccessful && gatewayDeviceService != null) {
                    gateway = Device2.createFromBase(gatewayDeviceService, accountId) as EthernetGateway
                }

                callback.onResult(result, gateway)

            }

        })

    }

    /**
     * Uses the accountId of the stored device and the deviceId passed into this method
     */
    override fun fetchByDeviceId(deviceId: String, callback: ResultCallback) {

        // Looked up among stored devices. When none matches deviceId, no request is sent and
        // callback is never called.
        val device: Device2? = Device2.findById(deviceId)

        @Suppress("LABEL_NAME_CLASH")
        device?.run {

            // Inside run, accountId resolves to the found device's accountId, not to the selected
            // account.
            gatewayRemoteService.removeGateway(accountId, deviceId, object: RequestCallback<Void>() {

                override fun onError(throwable: Throwable) {
                    dispatchError(throwable, callback)
                }

                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    dispatchResponse(networkResponse, callback)
                }

            })

        }

    }

    override fun requestDevice(deviceId: String?, accountId: String?, newName: String?, callback: ResultCallback) {

        val param = JSONObject()

        try {
            // org.json drops a key that is put with a null value, so a null newName sends an empty
            // object.
            param.put("name", newName)
        } catch (e: JSONException) {
            Logger.errorObject(this, e.toString())
        }

        // Null ids are sent as empty strings rather than being rejected here.
        gatewayRemoteService.updateGatewayName(accountId ?: "", deviceId ?: "", param.toString(), object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                dispatchError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                dispatchResponse(networkResponse, callback)
            }

        })
    }

    fun deleteGateway(gatewayId: String, callback: ResultCallback) {
        // As in fetchByDeviceId, an unknown gatewayId sends nothing and leaves callback uncalled.
        val device: Device2? = Device2.findById(gatewayId)

        @Suppress("LABEL_NAME_CLASH")
        device?.run {

            gatewayRemoteService.startLearning(device.accountId, gatewayId, object: RequestCallback<Void>() {

                override fun onError(throwable: Throwable) {
                    dispatchError(throwable, callback)
                }

                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    dispatchResponse(networkResponse, callback)
                }

            })

        }
    }

    fun resetGateway(gatewayId: String, callback: ResultCallback) {

        val device: Device2? = Device2.findById(gatewayId)

        @Suppress("LABEL_NAME_CLASH")
        device?.run {

            // This request is keyed by the device's serialNumber rather than by gatewayId.
            gatewayRemoteService.stopLearning(device.accountId, device.serialNumber, object: RequestCallback<Void>() {

                override fun onError(throwable: Throwable) {
                    dispatchError(throwable, callback)
                }

                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    dispatchResponse(networkResponse, callback)
                }

            })

        }
    }





    fun checkSerialAvailable(serialNumber: String?, callback: DoorControlApi.PairingCallback) {
        // A null or empty serial fails at once, without a network call.
        if (serialNumber.isNullOrEmpty()) {
            callback.onFailure()
            return
        }

        gatewayRemoteService.getAvailableVGDOs(MyQTools.accountManager.getSelectedAccountId(), serialNumber, object: RequestCallback<ProgrammableDevicesResponse>() {

            override fun onError(throwable: Throwable) {
                callback.onFailure()
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<ProgrammableDevicesResponse>) {

                val result: ProgrammableDevicesResponse? = networkResponse.model

                if (networkResponse.isSuccessful && result != null) {

                    // A nonzero count means the list is walked. For example, with devices A and B
                    // where A is already stored, A is skipped and B is reported.
                    if (result.programmableDeviceCount != 0) {
                        // The lambda's serialNumber shadows the parameter and holds each candidate
                        // from the response. Because forEach is inline, the return below leaves
                        // onSuccess entirely, so only the first unstored device is reported and
                        // onNoDeviceAvailable is skipped.
                        result.programmableDevices!!.forEach { serialNumber ->
                            if (Device2.findById(serialNumber) == null) {
                                callback.onDeviceAvailable(serialNumber)
                                return
                            }
                        }

                        // Reached only when every listed device is already stored.
                        callback.onNoDeviceAvailable()

                    } else {
                        callback.onNoDeviceAvailable()
                    }

                } else {
                    // An unsuccessful response, or one without a body, counts as failure, unlike
                    // the empty-list case.
                    callback.onFailure()
                }
            }

        })

    }





    /**
     * A null serial returns null without a request. Otherwise the coroutine suspends until a
     * callback resumes it: an error resumes with null, and any response resumes with the model's
     * accountEmail, which is null when the body is missing. isSuccessful is not checked here.
     */
    suspend fun fetchDeviceId(serialNumber: String?): String? = if (serialNumber == null) null else suspendCancellableCoroutine { cont ->
        gatewayRemoteService.getPreownedAccount(MyQTools.accountManager.getSelectedAccountId(), serialNumber, object: RequestCallback<PreownedDeviceAccountV6Dto>() {

            override fun onError(throwable: Throwable) = cont.resume(null)

            override fun onSuccess(networkResponse: GenericNetworkResponse<PreownedDeviceAccountV6Dto>) {
                return cont.resume(networkResponse.model?.accountEmail)
            }

        })
    }

    /**
     * Check if VGDO is connected to Gateway
     */
    fun checkVgdoStatus(callback: DoorControlApi.QueryCallback) {

        // The selected account and both halves of MyQTools.state identify the target, so state
        // must be set beforehand.
        gatewayRemoteService.getSensorConnectionStatus(MyQTools.accountManager.getSelectedAccountId(),
                MyQTools.state.first,
                MyQTools.state.second,
                object: RequestCallback<SensorConnectionStatus>() {
                    override fun onError(throwable: Throwable) {
                        callback.onFailure()
                    }

                    override fun onSuccess(networkResponse: GenericNetworkResponse<SensorConnectionStatus>) {
                        // A missing body counts as failure. isSuccessful is not checked, so the
                        // body's isConnected alone decides between connected and not connected.
                        networkResponse.model?.let {
                            if (it.isConnected) {
                                callback.onConnected()
                            } else {
                                callback.onNotConnected()
                            }
                        } ?: callback.onFailure()
                    }

                })
    }

    /**
     * Check if VGDO is ready to learn a sensor
     */
    fun checkSensorLearning(callback: DoorControlApi.StatusListener) {
        gatewayRemoteService.getSensorLearnStatus(MyQTools.accountManager.getSelectedAccountId(),
                MyQTools.state.first,
                MyQTools.state.second,
                object: RequestCallback<SensorLearnStatus>() {
                    override fun onError(throwable: Throwable) {
                        callback.onFailure(false)
                    }

                    override fun onSuccess(networkResponse: GenericNetworkResponse<SensorLearnStatus>) {

                        val status: SensorLearnStatus? = networkResponse.model

                        if (networkResponse.isSuccessful) {

                            // a successful response without a body notifies nobody
                            if (status == null) return

                            status.run {

                                @Suppress("LABEL_NAME_CLASH")
                                this.sensorReadyToLearn?.let {
                                    if (it) {
                                        callback.onReadyToLearn()
                                    } else {
                                        callback.onNotReadyToLearn()
                                    }

                                    return
                                }

                            }

                        }
                        // Reached for an unsuccessful response or for a body whose
                        // sensorReadyToLearn is null.
                        callback.onFailure(false)
                    }

                })
    }

    fun startSensorLearning(callback: DoorControlApi.StatusListener) {

        val params = JSONObject()

        try {
            // state.second is sent as vgdo_serial_number in the body, while state.first is passed
            // as a separate argument. stopSensorLearning builds the same pair.
            params.put("vgdo_serial_number", MyQTools.state.second)
        } catch(e: JSONException) {
            Logger.errorObject(this, e.toString())
        }

        gatewayRemoteService.startSensorLearn(MyQTools.accountManager.getSelectedAccountId(), MyQTools.state.first, params.toString(), object: RequestCallback<Void>() {

            override fun onError(throwable: Throwable) {
                callback.onFailure(false)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {

                // A response that arrives but is not successful is reported the same way as a
                // transport error.
                if (networkResponse.isSuccessful) {
                    callback.onStarted()
                } else {
                    callback.onFailure(false)
                }

            }

        })

    }

    /**
     * Takes no callback: the outcome is only logged, so callers cannot learn whether learning
     * stopped.
     */
    fun stopSensorLearning() {

        val params = JSONObject()

        try {
            params.put("vgdo_serial_number", MyQTools.state.second)
        } catch(e: JSONException) {
            Logger.errorObject(this, e.toString())
        }

        gatewayRemoteService.stopSensorLearn(MyQTools.accountManager.getSelectedAccountId(), MyQTools.state.first, params.toString(), object: RequestCallback<Void>() {

            override fun onError(throwable: Throwable) {
                Logger.debugMessage("stopSensorLearning" + throwable.message)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                // An unsuccessful response is ignored without any log entry.
                if (networkResponse.isSuccessful) {
                    Logger.debugMessage("Stopped Learn")
                }
            }

        })

    }

}
