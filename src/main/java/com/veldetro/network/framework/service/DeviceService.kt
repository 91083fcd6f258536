/*
 * Wraps four device requests over the injected DeviceV5Service, handing each built call to the
 * inherited enqueueCall along with its callback, response class and label. Two methods take a raw
 * JSON string and turn it into a request body with the jsonBody helper before building the call.
 * The other two pass only ids, and no ApiVersion is involved.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.deviceservice.ProviderToken
import com.veldetro.network.framework.network.retrofit.DeviceV5Service
import javax.inject.Inject

class DeviceService : ApiService() {

    @Inject
    internal lateinit var deviceServiceV5: DeviceV5Service

    init {
        FrameworkComponentHolder.getComponent().injectDeviceService(this)
    }


    fun getDeviceProviderToken(
        accountId: String,
        deviceSerial: String,
        callback: RequestCallback<ProviderToken>
    ) {
        enqueueCall(
            deviceServiceV5.getProviderTokens(accountId, deviceSerial),
            callback,
            ProviderToken::class.java,
            "getDeviceProviderToken"
        )
    }


    fun removeDevice(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>
    ) {
        enqueueCall(
            deviceServiceV5.deleteDevice(accountId, deviceId),
            callback,
            Void::class.java,
            "removeDevice"
        )
    }


    /**
     * jsonBody must already be serialized JSON. It goes to jsonBody as is, with no
     * parsing or check in this method.
     */
    fun updateDeviceName(
        accountId: String,
        deviceId: String,
        jsonBody: String,
        callback: RequestCallback<Void>
    ) {
        // jsonBody(jsonBody) resolves to the helper function, while the argument is the String
        // parameter, because a String cannot be invoked; renaming either one changes nothing here.
        val requestBody = jsonBody(jsonBody)
        enqueueCall(
            deviceServiceV5.updateDeviceV5(
                accountId,
                deviceId,
                requestBody
            ),
            callback,
            Void::class.java,
            "updateDeviceName"
        )
    }

    fun registerGateway(accountId: String, jsonBody: String, callback: RequestCallback<Device2>) {
        // This uses the same string-to-body conversion as updateDeviceName, but the response is
        // read as Device2 instead of Void.
        val requestBody = jsonBody(jsonBody)
        enqueueCall(
            deviceServiceV5.addDevice(accountId, requestBody),
            callback,
            Device2::class.java,
            "registerGateway"
        )
    }


}
