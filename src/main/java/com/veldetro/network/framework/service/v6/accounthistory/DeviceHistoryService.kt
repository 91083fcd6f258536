/*
 * Adapts the injected Retrofit device-history interface to the service-level interface. Each
 * method builds a Retrofit call from its arguments and passes it to ApiService.enqueueCall,
 * together with the callback, the expected response class and a label. The only state is the field
 * that init fills.
 */
package com.veldetro.network.framework.service.v6.accounthistory

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.history.device.DeviceHistoryListV6Dto
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.DeviceHistoryApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounthistory.DeviceHistoryApi as DeviceHistoryServiceApi
import javax.inject.Inject

class DeviceHistoryService : ApiService(), DeviceHistoryServiceApi {
    @Inject
    lateinit var deviceHistoryServiceV6: DeviceHistoryApi

    /**
     * Injection happens during construction; without it the lateinit field would throw
     * UninitializedPropertyAccessException on the first request.
     */
    init {
        FrameworkComponentHolder.getComponent().injectDeviceHistoryService(this)
    }

    override fun deleteDeviceHistory(accountId: String, callback: RequestCallback<Void>) {
        // The request works on a whole account with no device id, and its Void callback is matched
        // by Void::class.java.
        enqueueCall(deviceHistoryServiceV6.deleteDeviceHistory(accountId), callback, Void::class.java, "delete")
    }

    /**
     * Both deviceId and continuationToken may be null and are forwarded as they are, in that order
     * after accountId.
     */
    override fun getDeviceHistory(
        accountId: String,
        deviceId: String?,
        continuationToken: String?,
        callback: RequestCallback<DeviceHistoryListV6Dto>
    ) {
        enqueueCall(
            deviceHistoryServiceV6.getDeviceHistory(accountId, deviceId, continuationToken),
            callback,
            DeviceHistoryListV6Dto::class.java,
            "get"
        )
    }

}
