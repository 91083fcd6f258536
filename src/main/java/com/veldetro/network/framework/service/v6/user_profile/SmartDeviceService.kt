/*
 * Registers, deletes and reads tags for smart devices through the injected retrofit
 * SmartDeviceApi, imported as SmartDeviceRegistrationApi so it does not clash with the implemented
 * SmartDeviceApi interface. Each method takes a device id string and the caller's ApiVersion, and
 * builds the call with the version value first. It then passes the call with the callback, a
 * response class and a label to the inherited enqueueCall. Injection in the init block sets the
 * API field before any method can be reached.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.userservice.Channels
import com.veldetro.network.framework.model.v6.myprofile.RegisterSmartDeviceV6Dto
import com.veldetro.network.framework.network.retrofit.v6.profiles.SmartDeviceApi as SmartDeviceRegistrationApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.SmartDeviceApi
import javax.inject.Inject

class SmartDeviceService : ApiService(), SmartDeviceApi {

    @Inject lateinit var smartDeviceServiceV6Api: SmartDeviceRegistrationApi

    init {
        FrameworkComponentHolder.getComponent().injectSmartDeviceService(this)
    }

    override fun getSmartDevicesTags(
        smartDeviceId: String,
        callback: RequestCallback<Channels>,
        apiVersion: ApiVersion,
    ) {
        // Tags are typed as the userservice Channels model, matching the class passed here.
        enqueueCall(
            smartDeviceServiceV6Api.getSmartDeviceTags(apiVersion.value, smartDeviceId),
            callback,
            Channels::class.java,
            "getSmartDevicesTags"
        )
    }

    override fun deleteSmartDevices(
        smartDeviceId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // Deleting takes only the id, so despite the plural method name, each call covers one
        // smartDeviceId.
        enqueueCall(
            smartDeviceServiceV6Api.deleteSmartDevice(apiVersion.value, smartDeviceId),
            callback,
            Void::class.java,
            "deleteSmartDevices"
        )
    }

    override fun registerSmartDevices(
        smartDeviceUUID: String,
        dto: RegisterSmartDeviceV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {

        // Registration is an updateSmartDevice call keyed by smartDeviceUUID, so sending the same
        // id again goes down the same update path, not a separate create call.
        enqueueCall(
            smartDeviceServiceV6Api.updateSmartDevice(apiVersion.value, smartDeviceUUID, dto),
            callback,
            Void::class.java,
            "registerSmartDevices"
        )
    }
}
