package com.veldetro.network.framework.service.api.v6.gateway

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.v6.devices.PreownedDeviceAccountV6Dto
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus
import com.veldetro.network.framework.model.vgdoservice.SensorLearnStatus

/**
 * Gateway and sensor-learning calls for one account. Every method returns nothing and reports its
 * outcome only through the RequestCallback. Void callbacks carry success or failure without a
 * body.
 */
interface GatewayApi {
    fun getAvailableVGDOs(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<ProgrammableDevicesResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun addGateway(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<Device2>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getPreownedAccount(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<PreownedDeviceAccountV6Dto>,
        version: ApiVersion = ApiVersion.v6_0
    )

    /**
     * Sensor-level calls such as this take a sensorId after gatewayId. That moves version to the
     * fifth parameter.
     */
    fun startSensorLearn(
        accountId: String,
        gatewayId: String,
        sensorId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun updateGatewayName(
        accountId: String,
        gatewayId: String,
        name: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun removeGateway(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun stopLearning(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    /**
     * Unlike startSensorLearn, this and stopLearning take no sensorId.
     */
    fun startLearning(
        accountId: String,
        gatewayId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getSensorLearnStatus(
        accountId: String,
        gatewayId: String,
        sensorId: String,
        callback: RequestCallback<SensorLearnStatus>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getSensorConnectionStatus(
        accountId: String,
        gatewayId: String,
        sensorId: String,
        callback: RequestCallback<SensorConnectionStatus>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun stopSensorLearn(
        accountId: String,
        gatewayId: String,
        sensorId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
