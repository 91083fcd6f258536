/*
 * Forwards gateway operations for an account to an injected client: adding, removing and renaming
 * a gateway, listing programmable devices, starting and stopping learning, reading the preowned
 * account, and driving sensor learning. Each method follows the same path. It builds a call from
 * the caller's apiVersion value plus the ids, wrapping any raw JSON string with the inherited
 * jsonBody helper. It then hands that call to the inherited enqueueCall with the response class
 * the callback expects and a label. No state is kept beyond the injected client, which must be set
 * before any method runs.
 */
package com.veldetro.network.framework.service.v6.gateway

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.v6.devices.PreownedDeviceAccountV6Dto
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus
import com.veldetro.network.framework.model.vgdoservice.SensorLearnStatus
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.gateway.GatewayApi
import javax.inject.Inject

internal class GatewayService : ApiService(), GatewayApi {

    @Inject
    lateinit var api: com.veldetro.network.framework.network.retrofit.v6.gateways.GatewayApi

    /**
     * Injection runs during construction, so api is set before any override can be called; reading
     * the lateinit field before that would throw UninitializedPropertyAccessException.
     */
    init {
        FrameworkComponentHolder.getComponent().injectGatewayService(this)
    }

    override fun addGateway(
        accountId: String,
        jsonBody: String,
        callback: RequestCallback<Device2>,
        apiVersion: ApiVersion
    ) {
        // The method neither builds nor checks the JSON; it passes the caller's string to jsonBody
        // as given.
        val call = api.addGateway(
            apiVersion.value,
            accountId,
            jsonBody(jsonBody)
        )

        // Device2 is the class the response is read as for the callback; the label string matches
        // the method name, as it does for every method in this class.
        enqueueCall(call, callback, Device2::class.java, "addGateway")
    }

    override fun removeGateway(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // Removal maps to the client's deleteGateway; Void::class.java marks that the callback
        // receives no typed body.
        val call = api.deleteGateway(apiVersion.value, accountId, serialNumber)
        enqueueCall(call, callback, Void::class.java, "removeGateway")
    }

    override fun updateGatewayName(
        accountId: String,
        serialNumber: String,
        jsonBody: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // Renaming goes through the general updateGateway call, so the contents of the JSON string
        // decide what changes, not this method.
        val call = api.updateGateway(
            apiVersion.value,
            accountId,
            serialNumber,
            jsonBody(jsonBody)
        )

        enqueueCall(call, callback, Void::class.java, "updateGatewayName")
    }

    override fun getAvailableVGDOs(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<ProgrammableDevicesResponse>,
        apiVersion: ApiVersion
    ) {
        // gatewayId is passed to getProgrammableDevices, and the result comes back typed as
        // ProgrammableDevicesResponse.
        val call = api.getProgrammableDevices(apiVersion.value, accountId, gatewayId)

        enqueueCall(call, callback, ProgrammableDevicesResponse::class.java, "getAvailableVGDOs")
    }

    override fun startLearning(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // startLearning and stopLearning take the same arguments and differ only in the client
        // method called; any order between them is left to the caller.
        val call = api.startLearning(apiVersion.value, accountId, serialNumber)
        enqueueCall(call, callback, Void::class.java, "startLearning")
    }

    override fun stopLearning(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        val call = api.stopLearning(apiVersion.value, accountId, serialNumber)
        enqueueCall(call, callback, Void::class.java, "stopLearning")
    }

    override fun getPreownedAccount(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<PreownedDeviceAccountV6Dto>,
        apiVersion: ApiVersion
    ) {
        val call = api.getPreownedAccount(apiVersion.value, accountId, serialNumber)

        enqueueCall(call, callback, PreownedDeviceAccountV6Dto::class.java, "getPreownedAccount")
    }

    override fun getSensorConnectionStatus(
        accountId: String,
        gatewayId: String,
        vgdoSerialNumber: String,
        callback: RequestCallback<SensorConnectionStatus>,
        apiVersion: ApiVersion
    ) {
        // gatewayId and vgdoSerialNumber are passed as separate arguments here, whereas
        // startSensorLearn and stopSensorLearn take the serial number inside a JSON string.
        val call = api.checkSensorConnected(
            apiVersion.value,
            accountId,
            gatewayId,
            vgdoSerialNumber
        )
        enqueueCall(
            call,
            callback,
            SensorConnectionStatus::class.java,
            "getSensorConnectionStatus"
        )
    }

    override fun getSensorLearnStatus(
        accountId: String,
        gatewayId: String,
        vgdoSerialNumber: String,
        callback: RequestCallback<SensorLearnStatus>,
        apiVersion: ApiVersion
    ) {
        val call = api.getSensorLearnStatus(
            apiVersion.value,
            accountId,
            gatewayId,
            vgdoSerialNumber
        )
        enqueueCall(call, callback, SensorLearnStatus::class.java, "getSensorLearnStatus")
    }

    override fun startSensorLearn(
        accountId: String,
        gatewayId: String,
        vgdoSerialNumberJSON: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // vgdoSerialNumberJSON must already be JSON text; it is wrapped by jsonBody rather than
        // passed as a plain id.
        val call = api.startSensorLearn(
            apiVersion.value,
            accountId,
            gatewayId,
            jsonBody(vgdoSerialNumberJSON)
        )
        enqueueCall(call, callback, Void::class.java, "startSensorLearn")
    }

    override fun stopSensorLearn(
        accountId: String,
        gatewayId: String,
        vgdoSerialNumberJSON: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        val call = api.stopSensorLearn(
            apiVersion.value,
            accountId,
            gatewayId,
            jsonBody(vgdoSerialNumberJSON)
        )
        enqueueCall(call, callback, Void::class.java, "stopSensorLearn")
    }
}
