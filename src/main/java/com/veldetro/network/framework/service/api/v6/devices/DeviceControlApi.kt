package com.veldetro.network.framework.service.api.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody

/**
 * Same layout as DeviceManagementApi: the version leads every signature and is ApiVersion.v6_0
 * when a caller names the other arguments and leaves it out.
 */
interface DeviceControlApi {
    fun renameDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        updateNameBody: UpdateNameBody,
        requestCallback: RequestCallback<Void>
    )

    fun deleteDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )

    fun turnOnDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )

    fun turnOffDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )
}
