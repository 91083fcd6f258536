/*
 * Wraps five camera requests. Each method builds a call on the injected CameraApi and passes four
 * things to the inherited enqueueCall: that call, the caller's callback, the class the response is
 * read as, and a label string. Nothing is stored between calls. The only state is the API field,
 * which the init block fills through the shared component. Every method takes an ApiVersion that
 * defaults to v6_0 and sends its value as the first argument, so callers may leave it out.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.tendservices.SyncCameraStatus
import com.veldetro.network.framework.model.tendservices.TendDeviceReference
import com.veldetro.network.framework.network.retrofit.v6.devices.CameraApi
import javax.inject.Inject

class CameraService : ApiService() {

    @Inject
    internal lateinit var cameraServiceV6: CameraApi

    init {
        // This runs during construction, after ApiService has been initialized, so the field is
        // set before any method on this object can be called.
        FrameworkComponentHolder.getComponent().injectCameraService(this)
    }


    internal fun syncDeviceList(
        accountId: String,
        callback: RequestCallback<SyncCameraStatus>,
      version: ApiVersion = ApiVersion.v6_0
    ) {

        enqueueCall(
            cameraServiceV6.syncDeviceList(version.value, accountId),
            callback,
            SyncCameraStatus::class.java,
            "syncDeviceList"
        )
    }


    internal fun getCameraLocation(
        accountId: String,
        serialNumber: String,
        callback: RequestCallback<TendDeviceReference>,
        version: ApiVersion = ApiVersion.v6_0
    ) {

        enqueueCall(
            cameraServiceV6.getCameraLocation(version.value, accountId, serialNumber),
            callback,
            TendDeviceReference::class.java,
            "getCameraLocation"
        )
    }

    /**
     * Void::class.java is passed as the response class to match the RequestCallback<Void> type,
     * and cameraLocation goes to updateCameraLocation as a plain String.
     */
    internal fun setCameraLocation(
        accountId: String,
        serialNumber: String,
        cameraLocation: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    ) {

        enqueueCall(
            cameraServiceV6.updateCameraLocation(
                version.value,
                accountId,
                serialNumber,
                cameraLocation
            ),
            callback,
            Void::class.java,
            "setCameraLocation"
        )
    }


    internal fun createCameraGdoAssociation(
        accountId: String,
        cameraSerialNumber: String,
        gdoSerialNumber: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    ) {

        enqueueCall(
            cameraServiceV6.postGdoAssociation(version.value, accountId, cameraSerialNumber, gdoSerialNumber),
            callback,
            Void::class.java,
            "createCameraGdoAssociation"
        )
    }

    /**
     * Unlike createCameraGdoAssociation, this takes only the camera serial and calls
     * deleteGdoAssociations for it.
     */
    internal fun removeCameraGdoAssociation(
        accountId: String,
        cameraSerialNumber: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    ) {

        enqueueCall(
            cameraServiceV6.deleteGdoAssociations(version.value, accountId, cameraSerialNumber),
            callback,
            Void::class.java,
            "removeCameraGdoAssociation"
        )
    }


}
