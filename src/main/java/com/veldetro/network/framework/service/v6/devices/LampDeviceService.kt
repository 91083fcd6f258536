/*
 * Controls one lamp device, identified by account id and serial number, through the injected
 * LampApi. Turn on, turn off, delete and rename each map to one client call. Each call goes to
 * ApiService's enqueueCall with a Void response class and a short label. It implements
 * DeviceControlApi, while the door-opener service implements DeviceManagementApi.
 */
package com.veldetro.network.framework.service.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.retrofit.v6.devices.LampApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.devices.DeviceControlApi
import javax.inject.Inject

internal class LampDeviceService : ApiService(), DeviceControlApi {
    init {
        // The DI component fills in the injected API client
        FrameworkComponentHolder.getComponent().injectLampDeviceService(this)
    }

    /**
     * Set by injectLampDeviceService during construction; lateinit, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var lampServiceApi: LampApi

    override fun turnOnDevice(
        apiVersion: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        // On and off are separate client methods, turnLampOn and turnLampOff, so the caller picks
        // the state.
        enqueueCall(lampServiceApi.turnLampOn(apiVersion.value, accountId, serialNumber), callback, Void::class.java, "turnOn")
    }

    override fun deleteDevice(
        apiVersion: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        enqueueCall(lampServiceApi.deleteLamp(apiVersion.value, accountId, serialNumber), callback, Void::class.java, "delete")
    }

    override fun renameDevice(
        apiVersion: ApiVersion,
        accountId: String,
        serialNumber: String,
        data: UpdateNameBody,
        callback: RequestCallback<Void>
    ) {
        // Reuses UpdateNameBody from the vgdoservice model package, so a change to that body type
        // affects renames in both device services.
        enqueueCall(lampServiceApi.updateLamp(apiVersion.value, accountId, serialNumber, data), callback, Void::class.java, "rename")
    }

    override fun turnOffDevice(
        apiVersion: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        // Mirrors turnOnDevice, differing only in calling turnLampOff and in its label.
        enqueueCall(lampServiceApi.turnLampOff(apiVersion.value, accountId, serialNumber), callback, Void::class.java, "turnOff")
    }
}
