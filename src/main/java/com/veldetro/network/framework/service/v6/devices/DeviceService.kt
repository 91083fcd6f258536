/*
 * Forwards device registry operations to the injected VkpApi, one call per method: deleting a
 * device, adding one, renaming one, and recording that an offline GDO was paired. Each method
 * builds the api call from the version's value, the account id and, where needed, the serial
 * number and a body. It then hands that call to the inherited enqueueCall, along with the caller's
 * callback, the class matching that callback's type, and a short label.
 */
package com.veldetro.network.framework.service.v6.devices

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.v6.devices.PairedOfflineGdoRequest
import com.veldetro.network.framework.model.v6.devices.RegisterVkpV6RequestDto
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.retrofit.v6.devices.VkpApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.devices.DeviceRegistryApi
import javax.inject.Inject

public class DeviceService() : ApiService(), DeviceRegistryApi {
    /**
     * Filled by the component in init; because it is lateinit, reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    public lateinit var api: VkpApi

    /**
     * Runs on construction, so api is set before any method on the new instance can build its
     * call.
     */
    init {
        FrameworkComponentHolder.getComponent().injectDeviceService(this)
    }

    public override fun deleteDevice(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        version: ApiVersion
    ) {
        enqueueCall(
            api.deleteVkp(version.value, accountId, serialNumber),
            callback,
            Void::class.java,
            "delete"
        )
    }

    public override fun addDevice(
        accountId: String,
        requestBody: RegisterVkpV6RequestDto,
        callback: RequestCallback<Device2>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(api.createVkp(apiVersion.value, accountId, requestBody), callback, Device2::class.java, "add")
    }

    public override fun logSuccessfulPairingOfOfflineGDO(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<Void>,
        version: ApiVersion
    ) {
        // The body always carries true, so this method can only record a successful pairing, never
        // clear one.
        val pairedOfflineGdoRequest = PairedOfflineGdoRequest(true)

        enqueueCall(
            api.pairOfflineGdo(
                version.value,
                accountId,
                serialNumber,
                pairedOfflineGdoRequest
            ),
            callback,
            Void::class.java,
            "logSuccessfulPairingOfOfflineGDO"
        )
    }

    /**
     * The caller builds the UpdateNameBody and this method passes it unchanged; the label "rename"
     * is shorter than the method name, unlike the logSuccessfulPairingOfOfflineGDO label.
     */
    public override fun renameDevice(accountId: String, serialNumber: String, data: UpdateNameBody, callback: RequestCallback<Void>, version: ApiVersion) {
        enqueueCall(api.updateVkp(version.value, accountId, serialNumber, data), callback, Void::class.java, "rename")
    }
}
