/*
 * Maps the PinApi contract for a device's PINs onto the injected retrofit PinApi, which is
 * imported as DevicePinApi because both interfaces share the simple name. Every method fixes the
 * version to ApiVersion.v6_0 instead of taking one from the caller. A device is identified by
 * accountId plus serialNumber. Each method first builds the request object, then passes it with
 * the callback, the expected response class and a label to the inherited enqueueCall. Injection in
 * the init block must complete before any method reads userDevicePinV6ServiceApi.
 */
package com.veldetro.network.framework.service.v6.pin

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto
import com.veldetro.network.framework.model.v6.pin.PinInfoV6Dto
import com.veldetro.network.framework.model.v6.pin.PinListV6Dto
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto
import com.veldetro.network.framework.network.retrofit.v6.pin.PinApi as DevicePinApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.pin.PinApi
import javax.inject.Inject

class PinService : ApiService(), PinApi {
    @Inject
    lateinit var userDevicePinV6ServiceApi: DevicePinApi

    init {
        FrameworkComponentHolder.getComponent().injectPinService(this)
    }

    override fun resetPin(
        accountId: String,
        serialNumber: String,
        pinId: Int,
        callback: RequestCallback<PinInfoV6Dto>,
    ) {
        // resetPin is served by the deletePin request for the given pinId, and its callback
        // expects a PinInfoV6Dto, the same class passed here.
        enqueueCall(
            userDevicePinV6ServiceApi.deletePin(ApiVersion.v6_0.value, accountId, serialNumber, pinId),
            callback,
            PinInfoV6Dto::class.java,
            "deletePin"
        )
    }

    override fun setPin(
        accountId: String,
        serialNumber: String,
        data: CreatePinV6Dto,
        callback: RequestCallback<PinInfoV6Dto>,
    ) {
        // setPin maps to createPin, and the label passed is createDevicePin rather than the
        // method's own name.
        enqueueCall(
            userDevicePinV6ServiceApi.createPin(ApiVersion.v6_0.value, accountId, serialNumber, data),
            callback,
            PinInfoV6Dto::class.java,
            "createDevicePin"
        )
    }

    override fun getPinDetails(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<PinListV6Dto>,
    ) {
        // getPinDetails fetches the whole list for the device, so its response class is
        // PinListV6Dto rather than a single PinInfoV6Dto.
        enqueueCall(
            userDevicePinV6ServiceApi.getPins(ApiVersion.v6_0.value, accountId, serialNumber),
            callback,
            PinListV6Dto::class.java,
            "getAllAccountDevicePins"
        )
    }

    override fun verifyPin(
        accountId: String,
        serialNumber: String,
        pinId: Int,
        callback: RequestCallback<PinInfoV6Dto>,
    ) {
        // verifyPin sends only the ids through getPin, and this method compares nothing itself.
        enqueueCall(
            userDevicePinV6ServiceApi.getPin(ApiVersion.v6_0.value, accountId, serialNumber, pinId),
            callback,
            PinInfoV6Dto::class.java,
            "getAccountDevicePinById"
        )
    }

    override fun changePin(
        accountId: String,
        serialNumber: String,
        pinId: Int,
        data: UpdatePinV6Dto,
        callback: RequestCallback<PinInfoV6Dto>,
    ) {
        // changePin sends the UpdatePinV6Dto to updatePin for the given pinId, with the fixed
        // version value first, as every call in this class does.
        enqueueCall(
            userDevicePinV6ServiceApi.updatePin(ApiVersion.v6_0.value, accountId, serialNumber, pinId, data),
            callback,
            PinInfoV6Dto::class.java,
            "updatePin"
        )
    }
}
