package com.veldetro.network.framework.service.api.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.v6.devices.RegisterVkpV6RequestDto
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody

/**
 * The version is the last parameter of every method and is ApiVersion.v6_0 when left out.
 */
interface DeviceRegistryApi {
    fun logSuccessfulPairingOfOfflineGDO(
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun renameDevice(
        gatewayId: String,
        deviceId: String,
        updateNameBody: UpdateNameBody,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun deleteDevice(
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun addDevice(
        userId: String,
        registerVkpV6RequestDto: RegisterVkpV6RequestDto,
        requestCallback: RequestCallback<Device2>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
