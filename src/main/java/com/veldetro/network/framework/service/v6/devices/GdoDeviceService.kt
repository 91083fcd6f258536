/*
 * Sends commands for one door-opener device, identified by account id and serial number, through
 * the injected DoorOpenerApi. Open, close, delete, rename and enterAllLearnMode each build one
 * client call. Each call goes to ApiService's enqueueCall with a Void response class and a short
 * label. All five pass their arguments in the same order: version value, account id, serial
 * number, then any body.
 */
package com.veldetro.network.framework.service.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.devices.DeviceManagementApi
import javax.inject.Inject

internal class GdoDeviceService : ApiService(), DeviceManagementApi {

    init {
        // The DI component fills in the injected API client
        FrameworkComponentHolder.getComponent().injectGdoDeviceService(this)
    }

    /**
     * Set from the init block above; since it is lateinit with no initializer, its position
     * relative to that block does not change the injected value.
     */
    @Inject
    lateinit var gdoServiceApi: DoorOpenerApi

    override fun openDevice(
        version: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        // Open and close reach separate client methods, so the caller chooses the direction.
        enqueueCall(
            gdoServiceApi.openDoorOpener(version.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "open"
        )
    }

    override fun closeDevice(
        version: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        enqueueCall(
            gdoServiceApi.closeDoorOpener(version.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "close"
        )
    }

    override fun deleteDevice(
        version: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        // LampDeviceService uses the same delete and rename labels, so a label alone does not tell
        // which device type a call was for.
        enqueueCall(
            gdoServiceApi.deleteDoorOpener(version.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "delete"
        )
    }

    override fun renameDevice(
        version: ApiVersion,
        accountId: String,
        serialNumber: String,
        data: UpdateNameBody,
        callback: RequestCallback<Void>
    ) {
        // The UpdateNameBody is forwarded as is to updateDoorOpener; no name validation happens in
        // this class.
        enqueueCall(gdoServiceApi.updateDoorOpener(version.value, accountId, serialNumber, data), callback, Void::class.java, "rename")
    }

    override fun enterAllLearnMode(
        version: ApiVersion,
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>
    ) {
        // Takes no body; the serial number alone selects the target device.
        enqueueCall(gdoServiceApi.enterAllLearnMode(version.value, accountId, serialNumber), callback, Void::class.java, "enterAllLearnMode")
    }
}
