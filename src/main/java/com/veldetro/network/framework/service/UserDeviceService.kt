/*
 * Revokes a user device's access by sending a deleteAccessType call through the injected
 * UserDeviceAccessService and queuing it with enqueueCall.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.network.retrofit.UserDeviceAccessService
import javax.inject.Inject

class UserDeviceService : ApiService() {
    init {
        FrameworkComponentHolder.getComponent().injectUserDeviceService(this)
    }

    @Inject
    lateinit var userDeviceServiceV5: UserDeviceAccessService

    /**
     * The version comes from apiVersion.value rather than from the V5 in the field name, and the
     * callback is typed Void.
     */
    internal fun revokeUserDeviceAccess(
        apiVersion: ApiVersion,
        userDeviceId: String,
        callback: RequestCallback<Void>,
    ) = enqueueCall(
        userDeviceServiceV5.deleteAccessType(apiVersion.value, userDeviceId),
        callback,
        Void::class.java,
        "revokeUserDeviceAccess"
    )
}
