package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.deviceservice.ProviderToken
import com.veldetro.network.framework.network.retrofit.DeviceV5Service
import javax.inject.Inject

/**
 * Wraps the v5 device API. deviceId arguments are sent as the API's referenceId.
 */
internal class DeviceService : ApiService() {

    @Inject
    internal lateinit var deviceServiceV5: DeviceV5Service

    init {
        FrameworkComponentHolder.getComponent().inject(this)
    }


    /**
     * Tokens are looked up by device serial number, not by reference id.
     */
    internal fun getDeviceProviderToken(
        accountId: String,
        deviceSerial: String,
        callback: RequestCallback<ProviderToken>
    ) {
        enqueueCall(
            call = deviceServiceV5.getProviderTokens(accountId = accountId, deviceSerial = deviceSerial),
            callback = callback,
            classOfT = ProviderToken::class.java,
            callMethodName = "getDeviceProviderToken"
        )
    }


    internal fun removeDevice(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>
    ) {
        enqueueCall(
            call = deviceServiceV5.deleteDevice(accountId = accountId, referenceId = deviceId),
            callback = callback,
            classOfT = Void::class.java,
            callMethodName = "removeDevice"
        )
    }


    /**
     * jsonBody must already be serialized JSON. It goes to createRequestBody as is, with no
     * parsing or check in this method.
     */
    internal fun updateDeviceName(
        accountId: String,
        deviceId: String,
        jsonBody: String,
        callback: RequestCallback<Void>
    ) {
        val requestBody = createRequestBody(jsonBody)
        enqueueCall(
            call = deviceServiceV5.updateDeviceV5(
                accountId = accountId,
                referenceId = deviceId,
                body = requestBody
            ),
            callback = callback,
            classOfT = Void::class.java,
            callMethodName = "updateDeviceName"
        )
    }

    /**
     * Handles the raw JSON body the same way as updateDeviceName. On success, the added device is
     * parsed as Device2.
     */
    internal fun registerGateway(accountId: String, jsonBody: String, callback: RequestCallback<Device2>) {
        val requestBody = createRequestBody(jsonBody)
        enqueueCall(
            call = deviceServiceV5.addDevice(accountId = accountId, body = requestBody),
            callback = callback,
            classOfT = Device2::class.java,
            callMethodName = "registerGateway"
        )
    }


}
