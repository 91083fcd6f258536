package com.veldetro.network.framework.service.api.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.userservice.Channels
import com.veldetro.network.framework.model.v6.myprofile.RegisterSmartDeviceV6Dto

/**
 * Smart-device tag operations.
 */
interface SmartDeviceApi {
    fun getSmartDevicesTags(
        userId: String,
        callback: RequestCallback<Channels>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun deleteSmartDevices(
        userId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun registerSmartDevices(
        userId: String,
        tagInfo: RegisterSmartDeviceV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
