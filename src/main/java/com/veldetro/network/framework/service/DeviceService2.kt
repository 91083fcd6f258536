/*
 * Wraps the device endpoints of the injected Retrofit interface. Each public method builds a call
 * from the API version value and the account and device identifiers, names it with a label ending
 * in that version value, and passes it to the inherited enqueueCall along with the expected result
 * class. No state is kept between calls. The only field is the injected interface, which the
 * constructor fills, so FrameworkComponentHolder must have a component ready before an instance is
 * created.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.deviceservice.DeviceList
import com.veldetro.network.framework.model.deviceservice.DeviceTransmitter
import com.veldetro.network.framework.network.retrofit.DeviceService
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Call

class DeviceService2 : ApiService() {

    @Inject
    lateinit var deviceServiceCustom: DeviceService

    init {
        // Runs at construction so the lateinit field is set before any request method reads it;
        // without it the first request would throw UninitializedPropertyAccessException.
        FrameworkComponentHolder.getComponent().injectDeviceService2(this)
    }

    fun getDeviceDetails(
        apiVersion: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Device2>
    ) {
        val call: Call<ResponseBody>?
        val callName: String?
        call = deviceServiceCustom.getDevice(apiVersion.value, accountId, serialNumber)
        // Appending the version value keeps the names of the same request for different API
        // versions apart.
        callName = "getDeviceDetails${apiVersion.value}"
        enqueueCall(
            call,
            callback,
            Device2::class.java,
            callName
        )
    }

    fun getDeviceDetailsList(
        apiVersion: ApiVersion,
        accountId: String,
        callback: RequestCallback<DeviceList>
    ) {
        val call: Call<ResponseBody>?
        val callName: String?
        call = deviceServiceCustom.getDevices(apiVersion.value, accountId)
        callName = "getDeviceDetailsList${apiVersion.value}"
        enqueueCall(
            call,
            callback,
            DeviceList::class.java,
            callName
        )
    }

    fun getDeviceTransmitters(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        callback: RequestCallback<DeviceTransmitter>
    ) {
        val call: Call<ResponseBody>?
        val callName: String?
        call = deviceServiceCustom.getDeviceTransmitters(apiVersion.value, accountId, deviceId)
        callName = "getDeviceTransmitters${apiVersion.value}"
        enqueueCall(
            call,
            callback,
            DeviceTransmitter::class.java,
            callName
        )
    }

    fun updateDeviceName(
        apiVersion: ApiVersion,
        accountId: String,
        deviceId: String,
        jsonBody: String,
        callback: RequestCallback<Void>) {

        // The raw JSON string is wrapped by the inherited jsonBody helper and passed on without a
        // non-null assertion, unlike SceneService, which asserts the wrapped body with !!.
        val call : Call<ResponseBody>?
        val callName: String?

        call = deviceServiceCustom.updateDevice(
            apiVersion.value,
            accountId,
            deviceId,
            jsonBody(jsonBody)
        )
        callName = "updateDeviceName${apiVersion.value}"
        enqueueCall(
            call,
            callback,
            Void::class.java,
            callName
        )
    }
}
