package com.veldetro.network.framework.service.api.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody

/**
 * apiVersion is the first parameter of every method here; a caller that names the other arguments
 * can leave it out and gets ApiVersion.v6_0.
 */
interface DeviceManagementApi {
    fun enterAllLearnMode(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )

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

    fun closeDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )

    fun openDevice(
        apiVersion: ApiVersion = ApiVersion.v6_0,
        gatewayId: String,
        deviceId: String,
        requestCallback: RequestCallback<Void>
    )
}
